/*
 * Starts the module from a saved KV config and then loads bundles. onInit alone uses the saved
 * bundle_mode and cpConfig, sets up Fresco and the SmartRouter routes, and makes no request.
 * initBundlePackages then fetches the package list and the KV config, and a LoginEvent fetches the
 * packages again so that the "act" bundle arrives.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.smartrouter.InviteRouter;
import com.bytedance.ttgame.rocketapi.account.internal.LoginEvent;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import g.wrapper_smartrouter.SmartRouter;
import optional.rn.RnConfig;
import optional.rn.RnFeatureFlags;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest extends GameCalls {
    @Test
    public void onInitAndInitBundlePackagesStartTheModuleAndALoginRefreshesTheBundles() throws Exception {
        serve(new JSONObject().put("bundleMode", 1).put("loading_init", 1));
        // commit() writes synchronously, so the saved config is in place before onInit reads it.
        host.app.getSharedPreferences("ReactKVConfig", 0).edit().putBoolean("success", true)
                .putString("KVString", json("{'gsdkConfig':{'bundle_mode':'2'},'cpConfig':{'greeting':'saved'}}")).commit();
        service = host.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(RnConfig.isRuntimeSupported());
        // The saved bundle_mode 2 wins over the bundleMode 1 in the SDK config.
        assertEquals(2, RnFeatureFlags.bundleMode);
        service.queryConfigValueByKey(activity, "greeting", config);
        // Answered at once from the saved cpConfig, without any request.
        assertEquals("[saved]", heard.toString());
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(SmartRouter.with(host.app, PAGE).go());
        assertEquals(GReactNativeActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SmartRouter.with(host.app, "snssdk1234://bt.InviteBind").go());
        assertEquals(InviteRouter.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.idle(3);
        // Three looper seconds after onInit, the server has still received no request.
        assertEquals(0, host.server.requests.size());

        put(PACKAGES, "{'code':1}");
        service.initBundlePackages(null);
        assertTrue(host.idleUntil(() -> requests(PACKAGES) == 1 && requests(KV) == 1));
        // One more second lets any started download finish; the failed package list leaves no
        // "act" files.
        host.idle(1);
        assertFalse(RnConfig.hasBundleFiles("act"));

        put(PACKAGES, PACKAGE_LIST);
        EventBus.getDefault().post(new LoginEvent());
        assertTrue(host.idleUntil(() -> RnConfig.hasBundleFiles("act")));
        service.copyCommonBundle(host.app);
        // copyCommonBundle leaves a non-empty rn_bundle.zip in the bundle folder.
        assertTrue(new File(RnFeatureFlags.getBundleDir(), "rn_bundle.zip").length() > 0);
    }
}
