/*
 * Checks that both utility modules open the web view through the host's web view stub, which
 * records each call as an Object[] of activity, title, URL and an extras Bundle. It compares what
 * each module passes, including the orientation and the source tag AndroidUtil adds, and shows
 * that RNUtilsModule opens nothing without a URL.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsWebViewTest {
    private JsPage page;
    /**
     * The stub's list of calls; it fills in as the modules open web views, so it needs no
     * re-reading after a call.
     */
    private List<Object[]> opened;

    @Before
    public void openPage() throws Exception {
        page = new JsPage();
        opened = page.host.webView.calls;
    }

    @Test
    public void bothModulesOpenTheWebViewWithTheOrientationGiven() {
        RNUtilModule util = page.module("AndroidUtil");
        // AndroidUtil takes the options as one JSON string plus an answer callback.
        util.openWebView("{\"title\":\"News\",\"url\":\"https://game.example/news\",\"orientation\":1}", new JsPage.Answer());
        RNUtilsModule utils = page.module("RNUtilsModule");
        // RNUtilsModule takes a map and no answer.
        utils.openWebView(JsPage.map("{\"title\":\"Help\",\"url\":\"https://game.example/help\",\"orientation\":2}"));

        assertEquals(2, opened.size());
        // The web view opens on the React page activity itself, not on the game's activity.
        assertSame(page.page, opened.get(0)[0]);
        assertEquals("News", opened.get(0)[1]);
        assertEquals("https://game.example/news", opened.get(0)[2]);
        assertEquals(1, ((Bundle) opened.get(0)[3]).getInt("orientation"));
        // AndroidUtil tags the extras with "from_source" set to "rn-android".
        assertEquals("rn-android", ((Bundle) opened.get(0)[3]).getString("from_source"));
        assertEquals("https://game.example/help", opened.get(1)[2]);
        assertEquals(2, ((Bundle) opened.get(1)[3]).getInt("orientation"));
    }

    @Test
    public void noUrlOpensNothing() {
        RNUtilsModule utils = page.module("RNUtilsModule");
        // A map with a title but no url.
        utils.openWebView(JsPage.map("{\"title\":\"Help\"}"));

        // The stub records no call, so the web view never opens.
        assertTrue(opened.isEmpty());
    }
}
