/*
 * A response code, plus data holding the common bundle channel name.
 */
package com.bytedance.ttgame.rn.model;

public class CommonResponse {
    public int code;
    public Data data;

    public static class Data {
        public String geckoCommonChannelName;
    }
}
