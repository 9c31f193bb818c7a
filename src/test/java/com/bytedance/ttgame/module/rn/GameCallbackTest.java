package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.facebook.react.bridge.CatalystInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameCallbackTest extends GameCalls {
    @Test
    public void theGamesBridgeAndUnityListenerReachThePages() throws Exception {
        serve(new JSONObject());
        start();
        ICommonBridgeInterface shop = () -> "GameShop";
        service.registerRNAPI(shop);
        service.registerRNUnityNotificationListener(heard::add);
        service.appOpenMarketUrl(activity, WINDOW);
        assertTrue(host.idleUntil(() -> windowContext(0) != null));
        CatalystInstance instance = windowContext(0).getCatalystInstance();
        assertEquals("GameShop", instance.getNativeModule("GameShop").getName());

        RNUtilModule util = (RNUtilModule) instance.getNativeModule("AndroidUtil");
        util.sendMessageToUnity("{\"action\":\"buy\",\"params\":{\"item\":\"sword\"},\"message\":\"ok\"}", result -> { });
        assertTrue(host.idleUntil(() -> heard.size() == 1));
        assertEquals(json("{'action':'buy','params':{'item':'sword'},'message':'ok'}"), heard.get(0));
    }

    @Test
    public void theDebugSwitchHoldsOnADebuggableAppOnly() throws Exception {
        serve(new JSONObject());
        service = host.service;
        service.setRNDebug(true);
        assertFalse(service.getRNDebug());
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        service.setRNDebug(true);
        assertTrue(service.getRNDebug());
        service.setRNDebug(false);
        assertFalse(service.getRNDebug());
    }
}
