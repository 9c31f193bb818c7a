// Plain host implementation of the SDK main service for the example and tests: the app context, config and env it is given.
package com.bytedance.ttgame.sdkstub;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.main.internal.IMainInternalService;

public class StubMainInternalService implements IMainInternalService {
    public Context appContext;
    public SdkConfig sdkConfig;
    public String env;

    public StubMainInternalService(Context appContext, SdkConfig sdkConfig, String env) {
        this.appContext = appContext;
        this.sdkConfig = sdkConfig;
        this.env = env;
    }

    @Override
    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public String getEnv() {
        return env;
    }
}
