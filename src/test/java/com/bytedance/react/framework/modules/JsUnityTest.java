/*
 * Checks that messages from JS reach the listener the game registers with RNService through either
 * utility module. "AndroidUtil" takes one JSON string. "RNUtilsModule" takes action, params map
 * and message separately and must build the same JSON shape. The tests cover a missing params
 * value, an empty action, and a host with no activity.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsUnityTest {
    private JsPage page;
    private RNUtilModule util;
    private RNUtilsModule utils;
    /**
     * Every message string the game's listener receives, in arrival order.
     */
    private final List<String> game = new ArrayList<>();
    /**
     * Shared by both modules: AndroidUtil answers through invoke, RNUtilsModule through resolve or
     * reject.
     */
    private final JsPage.Answer answer = new JsPage.Answer();

    @Before
    public void openPage() throws Exception {
        page = new JsPage();
        // The listener is registered after the page opens and before any module call, so every
        // message of each test reaches it.
        page.host.service.registerRNUnityNotificationListener(game::add);
        util = page.module("AndroidUtil");
        utils = page.module("RNUtilsModule");
    }

    @Test
    public void messagesFromBothModulesReachTheGamesListener() {
        util.sendMessageToUnity("{\"action\":\"buy\",\"params\":{\"gold\":5},\"message\":\"ok\"}", answer);
        // The params map arrives as a ReadableMap, which the module has to serialize into the
        // message JSON.
        utils.sendMessageToUnity("close", JsPage.map("{\"page\":\"shop\"}"), "bye", answer);

        assertEquals("{\"action\":\"buy\",\"params\":{\"gold\":5},\"message\":\"ok\"}", game.get(0));
        // The JSON shape matches the one AndroidUtil was given whole, with keys in the order
        // action, params, message.
        assertEquals("{\"action\":\"close\",\"params\":{\"page\":\"shop\"},\"message\":\"bye\"}", game.get(1));
        assertEquals(Collections.singletonList(true), answer.resolved);
        // AndroidUtil's callback JSON carries this msg, while RNUtilsModule resolved the single
        // value true.
        assertEquals("sendMessageToUnity success", answer.json(0).get("msg"));
    }

    @Test
    public void paramsMayBeLeftOutButNotTheAction() {
        util.sendMessageToUnity("{\"action\":\"close\",\"message\":\"bye\"}", answer);
        // A null params map is allowed.
        utils.sendMessageToUnity("close", null, "bye", answer);
        // An empty action is refused, and the listener hears nothing from this call.
        utils.sendMessageToUnity("", null, "bye", answer);

        String closed = "{\"action\":\"close\",\"params\":{},\"message\":\"bye\"}";
        // Both modules fill in missing params as an empty object, so their two messages are
        // identical.
        assertEquals(java.util.Arrays.asList(closed, closed), game);
        // Answer.reject records "code:message", so this is a single rejection with code -1.
        assertEquals(Collections.singletonList("-1:action is null"), answer.rejected);
    }

    @Test
    public void withNoActivityTheMessageIsRejected() {
        // With no current activity, neither module passes its message on.
        page.context().onHostDestroy();
        utils.sendMessageToUnity("close", null, "bye", answer);
        util.sendMessageToUnity("{\"action\":\"close\"}", answer);

        assertTrue(game.isEmpty());
        assertEquals(Collections.singletonList("-1:activity is null"), answer.rejected);
        // AndroidUtil reports the same failure through its callback JSON.
        assertEquals("activity is null", answer.json(0).get("msg"));
    }
}
