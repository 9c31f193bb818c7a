/*
 * Reply holding a code and, for each id, its Scene.Notify red-dot data.
 */
package com.bytedance.ttgame.rn.model;

import java.util.List;

public class NotifyResponse {
    public int code;
    public List<NotifyData> data;

    public static class NotifyData {
        public String id;
        public Scene.Notify notify;
    }
}
