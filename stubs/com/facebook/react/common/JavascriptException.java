// Stand-in for React Native (ByteDance fork) class com.facebook.react.common.JavascriptException.
package com.facebook.react.common;

public class JavascriptException extends RuntimeException {

    public JavascriptException(String jsStackTrace) {
        super(jsStackTrace);
    }
}
