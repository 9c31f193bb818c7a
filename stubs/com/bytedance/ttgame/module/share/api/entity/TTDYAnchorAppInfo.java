// Stands in for the game SDK's Douyin anchor share info.
package com.bytedance.ttgame.module.share.api.entity;

import org.json.JSONObject;

public class TTDYAnchorAppInfo {
    public int anchorBusinessType;
    public JSONObject gameExtra;

    public void setAnchorBusinessType(int v) { anchorBusinessType = v; }

    public void setGameExtra(JSONObject v) { gameExtra = v; }
}
