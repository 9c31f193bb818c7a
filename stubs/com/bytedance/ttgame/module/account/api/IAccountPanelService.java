// Stands in for the host SDK's account panel service interface.
package com.bytedance.ttgame.module.account.api;

import android.app.Activity;

public interface IAccountPanelService {
    int getHostLocation();

    String getSecretUid();

    boolean openAccountPanel(Activity activity);
}
