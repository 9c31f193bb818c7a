// Plain host implementation of the SDK share service: keeps each call and answers its callback with `result`.
package com.bytedance.ttgame.sdkstub;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTShareData;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubShareService implements IShareService {
    /** {"showPanel", activity, content} or {"shareContent", data, showPanel}. */
    public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    public TTShareResult result;

    @Override
    public void showPanel(Activity activity, TTPanelContent content) {
        calls.add(new Object[]{"showPanel", activity, content});
        answer(content.shareContent == null ? null : content.shareContent.eventCallBack);
    }

    @Override
    public void shareContent(TTShareData data, boolean showPanel) {
        calls.add(new Object[]{"shareContent", data, showPanel});
        answer(data.eventCallback);
    }

    private void answer(TTShareEventCallback callback) {
        if (callback != null) {
            callback.onShareResultEvent(result);
        }
    }
}
