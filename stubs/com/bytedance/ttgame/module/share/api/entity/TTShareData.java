// Stands in for the game SDK's share request.
package com.bytedance.ttgame.module.share.api.entity;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;

public class TTShareData {
    public Activity activity;
    public TTShareContentModel shareContentModel;
    public TTShareEventCallback eventCallback;
    public String panelId;
    public String shareStrategy;

    public static class Builder {
        private final TTShareData data = new TTShareData();

        public Builder setActivity(Activity v) { data.activity = v; return this; }

        public Builder setShareContentModel(TTShareContentModel v) { data.shareContentModel = v; return this; }

        public Builder setEventCallback(TTShareEventCallback v) { data.eventCallback = v; return this; }

        public Builder setPanelId(String v) { data.panelId = v; return this; }

        public Builder setShareStrategy(String v) { data.shareStrategy = v; return this; }

        public TTShareData build() { return data; }
    }
}
