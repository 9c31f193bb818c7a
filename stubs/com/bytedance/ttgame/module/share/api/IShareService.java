// Stands in for the game SDK's share service interface.
package com.bytedance.ttgame.module.share.api;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.entity.TTShareData;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;

public interface IShareService {
    void showPanel(Activity activity, TTPanelContent content);

    void shareContent(TTShareData data, boolean showPanel);
}
