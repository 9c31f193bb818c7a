/*
 * Lets JavaScript switch a debug flag on or off and read it back, with the value stored through
 * RnDebugFlags against the application context.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import optional.rn.RnDebugFlags;

import javax.annotation.Nonnull;

/**
 * RN debug Module
 *
 */
public class RNDebugModule extends ReactContextBaseJavaModule {
    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    private static final String MODULE_NAME = "RNDebugModule";

    public RNDebugModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Resolves true once the flag is stored. A null promise is allowed, so the flag can be set
     * without a reply.
     */
    @ReactMethod
    public void setRNDebug(boolean open, Promise promise) {
        RnDebugFlags.setRnFlagOpen(getReactApplicationContext(), open);
        if (promise != null) {
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void getRNDebug(Promise promise) {
        if (promise != null) {
            promise.resolve(RnDebugFlags.isRnFlagOpen(getReactApplicationContext()));
        }
    }
}
