/*
 * Asks a native auth helper for an authorization code on behalf of JavaScript. The promise
 * resolves with the code or rejects with the helper's error code and message. Bridge begin, error
 * and end events are logged around the call.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import optional.rn.RnConfig;
import optional.rn.RnBridgeLogger;
import optional.rn.DouYinAuthHelper;
import optional.rn.ReadableMapUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import timber.log.Timber;

public class RNDouYinModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RNDouYinModule";
    private static final String MODULE_NAME = "RNDouYinModule";

    public RNDouYinModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * The client key comes from the request, or from RnConfig.readPlatformKey on the current
     * activity when missing or empty. Scope is required; state and the two activity names are read
     * through ReadableMapUtils. A null request, a missing scope or an unsupported helper rejects
     * with code "-1".
     */
    @ReactMethod
    public void getDouYinAuthCode(ReadableMap request, final Promise promise) {
        // This path returns before the begin event, so a null request logs only an error and no
        // begin or end.
        if (request == null) {
            RnBridgeLogger.logBridgeError(getName() + "-getDouYinAuthCode", "", "params is null");
            promise.reject("-1", "params is null");
            return;
        }

        String requestStr = request.toString();
        // 打点 抖音授权开始
        RnBridgeLogger.logBridgeBegin(getName() + "-getDouYinAuthCode", requestStr);

        Timber.tag(TAG).i("call native method : getDouYinAuthCode, request:" + request);


        if (DouYinAuthHelper.isSupported()) {
            String clientKey = null;
            if (request.hasKey("clientKey")) {
                clientKey = request.getString("clientKey");
            }
            if (TextUtils.isEmpty(clientKey)) {
                clientKey = RnConfig.readPlatformKey(getCurrentActivity());
            }
            String scope;
            if (request.hasKey("scope")) {
                scope = request.getString("scope");
            } else {
                // 打点 抖音授权错误
                RnBridgeLogger.logBridgeError(getName() + "-getDouYinAuthCode",
                        requestStr, "scope is empty");
                promise.reject("-1", "scope is emoty");
                return;
            }

            String state = ReadableMapUtils.getString(request, "state");
            String successActivity = ReadableMapUtils.getString(request, "successActivity");
            String failActivity = ReadableMapUtils.getString(request, "failActivity");

            Map<String, String> params = new HashMap<>();
            params.put("clientKey", clientKey);
            params.put("scope", scope);
            params.put("state", state);
            params.put("successActivity", successActivity);
            params.put("failActivity", failActivity);

            // The promise is settled only in this callback. The end event below is logged as soon
            // as authorize returns and does not wait for the callback.
            DouYinAuthHelper.authorize(getCurrentActivity(), params, new DouYinAuthHelper.AuthCallback() {
                @Override
                public void onSuccess(String authCode) {
                    promise.resolve(authCode);
                }

                @Override
                public void onFailed(int code, String msg) {
                    promise.reject("" + code, msg);
                }
            });
        } else {
            // The unsupported path still falls through to the end event after rejecting.
            RnBridgeLogger.logBridgeError(getName() + "-getDouYinAuthCode",
                    requestStr, "not support");
            promise.reject("-1", "not support");
        }

        // 打点 抖音授权结束
        RnBridgeLogger.logBridgeEnd(getName() + "-getDouYinAuthCode", requestStr);

    }
}
