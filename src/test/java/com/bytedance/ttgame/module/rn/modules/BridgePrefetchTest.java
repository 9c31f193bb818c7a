/*
 * Checks offline data kept by BDRNPreFetchModule and the prefetch driven by the KV config. setUp
 * makes the config endpoint return one data entry, whose params template uses role_id and
 * server_id placeholders, and one image entry. It then waits until RnConfigManager holds the data
 * config, and reporting a role triggers the prefetch requests. Saved data is looked up by a key of
 * url, method and extra, together with the current role and server unless the key's priority is 0.
 */
package com.bytedance.ttgame.module.rn.modules;

import static com.bytedance.react.framework.modules.JsPage.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.react.framework.modules.JsPage;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.sdkstub.GumihoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import optional.rn.RnConfigManager;

/** Offline data (BDRNPreFetchModule query/save/delete) and the KV config's data and image prefetch. */
@RunWith(RobolectricTestRunner.class)
public class BridgePrefetchTest {
    private JsPage page;
    private BRNPreFetchModule pre;

    @Before
    public void setUp() throws Exception {
        RnTestHost host = new RnTestHost(new JSONObject());
        String base = host.server.getBaseUrl();
        // The params value is a JSON string nested in the config JSON, hence the escaped quotes.
        // The api/pre and img/a paths are the targets the server answers.
        host.put("gumiho/api/v1/config/get", "{\"code\":0,\"data\":{\"dataConfig\":[{\"url\":\"" + base + "api/pre\","
                + "\"method\":\"get\",\"params\":\"{\\\"role\\\":\\\"${role_id}\\\",\\\"sid\\\":\\\"${server_id}\\\"}\","
                + "\"priority\":1,\"expiration\":0,\"clean_strategy\":0,\"isJson\":0}],"
                + "\"imageConfig\":[{\"url\":\"" + base + "img/a\",\"priority\":1}]}}")
                .put("api/pre", "{\"gift\":\"g1\"}").put("img/a", "{}");
        page = new JsPage(host);
        pre = page.module("BDRNPreFetchModule");
        // The tests report roles only after this, once the config they prefetch from is loaded.
        assertTrue(host.idleUntil(() -> RnConfigManager.getDataConfig() != null));
    }

    @After
    public void tearDown() {
        page.host.stop();
    }

    private void role(String roleId) {
        // The server id is built from the role id, so role r7 reports server sr7.
        page.host.service.updateGameConfig(page.game, new GmUploadInfo(roleId, "s" + roleId, "Hero"));
    }

    private JsPage.Answer query(String request) {
        return page.call(r -> pre.queryOfflineData(map(request), r));
    }

    /**
     * Waits until a request to the path has been recorded, then returns the first one, or null if
     * none arrived.
     */
    private GumihoServer.Request sentTo(String path) {
        page.host.idleUntil(() -> page.host.server.requests.stream().anyMatch(q -> q.path.equals(path)));
        return page.host.server.requests.stream().filter(q -> q.path.equals(path)).findFirst().orElse(null);
    }

    @Test
    public void reportingTheRolePrefetchesTheConfiguredDataAndImages() {
        role("r7");
        String request = "{\"url\":\"" + page.host.server.getBaseUrl() + "api/pre\",\"method\":\"get\"}";
        // The prefetch runs after the role report, so the query is repeated until the stored data
        // appears.
        assertTrue(page.host.idleUntil(() -> query(request).value != null));
        assertEquals(Map.of("gift", "g1"), query(request).data());
        // The placeholders are filled with r7 and sr7; either parameter order, and any parameters
        // after them, are accepted.
        assertTrue(sentTo("/api/pre").query, sentTo("/api/pre").query.matches("(sid=sr7&role=r7|role=r7&sid=sr7)(&.*)?"));
        assertNotNull("image fetched through Fresco", sentTo("/img/a"));
    }

    @Test
    public void savedDataIsKeyedByRoleAndServerUnlessPriorityIsZero() {
        role("r1");
        // The key JSON is left unclosed so a priority field can be appended before it is closed.
        String key = "{\"url\":\"/gift\",\"method\":\"get\",\"extra\":\"e\"";
        String anyRole = key + ",\"priority\":\"0\"";
        assertEquals(0.0, page.call(r -> pre.saveOfflineData(map("{\"key\":" + key + "},\"data\":{\"v\":\"r1\"}}"), r)).json().get("code"));
        page.call(r -> pre.saveOfflineData(map("{\"key\":" + anyRole + "},\"data\":{\"v\":\"all\"}}"), r));
        assertEquals(Map.of("v", "r1"), query(key + "}").data());
        assertEquals(Map.of("v", "all"), query(anyRole + "}").data());

        // After the switch to role r2, the role-bound entry is no longer found and answers code
        // -1, while the priority 0 entry is still found.
        role("r2");
        assertEquals(-1.0, query(key + "}").json().get("code"));
        assertEquals(Map.of("v", "all"), query(anyRole + "}").data());
        page.call(r -> pre.deleteOfflineData(map(anyRole + "}"), r));
        // After deletion the query answers with a message instead of data.
        assertNotNull(query(anyRole + "}").message);
    }

    @Test
    public void missingKeysRejectTheRequest() {
        // Each request lacks one part: the method, the whole request, the data, the key's url, or
        // the url to delete. All five answer the same message.
        List<JsPage.Answer> replies = List.of(query("{\"url\":\"/gift\"}"), page.call(r -> pre.queryOfflineData(null, r)),
                page.call(r -> pre.saveOfflineData(map("{\"key\":{\"url\":\"/gift\",\"method\":\"get\"}}"), r)),
                page.call(r -> pre.saveOfflineData(map("{\"key\":{\"method\":\"get\"},\"data\":{}}"), r)),
                page.call(r -> pre.deleteOfflineData(map("{\"method\":\"get\"}"), r)));
        for (JsPage.Answer reply : replies) {
            assertEquals("rnRequest is null", reply.json().get("msg"));
        }
    }
}
