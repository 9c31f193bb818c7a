// Stand-in for React Native (ByteDance fork) interface com.facebook.react.bridge.JavaScriptModule (marker of JS-side modules).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
