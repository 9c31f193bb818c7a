/*
 * Opens two windows and drives them through the service by their tokens. Events go to one window
 * only, hide and show flip its showing flag, a second close of the same token fails, and
 * popAllWindow removes whatever is left.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.bytedance.ttgame.module.rn.api.model.RNWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameWindowTest extends GameCalls {
    /** Each open window as "token url type inGameId shown". */
    List<String> windows() {
        List<String> list = new ArrayList<>();
        for (RNWindow w : service.getOpenWindowList()) {
            list.add(w.windowId + " " + w.url + " " + w.type + " " + w.inGameId + " " + w.isShowing);
        }
        return list;
    }

    /**
     * Lists the events emitted into a window's React context as "name=payload", where window is
     * the index that windowContext takes.
     */
    List<String> events(int window) {
        List<String> list = new ArrayList<>();
        for (Pair<String, Object> event : windowContext(window).getEmittedEvents()) {
            list.add(event.first + "=" + event.second);
        }
        return list;
    }

    @Test
    public void theGameTalksToAndManagesTheWindowsItOpened() throws Exception {
        serve(new JSONObject());
        start();
        // The same URL as WINDOW except for one encoded value, which the window list shows as type
        // 3 instead of 2.
        String second = WINDOW.replace("%222%22", "%223%22");
        service.appOpenMarketUrl(activity, WINDOW, "g1", page);
        service.appOpenMarketUrl(activity, second, "g2", page);
        assertTrue(host.idleUntil(() -> windowContext(1) != null));
        // Each open is heard as "window " followed by the token, so the seven-character prefix is
        // cut off.
        String one = heard.get(0).substring(7), two = heard.get(1).substring(7);
        assertEquals(List.of(one + " " + WINDOW + " 2 g1 true", two + " " + second + " 3 g2 true"), windows());

        service.sendEventToRN(activity, "score", "{\"v\":1}", two);
        assertTrue(events(1).contains("score={\"v\":1}"));
        // An event sent to the second window's token never reaches the first window.
        assertTrue(events(0).stream().noneMatch(e -> e.startsWith("score")));

        service.hideRNWindow(activity, one, ok -> heard.add("hidden " + ok));
        // The hide takes effect at once: the first window stays listed, with its showing flag
        // false.
        assertEquals("[" + one + " " + WINDOW + " 2 g1 false]", windows().subList(0, 1).toString());
        service.showRNWindow(activity, one, ok -> heard.add("shown " + ok));
        service.closeRNWindow(activity, one, ok -> heard.add("closed " + ok));
        service.closeRNWindow(activity, one, ok -> heard.add("closed " + ok));
        host.idle(1);
        // Indices 2 to 5 follow the two open answers; closing a token that is already closed
        // reports false.
        assertEquals("[hidden true, shown true, closed true, closed false]", heard.subList(2, 6).toString());
        assertEquals(List.of(two + " " + second + " 3 g2 true"), windows());
        service.popAllWindow(activity);
        host.idle(1);
        assertEquals(0, service.getOpenWindowList().size());
    }
}
