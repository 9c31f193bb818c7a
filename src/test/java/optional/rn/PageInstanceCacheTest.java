/*
 * Runs in landscape under bundle mode 2 and checks that a channel listed with preload 1 gets a
 * React instance made before any page opens. After the package list is served and the bundle
 * arrives, the first page's root reports isPreload and has read one script. After that page is
 * destroyed, the next open must again get a preloaded instance.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** Bundle modes 1 and 2: InstanceCache gives a page an instance made before it opens (a landscape game). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PageInstanceCacheTest {

    /**
     * Opens the act page and builds the activity the router started.
     */
    private static ActivityController<GReactNativeActivity> open(PageFixture f) {
        assertTrue(f.open(PageFixture.url("rnpage", "act", "act", "{}")).startsWith("window:"));
        return f.startedPage(GReactNativeActivity.class);
    }

    private static ReactRootView root(ActivityController<GReactNativeActivity> page) {
        return page.get().findViewById(R.id.rrv_root);
    }

    @Test
    public void preloadChannelServesTheFirstPageAndAClosedPageIsPreloadedAgain() throws Exception {
        PageFixture f = new PageFixture(new JSONObject().put("bundleMode", 2));
        PageFixture.writeFolder(new File(f.host.serverDir, "gecko/act"), PageFixture.manifest("act", "main", "1.0.0"), "main");
        f.host.put("gumiho/api/v2/gecko_package", "{\"code\":0,\"data\":{\"mode\":\"0\",\"packages\":"
                + "[{\"gecko_channel_name\":\"act\",\"preload\":1,\"package_type\":0}]}}");
        // Waits for the channel's bundle, and the extra idle runs any main-looper tasks left over
        // from the download before the first open.
        assertTrue(f.host.idleUntil(() -> RnFeatureFlags.containsBundle("act")));
        PageFixture.idle();

        ActivityController<GReactNativeActivity> first = open(f);
        assertTrue(root(first).getAppProperties().getBoolean("isPreload"));
        // Exactly one script was read: the page's own bundle.
        assertEquals(1, PageFixture.scripts(root(first).getReactInstanceManager()).size());
        // Destroying the first page lets the next open get a fresh preloaded instance.
        first.pause().stop().destroy();
        ActivityController<GReactNativeActivity> second = open(f);
        assertTrue(root(second).getAppProperties().getBoolean("isPreload"));
        f.stop();
    }
}
