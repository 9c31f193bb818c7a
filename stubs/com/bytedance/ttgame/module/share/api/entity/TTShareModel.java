// Stands in for the game SDK's panel share model.
package com.bytedance.ttgame.module.share.api.entity;

import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;

public class TTShareModel {
    public String title;
    public String linkUrl;
    public String thumbnailUrl;
    public String text;
    public boolean isOnlyShareH5;
    public TTShareEventCallback eventCallBack;

    public static class Builder {
        private final TTShareModel model = new TTShareModel();

        public Builder setTitle(String v) { model.title = v; return this; }

        public Builder setLinkUrl(String v) { model.linkUrl = v; return this; }

        public Builder setThumbnailUrl(String v) { model.thumbnailUrl = v; return this; }

        public Builder setText(String v) { model.text = v; return this; }

        public Builder setIsOnlyShareH5(boolean v) { model.isOnlyShareH5 = v; return this; }

        public Builder setEventCallBack(TTShareEventCallback v) { model.eventCallBack = v; return this; }

        public TTShareModel build() { return model; }
    }
}
