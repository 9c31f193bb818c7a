/*
 * Reads each failure's reason from the newest rn_open_error event that the SDK monitor received,
 * and checks that every failed open also tells the page listener "failed".
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import optional.rn.RnConfig;
import optional.rn.RnFeatureFlags;

/** Opening a page fails, with its reason reported, while the bundle mode is unknown, without a URL or in-game id, or for a bundle out of the activity's version range. */
@RunWith(RobolectricTestRunner.class)
public class GameOpenFailTest extends GameCalls {
    /** The reason the last failed open reported to the SDK monitor: "code msg". */
    String reason() throws Exception {
        // Walks back from the newest event, so the last failure's reason wins; if there is no
        // rn_open_error event at all, the index drops below zero and get throws.
        for (int i = host.monitor.events.size() - 1; ; i--) {
            Object[] event = host.monitor.events.get(i);
            if ("rn_open_error".equals(event[0])) {
                // The second element of the event is its category, which holds code and msg.
                JSONObject category = (JSONObject) event[1];
                return category.getString("code") + " " + category.getString("msg");
            }
        }
    }

    @Test
    public void pagesWaitForTheBundleModeAndFailWithTheirReason() throws Exception {
        // With bundleMode -1, the mode is unknown when onInit runs; the wait below shows that it
        // becomes 3 afterwards.
        serve(new JSONObject().put("bundleMode", -1));
        service = host.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(service.appOpenMarketUrl(activity, WINDOW, "g7", page));
        assertEquals("failed", heard.get(0));
        assertEquals("-1001 module unavailable", reason());

        // Once the mode is known, the following failures are about the URL instead.
        assertTrue(host.idleUntil(() -> RnFeatureFlags.bundleMode == 3));
        assertFalse(service.appOpenMarketUrl(activity, "", "", page));
        assertEquals("-1004 url is empty", reason());
        // With no rules loaded yet, the in-game id g1 finds no URL, so the reason names both.
        assertFalse(service.appOpenMarketUrl(activity, "", "g1", page));
        assertEquals("-1004 url&inGameID is empty", reason());
        assertEquals("[failed, failed, failed]", heard.toString());

        put(RULES, "{'code':0,'data':{'icon_click':[{'activity_id':'a2','activity_url':'" + WINDOW + "',"
                + "'in_game_id':'g2','min_package_version':'2.0','max_package_version':'3.0'}]}}");
        service.updateGameConfig(activity, new GmUploadInfo("r1", "s1", "Ann"));
        // Both the rules request and the "act" bundle files are awaited, and one more second lets
        // them settle before the open.
        assertTrue(host.idleUntil(() -> requests(RULES) == 1 && RnConfig.hasBundleFiles("act")));
        host.idle(1);
        assertFalse(service.appOpenMarketUrl(activity, "", "g2", page));
        // g2 does resolve to a2, but a2's version range rejects the bundle, which gives the same
        // -1001 reason as the unknown mode.
        assertEquals("-1001 module unavailable", reason());
    }
}
