// Stand-in for React Native (ByteDance fork) interface com.facebook.react.bridge.CatalystInstance.
package com.facebook.react.bridge;

public interface CatalystInstance {

    String getSourceURL();

    NativeModule getNativeModule(String moduleName);

    // fork: opens the debug options
    void showDebugOption();
}
