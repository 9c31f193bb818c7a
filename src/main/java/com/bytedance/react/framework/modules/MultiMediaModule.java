/*
 * Lets JavaScript open the photo gallery or camera through ImagePicker and receive the outcome on
 * a callback. Each request stores its picker in a map keyed by the string form of a fixed request
 * code: 10092 for the gallery, 10091 for the camera. When the matching activity result arrives,
 * the picker is removed and given the result, so each picker handles at most one. A second request
 * with the same code replaces the waiting picker, which then never hears back. The module
 * registers itself for activity and lifecycle events when constructed, and its lifecycle handlers
 * do nothing.
 */
package com.bytedance.react.framework.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import optional.rn.RnConfig;
import optional.rn.RnBridgeLogger;
import optional.rn.ImagePicker;

import java.util.HashMap;

import javax.annotation.Nonnull;

@ReactModule(name = MultiMediaModule.name)
public class MultiMediaModule extends ReactContextBaseJavaModule implements
        ActivityEventListener, LifecycleEventListener {

    /**
     * Keys are request codes as strings, matching the lookup in onActivityResult.
     */
    private HashMap<String, ImagePicker> mPendingPickers = new HashMap<>();
    public static final String name = "MultiMediaModule";

    public MultiMediaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration onActivityResult is never called and pickers would wait
        // forever.
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    @Nonnull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Codes not started here return null, so results meant for other modules pass through
        // untouched.
        ImagePicker imagePicker = mPendingPickers.remove(String.valueOf(requestCode));
        if (imagePicker != null) {

            imagePicker.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @ReactMethod
    public void startPhotoPicker(String options, Callback callback) {
        RnBridgeLogger
                .logBridgeBegin(getName() + "-startPhotoPicker", options);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            ImagePicker imagePicker = new ImagePicker(callback);
            // The picker is stored before the gallery opens so that the result can find it when it
            // arrives.
            mPendingPickers.put(String.valueOf(10092), imagePicker);
            imagePicker.openGallery(activity, 10092);
        } else {
            // Errors reach JavaScript as JSON through the same callback that success uses.
            callback.invoke(RnConfig.toErrorJson("activity is null"));
        }
        RnBridgeLogger.logBridgeEnd(getName() + "-startPhotoPicker", options);

    }

    @ReactMethod
    public void startCamera(String options, Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-startCamera", options);
        // Permission is only checked on API 23+ with a live activity; with no activity this stays
        // false and the null check below reports the error.
        boolean lacksCameraPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getCurrentActivity() != null && (ContextCompat
                .checkSelfPermission(getCurrentActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED));
        if (lacksCameraPermission) {
            callback.invoke(RnConfig.toErrorJson("no permission"));
            RnBridgeLogger.logBridgeError(getName() + "-startCamera", options, "no permission");
            return;
        }
        // Camera output goes to the shared directory unless options set "shareDir". A boolean or
        // string is accepted, so "false" turns it off; other types keep the default true.
        boolean shareDir = true;
        if (!TextUtils.isEmpty(options)) {
            Object shareDirValue = RnConfig.jsonToBundle(options).get("shareDir");
            if (shareDirValue instanceof Boolean) {
                shareDir = (boolean) shareDirValue;
            } else if (shareDirValue instanceof String) {
                shareDir = Boolean.parseBoolean((String) shareDirValue);
            }
        }
        Activity activity = getCurrentActivity();
        if (activity != null) {
            ImagePicker imagePicker = new ImagePicker(callback);
            mPendingPickers.put(String.valueOf(10091), imagePicker);
            // When the camera cannot be opened, the callback gets an error right away instead of
            // waiting for a result.
            if (!imagePicker.openCamera(activity, 10091, shareDir)) {
                callback.invoke(RnConfig.toErrorJson("cannot open camera"));
            }
        } else {
            callback.invoke(RnConfig.toErrorJson("activity is null"));
        }
        RnBridgeLogger.logBridgeEnd(getName() + "-startCamera", options);

    }

}
