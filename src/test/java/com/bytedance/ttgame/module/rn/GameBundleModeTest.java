package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import optional.rn.RnFeatureFlags;

@RunWith(RobolectricTestRunner.class)
public class GameBundleModeTest extends GameCalls {
    /** The reason the last failed open reported to the SDK monitor: "code msg". */
    String reason() throws Exception {
        for (int i = host.monitor.events.size() - 1; ; i--) {
            Object[] event = host.monitor.events.get(i);
            if ("rn_open_error".equals(event[0])) {
                JSONObject category = (JSONObject) event[1];
                return category.getString("code") + " " + category.getString("msg");
            }
        }
    }

    @Test
    public void pagesWaitForTheBundleModeAndFailWithTheirReason() throws Exception {
        serve(new JSONObject().put("bundleMode", -1));
        service = host.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(service.appOpenMarketUrl(activity, WINDOW, "g7", page));
        assertEquals("failed", heard.get(0));
        assertEquals("-1001 module unavailable", reason());

        assertTrue(host.idleUntil(() -> RnFeatureFlags.bundleMode == 3));
        assertFalse(service.appOpenMarketUrl(activity, "", "", page));
        assertEquals("-1004 url is empty", reason());
        assertFalse(service.appOpenMarketUrl(activity, "", "g1", page));
        assertEquals("-1004 url&inGameID is empty", reason());
        assertEquals("[failed, failed, failed]", heard.toString());

        service.updateGameConfig(activity, new GmUploadInfo("r1", "s1", "Ann"));
        assertTrue(host.idleUntil(() -> requests(RULES) == 1 && optional.rn.RnConfig.hasBundleFiles("act")));
        host.idle(1);
        assertTrue(service.appOpenMarketUrl(activity, "", "g2", page));
        assertTrue(heard.get(3), heard.get(3).startsWith("window "));
    }
}
