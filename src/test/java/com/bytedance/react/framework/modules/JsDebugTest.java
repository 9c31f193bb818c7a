/*
 * Checks that the debug flag set from JS through RNDebugModule is the value JS reads back and the
 * value the game's RN service reports.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.rn.modules.RNDebugModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsDebugTest {
    @Test
    public void theFlagJsSetsIsTheOneItAndTheGameRead() throws Exception {
        JsPage page = new JsPage();
        RNDebugModule debug = page.module("RNDebugModule");
        JsPage.Answer answer = new JsPage.Answer();

        debug.setRNDebug(true, answer);
        debug.getRNDebug(answer);
        assertTrue(page.host.service.getRNDebug());
        debug.setRNDebug(false, answer);
        debug.getRNDebug(answer);
        assertFalse(page.host.service.getRNDebug());
        // Each set and each get resolves once: set(true) gives true, get gives true, set(false)
        // gives true, and get gives false.
        assertEquals(Arrays.asList(true, true, true, false), answer.resolved);
    }
}
