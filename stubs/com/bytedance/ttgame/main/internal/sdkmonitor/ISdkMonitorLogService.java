// Stands in for the game SDK's monitor log service interface.
package com.bytedance.ttgame.main.internal.sdkmonitor;

import org.json.JSONObject;

public interface ISdkMonitorLogService {
    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);
}
