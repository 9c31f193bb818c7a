/*
 * Gson shape of the activity list reply: a status code and its scenes.
 */
package com.bytedance.ttgame.rn.model;

import java.util.List;

public class ActivityListResponse {
    public int code;
    public ActivityList data;

    public static class ActivityList {
        public List<Scene> scenes;
    }
}
