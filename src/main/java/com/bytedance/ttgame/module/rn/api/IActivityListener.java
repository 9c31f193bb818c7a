package com.bytedance.ttgame.module.rn.api;

import java.util.List;
import java.util.Map;

public interface IActivityListener {
    /** @param activities activityId / activityUrl / inGameId of each activity; null when there is none */
    void onMarketListGet(List<Map<String, String>> activities);
}
