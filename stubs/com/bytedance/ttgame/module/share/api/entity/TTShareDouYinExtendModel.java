// Stands in for the game SDK's Douyin-specific share options.
package com.bytedance.ttgame.module.share.api.entity;

import java.util.ArrayList;

public class TTShareDouYinExtendModel {
    public ArrayList<String> hashTag;
    public TTDYMicroAppInfo dyMicroAppInfo;
    public TTDYAnchorAppInfo dyAnchorAppInfo;

    public void setHashTag(ArrayList<String> v) { hashTag = v; }

    public void setDyMicroAppInfo(TTDYMicroAppInfo v) { dyMicroAppInfo = v; }

    public void setDyAnchorAppInfo(TTDYAnchorAppInfo v) { dyAnchorAppInfo = v; }
}
