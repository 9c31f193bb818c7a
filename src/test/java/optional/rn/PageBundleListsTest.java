/*
 * Checks bundle mode 3 with old_version set, where the module asks the server for a common list
 * and an activity list and fetches the channels they name. The first test serves a common channel
 * base and two activities that share the key act but have different package version ranges. It
 * waits until both bundles are present, then opens the page under each in-game id. The second test
 * serves refused or empty lists, then successive activity lists, and checks what each BridgeHost
 * request reports to its callback.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.module.rn.RnTestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Bundle lists in bundle mode 3 (old version): the common and activity lists bring their channels; the list's version range rules. */
@RunWith(RobolectricTestRunner.class)
public class PageBundleListsTest {

    @Test
    public void commonAndActivityListsBringTheirChannelsAndTheVersionRange() throws Exception {
        PageFixture f = new PageFixture(new JSONObject().put("bundleMode", 3).put("old_version", true));
        f.host.put("gumiho/api/v1/front/common", "{\"code\":0,\"data\":{\"geckoCommonChannelName\":\"base\"}}");
        // Entry old allows package versions 2.0 to 3.0 and entry new 1.0 to 3.0. The opens below
        // show that only the new entry's range admits this host's package version.
        f.host.put("gumiho/api/v1/activity/list", "{\"code\":0,\"data\":{\"scenes\":[{\"scene_id\":\"s1\",\"activities\":["
                + "{\"activity_id\":\"1\",\"activity_key\":\"act\",\"in_game_id\":\"old\",\"min_package_version\":\"2.0\",\"max_package_version\":\"3.0\"},"
                + "{\"activity_id\":\"2\",\"activity_key\":\"act\",\"in_game_id\":\"new\",\"min_package_version\":\"1.0\",\"max_package_version\":\"3.0\"}]}]}}");
        PageFixture.writeFolder(new File(f.host.serverDir, "gecko/base"), "{\"version\":\"1.0\"}", "base");
        // The act manifest names base as its common module, the channel the common list brought.
        PageFixture.writeFolder(new File(f.host.serverDir, "gecko/act"), "{\"version\":\"1.0.0\",\"modules\":{\"act\":"
                + "{\"fileName\":\"main\",\"version\":\"1.0.0\"},\"common\":{\"fileName\":\"base\",\"version\":\"1.0\"}}}", "main");
        assertTrue(f.host.idleUntil(() -> RnFeatureFlags.containsBundle("base") && RnFeatureFlags.containsBundle("act")));
        // The downloaded bundle is stored under the app id and then the channel name.
        assertTrue(new File(RnFeatureFlags.getBundleDir(), RnTestHost.APP_ID + "/act/main.bundle").exists());

        String url = PageFixture.url("rnpage", "act", "act", "{}");
        assertEquals("failed", f.open(f.game, url, "old", null));
        // The refused open is also logged as an rn_open_error event with code -1001.
        assertEquals("-1001", f.lastEvent("rn_open_error").getString("code"));
        assertTrue(f.open(f.game, url, "new", null).startsWith("window:"));
        f.stop();
    }

    @Test
    public void emptyOrRefusedListsFailAndANewActivityListReplacesTheOld() throws Exception {
        PageFixture f = new PageFixture(new JSONObject().put("bundleMode", 3).put("old_version", true));
        // A common answer without data, an activity list with code 1 and an empty package answer
        // each make their request fail.
        f.host.put("gumiho/api/v1/front/common", "{\"code\":0}");
        f.host.put("gumiho/api/v1/activity/list", "{\"code\":1}");
        f.host.put("gumiho/api/v2/gecko_package", "");
        List<String> heard = new ArrayList<>();
        ModuleListCallback callback = new ModuleListCallback() {
            @Override
            public void onSuccess(List<String> list) {
                heard.add(list.toString());
            }

            @Override
            public void onFailed(String msg) {
                heard.add("failed");
            }
        };
        // All three requests share one callback, so the wait counts answers until three have
        // arrived.
        BridgeHost.getInstance().requestCommonModules(callback);
        BridgeHost.getInstance().requestModules(callback);
        BridgeHost.getInstance().requestStartupModules(callback);
        assertTrue(f.host.idleUntil(() -> heard.size() == 3));
        assertEquals(List.of("failed", "failed", "failed"), heard);

        // Each pass serves a new list that names one activity key, then waits for that request's
        // answer alone.
        for (String key : new String[]{"a", "b"}) {
            f.host.put("gumiho/api/v1/activity/list", "{\"code\":0,\"data\":{\"scenes\":[{\"scene_id\":\"s1\",\"activities\":["
                    + "{\"activity_id\":\"1\",\"activity_key\":\"" + key + "\"}]}]}}");
            int before = heard.size();
            BridgeHost.getInstance().requestModules(callback);
            assertTrue(f.host.idleUntil(() -> heard.size() == before + 1));
        }
        // The fifth answer comes from the pass with b. It lists b and common but not a, so the
        // newer list replaced the older one instead of being added to it.
        assertEquals("[b, common]", heard.get(4));
        f.stop();
    }
}
