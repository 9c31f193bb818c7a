/*
 * React Native event that sends a page scroll state string to JavaScript as
 * 'topPageScrollStateChanged', addressed to the view id given at construction.
 */
package optional.rn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class PageScrollStateEvent extends Event<PageScrollStateEvent> {
  private final String pageScrollState;

  protected PageScrollStateEvent(int viewId, String pageScrollState) {
    super(viewId);
    // The state string is not checked here; whatever the caller supplies, including null, is what
    // JavaScript receives.
    this.pageScrollState = pageScrollState;
  }

  @Override
  public String getEventName() {
    return "topPageScrollStateChanged";
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), buildEventData());
  }

  private WritableMap buildEventData() {
    WritableMap data = Arguments.createMap();
    data.putString("pageScrollState", pageScrollState);
    return data;
  }
}
