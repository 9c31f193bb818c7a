// Stand-in for React Native (ByteDance fork) interface com.facebook.react.module.model.ReactModuleInfoProvider (no member is called here).
package com.facebook.react.module.model;

public interface ReactModuleInfoProvider {
}
