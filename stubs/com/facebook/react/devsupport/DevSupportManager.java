// Stand-in for React Native (ByteDance fork) DevSupportManager: reload recreates the context; the dev options dialog offers Reload.
// Does nothing when developer support is off, as RN's disabled manager.
package com.facebook.react.devsupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

public class DevSupportManager {

    private final ReactInstanceManager mManager;
    private final boolean mEnabled;

    public DevSupportManager(ReactInstanceManager manager, boolean enabled) {
        mManager = manager;
        mEnabled = enabled;
    }

    public void handleReloadJS() {
        if (!mEnabled) {
            return;
        }
        mManager.tearDownReactContext(mManager.getCurrentReactContext());
        mManager.createReactContextInBackground();
    }

    public void showDevOptionsDialog() {
        ReactContext context = mManager.getCurrentReactContext();
        Activity activity = context == null ? null : context.getCurrentActivity();
        if (!mEnabled || activity == null || activity.isFinishing()) {
            return;
        }
        // Offers only Reload, whereas React Native's dev menu also lists debugging and inspector
        // items.
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Reload"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleReloadJS();
                    }
                })
                .show();
    }
}
