// Stands in for the host SDK's Douyin auth service interface.
package com.bytedance.ttgame.module.douyin.api;

import android.app.Activity;

import java.util.Map;

public interface IDouYinAuthService {
    void authorize(Activity activity, Map<String, String> params, DouYinAuthCallback callback);
}
