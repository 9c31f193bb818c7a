/*
 * Opens pages in the three ways the service offers: by URL into a window laid over the activity,
 * by in-game id into a started activity once rules are loaded, and by module name through
 * openPage.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.api.model.RNWindow;
import com.facebook.react.ReactRootView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import optional.rn.RnFeatureFlags;

@RunWith(RobolectricTestRunner.class)
public class GameOpenPageTest extends GameCalls {
    @Test
    public void aUrlOrAnInGameIdOpensItsPage() throws Exception {
        serve(new JSONObject().put("bundleMode", 2));
        put(KV, "{'code':0,'data':{'cpConfig':{}}}");
        start();
        assertEquals(2, RnFeatureFlags.bundleMode);

        // The map's entries reach the page as its app properties; the listener hears "window "
        // followed by the new window's id.
        assertTrue(service.appOpenMarketUrl(activity, WINDOW, "g7", Collections.singletonMap("from", "mail"), page));
        RNWindow window = service.getOpenWindowList().get(0);
        assertEquals("window " + window.windowId + " g7", heard.get(0) + " " + window.inGameId);
        // The window's ReactRootView is the first child of the activity's content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // App properties are set after the open returns, so the test waits for them.
        assertTrue(host.idleUntil(() -> root.getAppProperties() != null));
        assertEquals("mail", root.getAppProperties().getString("from"));

        service.updateGameConfig(activity, new GmUploadInfo("r1", "s1", "Ann"));
        assertTrue(host.idleUntil(() -> requests(RULES) == 1));
        host.idle(1);
        // g1 resolves through RULES to PAGE, which is started as an activity with the URL in its
        // rnUrl extra, while the listener still hears "window ".
        assertTrue(service.appOpenMarketUrl(activity, "", "g1", page));
        assertEquals(PAGE, shadowOf(activity).getNextStartedActivity().getStringExtra("rnUrl"));
        assertTrue(heard.get(1), heard.get(1).startsWith("window "));

        Bundle extras = new Bundle();
        extras.putString("rctModule", "act");
        service.openPage(activity, extras);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GReactNativeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("act", started.getStringExtra("rctModule"));
        // "%zz" is not a valid percent escape, yet the open still succeeds.
        assertTrue("a bad escape in the module params", service.appOpenMarketUrl(activity, WINDOW + "%zz", "g8", page));
    }
}
