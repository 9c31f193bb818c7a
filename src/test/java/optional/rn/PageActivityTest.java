/*
 * Checks a page opened as an activity. PageFixture serves a bundle folder act with one bundle,
 * main. The open call through the service answers a window token, and the started intent is built
 * into the page. The test then follows the page's React root view and instance manager through
 * pause, resume, back press and destroy.
 */
package optional.rn;

import static optional.rn.PageFixture.events;
import static optional.rn.PageFixture.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.Map;

/** A page as an activity, from RNService.appOpenMarketUrl to the shown page and back. */
@RunWith(RobolectricTestRunner.class)
public class PageActivityTest {
    private PageFixture f;
    private File folder;

    @Before
    public void setUp() throws Exception {
        f = new PageFixture(new JSONObject().put("bundleMode", 1));
        // The folder holds the manifest and main.bundle, whose path must be the only script the
        // page loads.
        folder = f.bundleFolder("act", PageFixture.manifest("act", "main", "1.0.0"), "main");
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void pageOpensShowsAndCloses() {
        String url = PageFixture.url("rnpage", "act", "act", "{\"type\":\"1\"}");
        // ShowClose set to true makes the close icon visible, as checked below.
        String answer = f.open(f.game, url, "", Map.of("ShowClose", true));
        ActivityController<GReactNativeActivity> page = f.startedPage(GReactNativeActivity.class);
        GReactNativeActivity activity = page.get();
        // The open call answers window: followed by the token of the activity that was started.
        assertEquals("window:" + activity.getWindowToken(), answer);

        ReactRootView root = activity.findViewById(R.id.rrv_root);
        ReactInstanceManager manager = root.getReactInstanceManager();
        assertEquals("act", root.getJSModuleName());
        assertEquals("act", root.getAppProperties().getString("moduleName"));
        // The type from the URL's JSON params arrives as an app property of the root view.
        assertEquals("1", root.getAppProperties().getString("type"));
        assertEquals(List.of(new File(folder, "main.bundle").getPath()), scripts(manager));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rn_close_iv).getVisibility());
        assertEquals(activity.getWindowToken(), f.host.service.getOpenWindowList().get(0).windowId);

        page.pause();
        // Pausing the activity moves the React instance to BEFORE_RESUME, and resuming brings it
        // back to RESUMED.
        assertEquals(LifecycleState.BEFORE_RESUME, manager.getLifecycleState());
        page.resume();
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        // A back press finishes the page; by then the JS side has received a window pause event
        // and hardwareBackPress.
        activity.onBackPressed();
        List<String> events = events(manager.getCurrentReactContext());
        assertTrue(events.containsAll(List.of("WINDOW_STATE_EVENT=PAUSE", "hardwareBackPress=null")));
        assertTrue(activity.isFinishing());

        // Destroying the activity removes its window from the service's list and leaves the
        // manager without a React context.
        page.pause().stop().destroy();
        assertTrue(f.host.service.getOpenWindowList().isEmpty());
        assertEquals(null, manager.getCurrentReactContext());
    }

    @Test
    public void sensorPortraitPageOpensInThePortraitActivity() {
        // A sensorPortrait orientation in the params must lead to the portrait activity class
        // being started.
        f.open(PageFixture.url("rnpage", "act", "act", "{\"screenOrientation\":\"sensorPortrait\"}"));
        f.startedPage(GReactNativeActivityPortrait.class);
    }
}
