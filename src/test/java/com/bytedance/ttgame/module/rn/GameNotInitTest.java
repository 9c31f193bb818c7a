/*
 * Builds the activity by hand and takes host.service directly, so RNService.onInit never runs;
 * each public call is made once and the answers are checked in call order.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Before the SDK has called onInit, each call with a listener answers that it failed, and nothing is requested. */
@RunWith(RobolectricTestRunner.class)
public class GameNotInitTest extends GameCalls {
    @Test
    public void callsBeforeOnInitFail() throws Exception {
        serve(new JSONObject());
        service = host.service;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The open returns false, and its page listener also hears failed, which is the first
        // entry.
        assertFalse(service.appOpenMarketUrl(activity, WINDOW, "g1", page));
        service.getSceneData(activity, "icon_click", scene);
        service.queryConfigValueByKey(activity, "greeting", config);
        service.queryActivityNotify(activity, config);
        service.queryActivityNotifyById(activity, "a1", config);
        service.queryActivityNotifyByType(activity, "icon_click", config);
        service.queryActivityNotifyById(activity, "a1", notify);
        service.queryActivityNotifyByType(activity, "icon_click", notify);
        service.startBind(activity, page);
        // closeRNWindow both returns false and reports false to its callback.
        assertFalse(service.closeRNWindow(activity, "1", closed -> heard.add("closed " + closed)));
        // fetchActivityUrlById has no failure answer; it hears an empty URL.
        service.fetchActivityUrlById("a1", url -> heard.add("url '" + url + "'"));
        // Three looper seconds give any posted or late answer time to arrive before the list is
        // compared.
        host.idle(3);
        // There are nine failed entries: two from the page calls, one from the scene call, four
        // from config listeners and two from notify listeners.
        assertEquals("[failed, failed, failed, failed, failed, failed, failed, failed, failed, closed false, url '']", heard.toString());
        assertEquals(0, host.server.requests.size());
    }
}
