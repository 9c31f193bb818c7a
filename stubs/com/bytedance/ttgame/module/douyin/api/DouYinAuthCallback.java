// Stands in for the host SDK's Douyin auth callback.
package com.bytedance.ttgame.module.douyin.api;

public interface DouYinAuthCallback {
    void onSuccess(String authCode);

    void onFailed(int code, String msg);
}
