// Stand-in for React Native (ByteDance fork) interface com.facebook.react.bridge.Promise.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);

    void reject(String message);
}
