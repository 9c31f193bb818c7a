// Stand-in for React Native (ByteDance fork) class com.facebook.react.modules.core.DeviceEventManagerModule (its JS emitter interface).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
