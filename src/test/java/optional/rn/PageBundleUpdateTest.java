/*
 * Checks that bundles served by the test host end up under the bundles root and that a page then
 * opens from there. Setup writes a one-module act folder into the host's served gecko/act
 * directory. One test serves the gumiho package list naming that channel. The other first opens
 * the page while the local folder lacks main.bundle. Both end in the shared assertion, which opens
 * the page and checks that the started activity read exactly the bundle under the bundles root.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.facebook.react.ReactRootView;
import com.bytedance.ttgame.module.rn.impl.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The gumiho bundle lists bring the channels' bundles under the bundles root, and a missing one is fetched again. */
@RunWith(RobolectricTestRunner.class)
public class PageBundleUpdateTest {
    /**
     * The module folder and module name are both act, with empty params, opened through the rnpage
     * host.
     */
    private static final String URL = PageFixture.url("rnpage", "act", "act", "{}");
    private PageFixture f;
    private File channel;

    @Before
    public void setUp() throws Exception {
        // The fixture starts the host and a game activity under bundle mode 1; tearDown stops
        // them.
        f = new PageFixture(new JSONObject().put("bundleMode", 1));
        channel = PageFixture.writeFolder(new File(f.host.serverDir, "gecko/act"), PageFixture.manifest("act", "main", "1.0.0"), "main");
    }

    @After
    public void tearDown() {
        f.stop();
    }

    /** The page opened: the router started it, and it read the bundle from the bundles root. */
    private void assertPageShowsTheDownloadedBundle() {
        assertTrue(f.open(URL).startsWith("window:"));
        ReactRootView root = f.startedPage(GReactNativeActivity.class).get().findViewById(R.id.rrv_root);
        File bundle = new File(RnFeatureFlags.getBundleDir(), RnTestHost.APP_ID + "/act/main.bundle");
        // Exactly one script means no common bundle was read first, and its path shows the
        // downloaded copy was used rather than the server's folder.
        assertEquals(List.of(bundle.getPath()), PageFixture.scripts(root.getReactInstanceManager()));
    }

    @Test
    public void startupListBringsTheChannelsAndTheirPagesOpen() throws Exception {
        f.host.put("gumiho/api/v2/gecko_package", "{\"code\":0,\"data\":{\"mode\":\"0\",\"packages\":"
                + "[{\"gecko_channel_name\":\"act\",\"preload\":0,\"package_type\":0}]}}");
        // Waits until the channel is recorded; without this the open would race the download.
        assertTrue(f.host.idleUntil(() -> RnFeatureFlags.containsBundle("act")));
        assertPageShowsTheDownloadedBundle();
    }

    @Test
    public void missingBundleIsFetchedAgainAndThenOpens() throws Exception {
        // bundle.json names main but only other.bundle is written, so the first open fails and
        // triggers the refetch that idleUntil then waits for.
        File bundle = new File(f.bundleFolder("act", PageFixture.manifest("act", "main", "1.0.0"), "other"), "main.bundle");
        assertEquals("failed", f.open(URL));
        assertEquals("-1001", f.lastEvent("rn_open_error").getString("code"));
        assertTrue(f.host.idleUntil(bundle::exists));
        assertPageShowsTheDownloadedBundle();
    }
}
