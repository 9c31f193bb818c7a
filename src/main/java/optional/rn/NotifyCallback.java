package optional.rn;

import com.bytedance.ttgame.rn.model.NofitfyResponse;

import java.util.List;

public interface NotifyCallback {

  public void onNotifyList(List<NofitfyResponse.NotifyData> notifyDataList);

  public void onError(String errMsg);

}
