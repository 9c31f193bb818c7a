/*
 * Exposes native helpers to React Native JavaScript: a toast, AES encryption and decryption
 * through AesCbcUtils, clearing the Fresco memory cache, forwarding a message through
 * UnityMessageSender, opening a web view and opening the account management panel. Bridge methods
 * check their arguments first and reject the Promise with code "-1" on bad input or a missing
 * Activity. Most methods bracket their work with RnBridgeLogger begin and end calls. Work that
 * needs the UI thread is posted to the current Activity, so those Promises settle after the method
 * has returned.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.fresco.FrescoModule;

import optional.rn.AccountPanelHelper;
import optional.rn.RnBridgeLogger;
import optional.rn.ReadableMapUtils;
import optional.rn.UnityMessageSender;

import java.util.HashMap;

import javax.annotation.Nonnull;

import timber.log.Timber;

/**
 * 工具module
 */
public class RNUtilsModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RNUtilsModule";
    /**
     * The name JavaScript uses to look this module up; getName returns it, and it also prefixes
     * the RnBridgeLogger keys.
     */
    private static final String MODULE_NAME = "RNUtilsModule";

    public RNUtilsModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 弹出小窗口
     *
     * @param request RN侧请求参数
     * @param promise 响应Promise,会正常释放
     */
    @ReactMethod
    public void toast(final String request, Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-toast", request);
        Timber.tag(TAG).i("call native method : toast, request:" + request);

        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches Toast.makeText.
        if (TextUtils.isEmpty(request)) {
            promise.reject("-1", "request is empty");
            return;
        }

        // getCurrentActivity is null when the React context has no current Activity, and the toast
        // needs one both as its context and to reach the UI thread.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "activity is null");
            return;
        }

        // React methods run off the UI thread but a Toast must be shown on it, so display and
        // resolve are posted together; logBridgeEnd below therefore usually runs before the
        // Promise resolves.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, request, Toast.LENGTH_SHORT).show();
                promise.resolve(true);
            }
        });

        RnBridgeLogger.logBridgeEnd(getName() + "-toast", request);
    }

    /**
     * aes加密
     *
     * @param rnRequest RN请求参数
     * @param promise   响应，将加密后的字符串返回给RN侧
     */
    @ReactMethod
    public void aesEncrypt(final String rnRequest, final Promise promise) {
        // Only null is rejected here; an empty string is passed on to AesCbcUtils.encrypt.
        if (rnRequest == null) {
            RnBridgeLogger.logBridgeError(getName() + "-aesEncrypt", "", "params is null");
            promise.reject("-1", "rnRequest is null");
            return;
        }

        RnBridgeLogger.logBridgeBegin(getName() + "-aesEncrypt", rnRequest);
        Timber.tag(TAG).i("call native method : toast, aesEncrypt:" + rnRequest);

        // Any exception from the cipher helper becomes a "-1" rejection with the fixed text
        // "encode fail", so JavaScript never sees the cause.
        try {
            String result = AesCbcUtils.encrypt(rnRequest);
            promise.resolve(result);
        } catch (Exception e) {
            RnBridgeLogger.logBridgeError(getName() + "-aesEncrypt", rnRequest, "encode fail");
            promise.reject("-1", "encode fail");
        }

        RnBridgeLogger.logBridgeEnd(getName() + "-aesEncrypt", rnRequest);
    }

    /**
     * 解密
     *
     * @param rnRequest RN请求参数，被加密的字符串
     * @param promise   响应，返回解密后的字符串
     */
    @ReactMethod
    public void aesDecrypt(final String rnRequest, final Promise promise) {
        // Rejects before logging, the reverse of aesEncrypt's order; the caller sees the same
        // result.
        if (rnRequest == null) {
            promise.reject("-1", "rnRequest is null");
            RnBridgeLogger.logBridgeError(getName() + "-aesDecrypt", "", "params is null");
            return;
        }

        RnBridgeLogger.logBridgeBegin(getName() + "-aesDecrypt", rnRequest);
        Timber.tag(TAG).i("call native method : toast, aesDecrypt:" + rnRequest);

        // If AesCbcUtils.decrypt throws for the given text, the exception is turned into a "decode
        // fail" rejection instead of crossing the bridge.
        try {
            String result = AesCbcUtils.decrypt(rnRequest);
            promise.resolve(result);
        } catch (Exception e) {
            RnBridgeLogger.logBridgeError(getName() + "-aesDecrypt", rnRequest, "decode fail");
            promise.reject("-1", "decode fail");
        }

        RnBridgeLogger.logBridgeEnd(getName() + "-aesDecrypt", rnRequest);
    }

    @ReactMethod
    public void clearFrescoMemory(Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "clearFrescoMemory", "");
        try {
            // Clears Fresco's in-memory image cache through the React Native Fresco module's
            // static helper, then resolves true.
            FrescoModule.clearMemoryCache();
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject("-1", "clear fail");
        }
    }

    /**
     * 给unity发消息
     */
    @ReactMethod
    public void sendMessageToUnity(String action, ReadableMap jsonParams, String message, Promise promise) {
        // A null or empty action is rejected; jsonParams and message may be null.
        if (TextUtils.isEmpty(action)) {
            promise.reject("-1", "action is null");
            RnBridgeLogger.logBridgeError(getName() + "-sendMessageToUnity", "", "action is null");
            return;
        }

        // 解析数据
        String params = "";
        if (jsonParams != null) {
            params = jsonParams.toString();
        }

        // 记录日志
        String rnRequestMessage = "action:" + action + "&params:" + params + "&message:" + message;
        RnBridgeLogger.logBridgeBegin(getName() + "-sendMessageToUnity", rnRequestMessage);
        Timber.tag(TAG).i("call native method : sendMessageToUnity, request:" + rnRequestMessage);

        // 主线程调用
        final HashMap<String, Object> finalParams;
        // toHashMap converts the ReadableMap into plain Java values, and a missing map becomes an
        // empty HashMap so buildMessage always gets a non-null map.
        if (jsonParams != null) {
            finalParams = jsonParams.toHashMap();
        } else {
            finalParams = new HashMap<>();
        }
        Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "activity is null");
            return;
        }
        // Builds and sends on the UI thread, resolving true once send returns, which is after this
        // method has logged its end.
        activity.runOnUiThread(() -> {
            UnityMessageSender.send(UnityMessageSender.buildMessage(action, finalParams, message));

            // 返回true
            promise.resolve(true);
        });

        RnBridgeLogger.logBridgeEnd(getName() + "-sendMessageToUnity", rnRequestMessage);
    }

    @ReactMethod
    public void openWebView(ReadableMap jsonParams) {
        // This method has no Promise, so every early return is silent to JavaScript and only the
        // bridge log records it.
        if (jsonParams == null) {
            RnBridgeLogger.logBridgeError(getName() + "-openWebView", "", "params is null");
            return;
        }
        String request = jsonParams.toString();
        RnBridgeLogger.logBridgeBegin(getName() + "-openWebView", request);
        Timber.tag(TAG).i("call native method : openWebView, request:" + request);
        // Without a "url" key nothing is opened; "title" is not checked before it is read.
        if (!jsonParams.hasKey("url")) {
            return;
        }
        String title = ReadableMapUtils.getString(jsonParams, "title");
        String url = ReadableMapUtils.getString(jsonParams, "url");
        // orientation defaults to 0 when the key is missing.
        int orientation = 0;
        if (jsonParams.hasKey("orientation")) {
            orientation = jsonParams.getInt("orientation");
        }
        final Bundle paramsBundle = new Bundle();
        paramsBundle.putString("from_source", "rn-android");
        paramsBundle.putInt("orientation", orientation);

        // If no web view service is registered or no Activity is current, the request is dropped
        // without any error.
        if (ModuleManager.INSTANCE.getService(IWebViewService.class) != null && getCurrentActivity() != null) {
            ModuleManager.INSTANCE.getService(IWebViewService.class).showWebView(getCurrentActivity(),
                    title, url, paramsBundle);
        }

        RnBridgeLogger.logBridgeEnd(getName() + "-openWebView", request);
    }

    @ReactMethod
    public void openAccountManagementPanel(Promise promise) {
        // result stays false when no Activity exists, so the end log then reports false.
        boolean result = false;
        RnBridgeLogger.logBridgeBegin(getName() + "-openAccountManagementPanel", "");

        if (getCurrentActivity() != null) {
            // Resolves with whatever openPanel returns, so a false result reaches JavaScript as a
            // value, not a rejection.
            result = AccountPanelHelper.openPanel(getCurrentActivity());
            promise.resolve(result);
        } else {
            promise.reject("-1", "openFail");
        }

        RnBridgeLogger.logBridgeEnd(getName() + "-openAccountManagementPanel", "openResult："+result);
    }
}
