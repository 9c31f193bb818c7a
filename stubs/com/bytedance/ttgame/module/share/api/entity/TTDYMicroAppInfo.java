// Stands in for the game SDK's Douyin micro-app share info.
package com.bytedance.ttgame.module.share.api.entity;

public class TTDYMicroAppInfo {
    public String appId;
    public String appTitle;
    public String appUrl;
    public String description;

    public void setAppId(String v) { appId = v; }

    public void setAppTitle(String v) { appTitle = v; }

    public void setAppUrl(String v) { appUrl = v; }

    public void setDescription(String v) { description = v; }
}
