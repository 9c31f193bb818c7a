/*
 * Runs each call once against failing answers (code 1) and then against empty ones (code 0 with
 * empty data), with exactly one heard answer expected per call.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the game hears when the gumiho server fails or has nothing for it. */
@RunWith(RobolectricTestRunner.class)
public class GameServerErrorTest extends GameCalls {
    /** Makes the call and waits for the game to hear one more answer. */
    void hear(Runnable call) {
        int before = heard.size();
        call.run();
        // The wait needs exactly one more answer, so a call that answers twice, or not at all,
        // fails it.
        assertTrue(host.idleUntil(() -> heard.size() == before + 1));
    }

    @Test
    public void failedAndEmptyAnswersReachTheListeners() throws Exception {
        serve(new JSONObject());
        put(RULES, "{'code':1}");
        put(NOTIFY, "{'code':1}");
        start();
        hear(() -> service.getSceneData(activity, "icon_click", scene));
        hear(() -> service.openFaceVerify(activity, "home_show", list -> heard.add(String.valueOf(list))));
        hear(() -> service.fetchActivityUrlById("a1", heard::add));
        hear(() -> service.queryActivityNotifyByType(activity, "icon_click", config));
        int asked = requests(NOTIFY);
        hear(() -> service.queryActivityNotifyById(activity, "a1", notify));
        // The scene and config listeners hear failed, openFaceVerify hears a null list,
        // fetchActivityUrlById hears an empty URL, and the notify listener hears failed only after
        // its refreshes.
        assertEquals("[failed, null, , failed, failed]", heard.toString());
        assertEquals("tried once, then once per refresh", asked + 1 + 2, requests(NOTIFY));

        put(RULES, "{'code':0,'data':{}}");
        put(NOTIFY, "{'code':0,'data':[]}");
        hear(() -> service.getSceneData(activity, "icon_click", scene));
        hear(() -> service.queryActivityNotifyById(activity, "a1", config));
        hear(() -> service.queryActivityNotify(activity, config));
        hear(() -> service.queryActivityNotifyById(activity, "a1", notify));
        // Indices 5 to 8 are the second round: queryActivityNotify fails on the empty list, while
        // the by-id JSON answer is an empty list wrapper and the notify listener hears "notify"
        // with no fields.
        assertEquals("[scene [], {\"list\":[]}, failed, notify]", heard.subList(5, 9).toString());
    }
}
