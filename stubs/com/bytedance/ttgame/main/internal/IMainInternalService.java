// Stands in for the game SDK's main internal service interface.
package com.bytedance.ttgame.main.internal;

import android.content.Context;

import com.bytedance.ttgame.core.SdkConfig;

public interface IMainInternalService {
    SdkConfig getSdkConfig();

    Context getAppContext();

    String getEnv();
}
