/*
 * Checks queryConfigValueByKey against the KV config answer: while the server has no answer the
 * query reports failed, and once an answer with cpConfig has arrived, later queries are answered
 * from it without a new request.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GameConfigValueTest extends GameCalls {
    @Test
    public void aConfigValueIsFetchedUntilSavedAndFailsWithTheFetch() throws Exception {
        serve(new JSONObject());
        // Removing the KV answer file makes the first fetch fail, which gives the leading
        // "failed".
        new File(host.serverDir, KV + ".json").delete();
        start();
        service.queryConfigValueByKey(activity, "greeting", config);
        assertTrue(host.idleUntil(() -> heard.size() == 1));
        assertEquals("failed", heard.get(0));

        put(KV, "{'code':0,'data':{'cpConfig':{'greeting':'hello','level':5},'tags':['new',2]}}");
        service.queryConfigValueByKey(activity, "greeting", config);
        assertTrue(host.idleUntil(() -> heard.size() == 2));
        int fetches = requests(KV);
        service.queryConfigValueByKey(activity, "greeting", config);
        service.queryConfigValueByKey(activity, "level", config);
        service.queryConfigValueByKey(activity, "missing", config);
        // The value of level is the number 5, yet it is heard as an empty string, the same as the
        // absent key "missing".
        assertEquals("[failed, hello, hello, , ]", heard.toString());
        assertEquals(fetches, requests(KV));
    }
}
