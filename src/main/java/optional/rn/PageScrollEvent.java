/*
 * React Native event that sends a page position and a scroll offset to JavaScript as
 * 'topPageScroll', addressed to the view id given at construction.
 */
package optional.rn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class PageScrollEvent extends Event<PageScrollEvent> {
  private final int position;
  private final float offset;

  protected PageScrollEvent(int viewId, int position, float offset) {
    super(viewId);
    this.position = position;
    // NaN or infinite offsets become 0, so the event never carries a non-finite number.
    this.offset = Float.isInfinite(offset) || Float.isNaN(offset) ? 0 : offset;
  }

  @Override
  public String getEventName() {
    return "topPageScroll";
  }


  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildEventData());
  }

  private WritableMap buildEventData() {
    WritableMap data = Arguments.createMap();
    data.putInt("position", position);
    // The float offset is widened to a double because WritableMap stores numbers as doubles.
    data.putDouble("offset", offset);
    return data;
  }
}
