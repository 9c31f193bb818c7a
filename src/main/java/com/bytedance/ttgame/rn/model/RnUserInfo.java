/*
 * A user's access token, SDK open id and channel, as plain strings.
 */
package com.bytedance.ttgame.rn.model;

public class RnUserInfo {
    public String access_token;
    public String sdk_open_id;
    public String channel;
}
