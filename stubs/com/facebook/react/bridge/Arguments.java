// Stand-in for React Native (ByteDance fork) class com.facebook.react.bridge.Arguments.
package com.facebook.react.bridge;

import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableMap makeNativeMap(Map<String, Object> objects) {
        return objects == null ? new JavaOnlyMap() : new JavaOnlyMap(objects);
    }
}
