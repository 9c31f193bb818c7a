/*
 * With old_version set, the scene calls are answered from the activity list, and a list answer
 * without data gives a null scene list.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old version's scenes come from the activity list, whose activities carry their bundle channel. */
@RunWith(RobolectricTestRunner.class)
public class GameOldVersionTest extends GameCalls {
    @Test
    public void theActivityListAnswersTheSceneCalls() throws Exception {
        serve(new JSONObject().put("old_version", true));
        put("gumiho/api/v1/front/common", "{'code':0,'data':{'geckoCommonChannelName':'common'}}");
        put("gumiho/api/v1/activity/list", "{'code':0,'data':{'scenes':[{'scene_id':'icon_click','scene_url':'" + WINDOW + "','activities':"
                + "[{'activity_id':'a1','activity_url':'" + PAGE + "','activity_key':'act','in_game_id':'g1','notify':{'type':'1','count':'2'}}]}]}}");
        start();
        // These two are checked with no idling, so after start() they answer at once: with a1's
        // activity_url and with the scene's one activity.
        service.fetchActivityUrlById("a1", heard::add);
        service.getSceneData(activity, "icon_click", scene);
        assertEquals("[" + PAGE + ", scene [a1]]", heard.toString());

        // openFaceCheck answers with the scene_url of icon_click, not with an activity's URL.
        service.openFaceCheck(activity, "icon_click", heard::add);
        assertTrue(host.idleUntil(() -> heard.size() == 3));
        service.queryActivityNotify(activity, config);
        assertTrue(host.idleUntil(() -> heard.size() == 4));
        assertEquals(WINDOW, heard.get(2));
        // queryActivityNotify with a JSON listener hears a1's notify object just as it was served.
        assertEquals(new JSONObject("{\"type\":\"1\",\"count\":\"2\"}").toString(), heard.get(3));
    }

    @Test
    public void anActivityListWithoutDataAnswersNoScene() throws Exception {
        serve(new JSONObject().put("old_version", true));
        // Code 0, but with no data field at all.
        put("gumiho/api/v1/activity/list", "{'code':0}");
        start();
        service.openFaceVerify(activity, "icon_click", list -> heard.add(String.valueOf(list)));
        assertTrue(host.idleUntil(() -> heard.size() == 1));
        assertEquals("null", heard.get(0));
    }
}
