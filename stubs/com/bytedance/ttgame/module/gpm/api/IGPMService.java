// Stands in for the game SDK's performance monitor (GPM) service interface.
package com.bytedance.ttgame.module.gpm.api;

import java.util.Map;

public interface IGPMService {
    void logSceneInfo(String scene, String module, String key, String value);

    void logSceneStart(String scene, String module, Map<String, Object> extra);

    void logSceneEnd(String scene, String module);

    void logMemoryUsage();
}
