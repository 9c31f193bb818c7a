/*
 * Checks two RNService entry points the game uses. A bridge the game registers becomes a native
 * module of the React instance in a window opened afterwards. The RN debug switch holds only while
 * the application is debuggable. The server, host and listeners come from GameCalls.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.facebook.react.bridge.CatalystInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCallbackTest extends GameCalls {
    @Test
    public void theGamesBridgeReachesThePages() throws Exception {
        // An empty rn section, as given to the host constructor.
        serve(new JSONObject());
        start();
        // The interface is implemented by a lambda that returns only the module name.
        ICommonBridgeInterface shop = () -> "GameShop";
        // Registering before the window opens lets the window's instance include the bridge.
        service.registerRNAPI(shop);
        service.appOpenMarketUrl(activity, WINDOW);
        // windowContext(0) stays null until the first root view in the activity's content has a
        // running context.
        assertTrue(host.idleUntil(() -> windowContext(0) != null));
        CatalystInstance instance = windowContext(0).getCatalystInstance();
        assertEquals("GameShop", instance.getNativeModule("GameShop").getName());
    }

    @Test
    public void theDebugSwitchHoldsOnADebuggableAppOnly() throws Exception {
        serve(new JSONObject());
        // The service comes straight from the host, without start(), because the debug switch
        // needs no bundles or config.
        service = host.service;
        service.setRNDebug(true);
        // The test application is not debuggable by default, so the request is ignored.
        assertFalse(service.getRNDebug());
        // Setting the flag on the live ApplicationInfo makes the service see a debuggable app on
        // the next call.
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        service.setRNDebug(true);
        assertTrue(service.getRNDebug());
        // Turning the switch off still works while the app is debuggable.
        service.setRNDebug(false);
        assertFalse(service.getRNDebug());
    }
}
