// Plain host implementation of the SDK performance monitor: keeps each call {method name, args...}.
package com.bytedance.ttgame.sdkstub;

import com.bytedance.ttgame.module.gpm.api.IGPMService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StubGPMService implements IGPMService {
    public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    @Override
    public void logSceneInfo(String scene, String module, String key, String value) {
        calls.add(new Object[]{"logSceneInfo", scene, module, key, value});
    }

    @Override
    public void logSceneStart(String scene, String module, Map<String, Object> extra) {
        calls.add(new Object[]{"logSceneStart", scene, module, extra});
    }

    @Override
    public void logSceneEnd(String scene, String module) {
        calls.add(new Object[]{"logSceneEnd", scene, module});
    }

    @Override
    public void logMemoryUsage() {
        calls.add(new Object[]{"logMemoryUsage"});
    }
}
