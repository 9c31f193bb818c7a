// Plain host implementation of the SDK Douyin auth service: keeps the last params, answers with its ctor auth code.
package com.bytedance.ttgame.module.douyin;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ttgame.module.douyin.api.DouYinAuthCallback;
import com.bytedance.ttgame.module.douyin.api.IDouYinAuthService;

import java.util.Map;

public class StubDouYinAuthService implements IDouYinAuthService {
    private final String authCode;
    public Map<String, String> lastParams;

    public StubDouYinAuthService(String authCode) {
        this.authCode = authCode;
    }

    @Override
    public void authorize(Activity activity, Map<String, String> params, DouYinAuthCallback callback) {
        lastParams = params;
        if (activity == null || TextUtils.isEmpty(params.get("clientKey"))) {
            callback.onFailed(-1, "no activity or clientKey");
        } else {
            callback.onSuccess(authCode);
        }
    }
}
