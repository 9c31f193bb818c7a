/*
 * Callback that delivers either a notification list or an error message.
 */
package optional.rn;

import com.bytedance.ttgame.rn.model.NotifyResponse;

import java.util.List;

public interface NotifyCallback {

  public void onNotifyList(List<NotifyResponse.NotifyData> notifyDataList);

  public void onError(String errMsg);

}
