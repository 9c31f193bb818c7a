/*
 * Pushes a role into the module and checks where it goes: to the SDK config service, to
 * RuntimeConfig and into the query of the rules request. Game moments then open scene windows.
 * Loading the home opens WINDOW and sends a show_icon message for a1 to the Unity listener. The
 * end of a war, together with the invite pre-bind, opens a second window whose URL carries
 * "&war=1".
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.api.model.RNWindow;
import com.bytedance.ttgame.sdkstub.GumihoServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import optional.rn.RuntimeConfig;

@RunWith(RobolectricTestRunner.class)
public class GameRoleTest extends GameCalls {
    @Test
    public void theRoleReachesTheSdkAndTheGameMomentsOpenTheirScenePages() throws Exception {
        serve(new JSONObject());
        start();
        service.registerRNUnityNotificationListener(heard::add);
        service.updateGameConfig(activity, new GmUploadInfo("r1", "s1", "Ann"));
        assertEquals("r1 s1 Ann", host.gameConfig.roleId + " " + host.gameConfig.serverId + " " + host.gameConfig.roleName);
        assertEquals("r1 s1 Ann", RuntimeConfig.roleId + " " + RuntimeConfig.serverId + " " + RuntimeConfig.roleName);
        assertTrue(host.idleUntil(() -> requests(RULES) == 1));
        // The newest request is taken as the rules request that was just awaited.
        GumihoServer.Request rules = host.server.requests.get(host.server.requests.size() - 1);
        assertTrue(rules.query, rules.query.contains("role_id=r1") && rules.query.contains("server_id=s1"));

        service.gameHomeDidLoadWithRoleId(activity, new GmUploadInfo("r2", "s2", "Bob"));
        // The window and the Unity message are awaited together, since they may arrive at
        // different times.
        assertTrue(host.idleUntil(() -> service.getOpenWindowList().size() == 1 && heard.size() == 1));
        assertEquals(WINDOW, service.getOpenWindowList().get(0).url);
        JSONObject unity = new JSONObject(heard.get(0));
        assertEquals("show_icon", unity.getString("action"));
        assertEquals("a1", unity.getJSONObject("params").getString("activityId"));

        service.gameWarDidFinish(activity);
        service.invitationPreBind(activity);
        assertTrue(host.idleUntil(() -> service.getOpenWindowList().size() == 2));
        List<RNWindow> windows = service.getOpenWindowList();
        assertEquals(WINDOW + "&war=1", windows.get(1).url);
        // The role given to gameHomeDidLoadWithRoleId stays in the SDK config after the later
        // calls.
        assertEquals("r2", host.gameConfig.roleId);
    }
}
