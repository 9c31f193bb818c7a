// Stand-in for React Native (ByteDance fork) interface com.facebook.react.bridge.ReadableArray.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    ArrayList<Object> toArrayList();
}
