/*
 * A native module with no methods of its own, exposed to JavaScript under the name
 * "RNEventModule". getName must keep returning exactly that string, because scripts look the
 * module up by it.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public class RNEventModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "RNEventModule";

    public RNEventModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
