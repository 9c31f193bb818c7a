// Stand-in for React Native (ByteDance fork) interface com.facebook.react.bridge.NativeModule.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
