// Plain host implementation of the SDK account panel service: keeps the activity it opened on, answers from its ctor input.
package com.bytedance.ttgame.module.account;

import android.app.Activity;

import com.bytedance.ttgame.module.account.api.IAccountPanelService;

public class StubAccountPanelService implements IAccountPanelService {
    private final int hostLocation;
    private final String secretUid;
    public Activity openedOn;

    public StubAccountPanelService(int hostLocation, String secretUid) {
        this.hostLocation = hostLocation;
        this.secretUid = secretUid;
    }

    @Override
    public int getHostLocation() {
        return hostLocation;
    }

    @Override
    public String getSecretUid() {
        return secretUid;
    }

    @Override
    public boolean openAccountPanel(Activity activity) {
        openedOn = activity;
        return activity != null && !activity.isFinishing();
    }
}
