// Stands in for the game SDK's share content model.
package com.bytedance.ttgame.module.share.api.entity;

import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

public class TTShareContentModel {
    public String imageUrl;
    public String videoUrl;
    public String title;
    public String webPageUrl;
    public String desc;
    public TTShareDouYinExtendModel douYinExtendModel;
    public TTShareContentType contentType;
    public TTShareItemType shareType;

    public static class Builder {
        private final TTShareContentModel model = new TTShareContentModel();

        public Builder setImageUrl(String v) { model.imageUrl = v; return this; }

        public Builder setVideoUrl(String v) { model.videoUrl = v; return this; }

        public Builder setTitle(String v) { model.title = v; return this; }

        public Builder setWebPageUrl(String v) { model.webPageUrl = v; return this; }

        public Builder setDesc(String v) { model.desc = v; return this; }

        public Builder setShareDouYinExtendModel(TTShareDouYinExtendModel v) { model.douYinExtendModel = v; return this; }

        public Builder setShareContentType(TTShareContentType v) { model.contentType = v; return this; }

        public Builder setShareType(TTShareItemType v) { model.shareType = v; return this; }

        public TTShareContentModel build() { return model; }
    }
}
