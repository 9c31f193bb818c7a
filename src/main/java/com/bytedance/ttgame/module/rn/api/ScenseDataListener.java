/*
 * Receives a scene's activities as string maps, or onFailed.
 */
package com.bytedance.ttgame.module.rn.api;

import java.util.List;
import java.util.Map;

public interface ScenseDataListener {
    void onSuccess(List<Map<String, String>> activities);

    void onFailed();
}
