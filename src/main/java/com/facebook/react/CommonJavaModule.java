/*
 * Wraps one ICommonBridgeInterface as a React Native module. getName asks the bridge for its name
 * on every call instead of storing it, so the module's name is always whatever the bridge reports.
 */
package com.facebook.react;

import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * 游戏通过 registerRNAPI 注册的桥，以桥的名字作为 RN 模块
 */
public class CommonJavaModule extends ReactContextBaseJavaModule {

    private final ICommonBridgeInterface bridge;

    public CommonJavaModule(ReactApplicationContext reactContext, ICommonBridgeInterface bridge) {
        super(reactContext);
        this.bridge = bridge;
    }

    @Override
    public String getName() {
        return bridge.getName();
    }
}
