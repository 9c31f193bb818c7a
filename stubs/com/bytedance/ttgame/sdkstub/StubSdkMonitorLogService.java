// Plain host implementation of the SDK monitor service: keeps each event {service, category, metric, extra}.
package com.bytedance.ttgame.sdkstub;

import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubSdkMonitorLogService implements ISdkMonitorLogService {
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    @Override
    public void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        events.add(new Object[]{serviceName, category, metric, extra});
    }
}
