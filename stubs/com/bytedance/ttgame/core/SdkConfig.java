// Stands in for the game SDK's configuration object handed to modules on init.
package com.bytedance.ttgame.core;

import org.json.JSONObject;

public class SdkConfig {
    public String appId;
    public JSONObject rawConfig = new JSONObject();
    public String channelOp;

    public String getChannelOp() {
        return channelOp;
    }
}
