/*
 * Follows an invite deep link through SmartRouter into InviteRouter. It then checks that startBind
 * opens the invite scene's window and that the window's AndroidUtil module hands the link's values
 * back to the page.
 */
package com.bytedance.ttgame.module.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.bytedance.ttgame.module.rn.smartrouter.InviteRouter;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import g.wrapper_smartrouter.SmartRouter;

@RunWith(RobolectricTestRunner.class)
public class GameInviteTest extends GameCalls {
    @Test
    public void theInviteLinkReachesThePageAndStartBindOpensTheInviteScene() throws Exception {
        serve(new JSONObject());
        // Activity i1 in the invite scene matches the link's activity_id and points at WINDOW.
        put(RULES, "{'code':0,'data':{'invite':[{'activity_id':'i1','activity_url':'" + WINDOW + "'}]}}");
        start();
        // The open id travels AES-encrypted and URL-encoded as a query parameter, and the module
        // must answer with the plain "open-7".
        String link = "snssdk1234://bt.InviteBind?host_gsdk_open_id=" + URLEncoder.encode(AesCbcUtils.encrypt("open-7"), "UTF-8")
                + "&host_server_id=s9&host_role_id=r9&activity_id=i1&page_id=p1&invitation_code=CODE7";
        assertTrue(SmartRouter.with(host.app, link).go());
        // Under Robolectric, go() only records the started intent, so InviteRouter is built from
        // that intent to run its create step before startBind.
        Robolectric.buildActivity(InviteRouter.class, shadowOf(host.app).getNextStartedActivity()).create();

        service.startBind(activity, page);
        assertTrue(host.idleUntil(() -> windowContext(0) != null));
        assertTrue(heard.get(0), heard.get(0).startsWith("window "));
        RNUtilModule util = (RNUtilModule) windowContext(0).getCatalystInstance().getNativeModule("AndroidUtil");
        // Both answers are read right after these calls, so they are expected at once and in call
        // order, with the bind data at index 1 and the role data at index 2.
        util.getBindCode("{}", result -> heard.add((String) result[0]));
        util.getGameRoleAndServer("{}", result -> heard.add((String) result[0]));
        JSONObject bind = new JSONObject(heard.get(1)).getJSONObject("data");
        assertEquals("CODE7 open-7 s9 r9", bind.getString("invite_code") + " " + bind.getString("host_gsdk_open_id")
                + " " + bind.getString("server_id") + " " + bind.getString("role_id"));
        JSONObject role = new JSONObject(heard.get(2)).getJSONObject("data");
        assertEquals("r9 open-7", role.getString("friend_role_id") + " " + role.getString("friend_uid"));
    }
}
