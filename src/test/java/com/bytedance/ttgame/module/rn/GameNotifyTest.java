/*
 * Checks the three notify answers for activity a1 and the polling set by reddotConfig
 * (refresh_times 3, refresh_interval 3000 ms). A JSON listener on the id query hears a list
 * wrapper, queryActivityNotify hears the bare notify object, and a notify listener hears "notify
 * id/type/count/custom". A notify query by type keeps asking until the count changes, and it
 * answers with the unchanged value once its requests run out.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameNotifyTest extends GameCalls {
    /**
     * Replaces the NOTIFY answer with the single activity a1, carrying the given count.
     */
    void answer(String count) throws Exception {
        put(NOTIFY, "{'code':0,'data':[{'id':'a1','notify':{'type':'1','count':'" + count + "','custom':'x'}}]}");
    }

    @Test
    public void theNotifyListComesBackAsJsonOrAsNotifyDataAndIsPolledUntilItChanges() throws Exception {
        serve(new JSONObject());
        put(KV, "{'code':0,'data':{'reddotConfig':{'refresh_times':3,'refresh_interval':3000}}}");
        start();
        service.queryActivityNotifyById(activity, "a1", config);
        assertTrue(host.idleUntil(() -> heard.size() == 1));
        service.queryActivityNotify(activity, config);
        assertTrue(host.idleUntil(() -> heard.size() == 2));
        service.queryActivityNotifyById(activity, "a1", notify);
        assertTrue(host.idleUntil(() -> heard.size() == 3));
        assertEquals(json("{'list':[{'id':'a1','notify':{'count':'3','type':'1','custom':'x'}}]}"), heard.get(0));
        assertEquals(json("{'type':'1','count':'3','custom':'x'}"), heard.get(1));
        assertEquals("notify a1/1/3/x", heard.get(2));

        int asked = requests(NOTIFY);
        service.queryActivityNotifyByType(activity, "icon_click", notify);
        // Only the first request is awaited, so the answer changed next is what the following poll
        // sees.
        assertTrue(host.idleUntil(() -> requests(NOTIFY) == asked + 1));
        answer("4");
        // Two looper seconds are less than the 3000 ms interval, so no poll has run and nothing
        // new is heard yet.
        host.idle(2);
        assertEquals(3, heard.size());
        assertTrue(host.idleUntil(() -> heard.size() == 4));
        assertEquals("notify a1/1/4/x", heard.get(3));
        assertEquals(asked + 2, requests(NOTIFY));

        service.queryActivityNotifyByType(activity, "icon_click", notify);
        assertTrue(host.idleUntil(() -> heard.size() == 5));
        assertEquals("notify a1/1/4/x", heard.get(4));
        // The count is already 4 here, so this query made three requests without a change before
        // it answered.
        assertEquals(asked + 5, requests(NOTIFY));
    }
}
