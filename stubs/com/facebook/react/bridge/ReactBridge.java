// Stand-in for React Native (ByteDance fork) class com.facebook.react.bridge.ReactBridge: no native bridge library to load on the JVM.
package com.facebook.react.bridge;

public class ReactBridge {

    private static volatile boolean sDidInit;

    public static synchronized void staticInit() {
        // Only sets the flag, where React Native loads its native bridge library.
        sDidInit = true;
    }

    public static boolean isInitialized() {
        return sDidInit;
    }
}
