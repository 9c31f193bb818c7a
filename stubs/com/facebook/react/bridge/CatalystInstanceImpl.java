// Stand-in for React Native (ByteDance fork) class com.facebook.react.bridge.CatalystInstanceImpl: holds the native modules by name
// and the scripts read into it (getLoadedScripts(): source URLs, "assets://<name>" for assets, in load order).
package com.facebook.react.bridge;

import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CatalystInstanceImpl implements CatalystInstance {

    private final ReactInstanceManager mManager;
    final ReactContext mReactContext;
    private final String mSourceURL;
    private final Map<String, NativeModule> mNativeModules = new HashMap<>();
    final List<String> mLoadedScripts = new CopyOnWriteArrayList<>();

    public CatalystInstanceImpl(ReactInstanceManager manager, ReactContext reactContext, String sourceURL, List<NativeModule> modules) {
        mManager = manager;
        mReactContext = reactContext;
        mSourceURL = sourceURL;
        for (NativeModule module : modules) {
            mNativeModules.put(module.getName(), module);
        }
    }

    @Override
    public String getSourceURL() {
        return mSourceURL;
    }

    @Override
    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    public List<String> getLoadedScripts() {
        return mLoadedScripts;
    }

    // fork: the manager's bundle info (empty when none was set)
    public Bundle getBundleInfo() {
        Bundle info = mManager.getBundleInfo();
        return info != null ? info : new Bundle();
    }

    @Override
    public void showDebugOption() {
        mManager.showDevOptionsDialog();
    }
}
