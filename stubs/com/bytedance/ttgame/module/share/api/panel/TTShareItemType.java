// Stands in for the game SDK's share channels.
package com.bytedance.ttgame.module.share.api.panel;

import java.util.Locale;

public enum TTShareItemType {
    WECHAT, MOMENTS, QQ, QZONE, WEIBO, DOUYIN, SYSTEM, COPY_LINK;

    public static String getChannel(TTShareItemType type) {
        return type == null ? null : type.name().toLowerCase(Locale.ROOT);
    }

    /** The type whose channel (its name, any case) is {@code channel}, or null. */
    public static TTShareItemType getShareItemType(String channel) {
        for (TTShareItemType type : values()) {
            if (type.name().equalsIgnoreCase(channel)) {
                return type;
            }
        }
        return null;
    }
}
