// Stand-in for React Native (ByteDance fork) class com.facebook.react.uimanager.ViewManager (only used as a type here).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
