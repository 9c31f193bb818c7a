// Stand-in for React Native (ByteDance fork) class com.facebook.react.config.ReactFeatureFlags.
package com.facebook.react.config;

public class ReactFeatureFlags {

    public static boolean useArrayNativeAccessor = false;

    public static boolean useMapNativeAccessor = false;
}
