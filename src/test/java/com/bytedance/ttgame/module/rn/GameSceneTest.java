/*
 * Serves two scenes and checks what the game hears about them: scene lists, Unity icon messages,
 * activity URLs by id, the face calls, and a scene list refreshed after a role change.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameSceneTest extends GameCalls {
    /**
     * An activity URL in the rnweb form, which is answered back exactly as served.
     */
    static final String WEB = "snssdk1234://rnweb?url=https%3A%2F%2Fgame.example";

    @Test
    public void aScenesActivitiesComeBackToTheGame() throws Exception {
        serve(new JSONObject());
        // The same URL as PAGE, but naming module "gone" instead of "act".
        String gone = PAGE.replace("=act&", "=gone&");
        put(RULES, "{'code':0,'data':{'icon_click':[{'activity_id':'a1','activity_url':'" + PAGE + "','in_game_id':'g1','notify':{'type':'1','count':'2','custom':'c'}},"
                + "{'activity_id':'a2','activity_url':'" + gone + "'},{'activity_id':'a3','activity_url':'" + gone + "','always_show_icon':true},"
                + "{'activity_id':'a4','activity_url':'" + WEB + "'}],'home_show':[{'activity_id':'p1','activity_url':'" + WINDOW + "','in_game_id':'g2'}]}}");
        start();
        service.getSceneData(activity, "icon_click", scene);
        assertTrue(host.idleUntil(() -> !heard.isEmpty()));
        // a2 is left out for its "gone" module; a3 has the same URL but is kept because of
        // always_show_icon; a4, the web link, is kept.
        assertEquals("scene [a1, a3, a4]", heard.get(0));
        // Each entry holds activityId, activityUrl and inGameId, with the notify fields flattened
        // beside them.
        assertEquals(Map.of("activityId", "a1", "activityUrl", PAGE, "inGameId", "g1", "type", "1", "count", "2", "custom", "c"), sceneList.get(0));

        heard.clear();
        // Cuts each Unity message down to its activityId.
        service.registerRNUnityNotificationListener(message -> heard.add(message.replaceAll(".*activityId\":\"(\\w+).*", "$1")));
        service.notifyIconClickSceneDid(activity);
        service.fetchActivityUrlById("a4", heard::add);
        service.fetchActivityUrlById("p1", heard::add);
        service.fetchActivityUrlById("a9", heard::add);
        service.openFaceCheck(activity, "icon_click", heard::add);
        assertTrue(host.idleUntil(() -> heard.size() == 7));
        // The order is one Unity message per listed activity, then the URLs of a4 and p1, an empty
        // answer for the unknown a9, and PAGE from openFaceCheck.
        assertEquals("[a1, a3, a4, " + WEB + ", " + WINDOW + ", , " + PAGE + "]", heard.toString());
        service.openFaceVerify(activity, "home_show", list -> sceneList = list);
        assertTrue(host.idleUntil(() -> sceneList.size() == 1));
        // With no notify object, the map has no type, count or custom entries.
        assertEquals(Map.of("activityId", "p1", "activityUrl", WINDOW, "inGameId", "g2"), sceneList.get(0));

        heard.clear();
        put(RULES, "{'code':0,'data':{'icon_click':[{'activity_id':'a4','activity_url':'" + WEB + "'}]}}");
        service.updateGameConfig(activity, new GmUploadInfo("r2", "s1", "Bob"));
        // The role change makes the fourth rules request in this test, and the new answer leaves
        // icon_click with a4 alone.
        assertTrue(host.idleUntil(() -> requests(RULES) == 4));
        service.getSceneData(activity, "icon_click", scene);
        assertTrue(host.idleUntil(() -> heard.size() == 1));
        assertEquals("scene [a4]", heard.get(0));
    }
}
