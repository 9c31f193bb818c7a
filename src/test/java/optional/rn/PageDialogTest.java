/*
 * Opens a page as a dialog under bundle mode 3, with scripts from the app's assets: the common
 * base.bundle first, then the page's main.bundle. openFrom opens the rndialog URL from a given
 * activity and looks the window up by its token. It then checks the dialog's React root, its
 * module name, the split-bundle flag, the two scripts in order and the bundle-changed event, and
 * leaves root and context in fields for the tests. One test drives show, hide and close on a
 * FragmentActivity. The other closes the dialog with back on a plain Activity and reopens it to
 * find a preloaded instance.
 */
package optional.rn;

import static optional.rn.PageFixture.events;
import static optional.rn.PageFixture.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A page as a dialog, from a bundle in the app's assets (bundle mode 3: common bundle, then the page's); mode 3 preloads the common bundle's instance. */
@RunWith(RobolectricTestRunner.class)
public class PageDialogTest {
    /**
     * Both tests open this dialog URL, with params type 2.
     */
    private static final String URL = PageFixture.url("rndialog", "pagedialog", "pagedialog", "{\"type\":\"2\"}");
    private PageFixture f;
    /**
     * Collects the callback results of show, hide and close in call order.
     */
    private final List<Boolean> results = new ArrayList<>();
    private ReactContext context;
    private ReactRootView root;

    @Before
    public void setUp() throws Exception {
        f = new PageFixture(new JSONObject().put("bundleMode", 3));
    }

    @After
    public void tearDown() {
        f.stop();
    }

    /** Opens the dialog page from this activity; checks the shown page and returns the window. */
    private RnWindow openFrom(Activity activity, Class<?> kind, Map<String, ?> customParams) {
        // Any answer other than window:<token> is shorter than the prefix, so substring throws and
        // the test fails here.
        String token = f.open(activity, URL, "", customParams).substring("window:".length());
        RnWindow window = WindowRegistry.findWindowByToken(token);
        assertEquals(kind, window.getClass());
        // The React root is the first child of the dialog's content frame.
        root = (ReactRootView) ((ViewGroup) dialog(window).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("pagedialog", root.getJSModuleName());
        assertTrue(root.getAppProperties().getBoolean("isSplitBundle"));
        ReactInstanceManager manager = root.getReactInstanceManager();
        assertEquals(List.of("assets://react/pagedialog/base.bundle", "assets://react/pagedialog/main.bundle"), scripts(manager));
        context = manager.getCurrentReactContext();
        // The context's emitted events must include the bundle-changed event that names the page's
        // main bundle.
        assertTrue(events(context).contains("sm-bundle-changed=react/pagedialog/main.bundle"));
        return window;
    }

    /**
     * The window kind follows the activity: a support DialogFragment on a FragmentActivity, a
     * platform DialogFragment otherwise. getDialog returns null once the window is closed.
     */
    private static Dialog dialog(RnWindow window) {
        return window instanceof RnSupportDialogFragment ? ((RnSupportDialogFragment) window).getDialog()
                : ((RnDialogFragment) window).getDialog();
    }

    @Test
    public void hiddenDialogOnAFragmentActivityShowsHidesAndCloses() {
        // RN_NEED_HIDE set to true opens the dialog hidden, as the next assertion checks.
        RnWindow window = openFrom(f.game, RnSupportDialogFragment.class, Map.of("RN_NEED_HIDE", true));
        String token = window.getWindowToken();
        assertFalse(window.isShow());
        f.host.service.showRNWindow(f.game, token, results::add);
        PageFixture.idle();
        assertTrue(window.isShow());
        f.host.service.hideRNWindow(f.game, token, results::add);
        PageFixture.idle();
        assertFalse(window.isShow());
        f.host.service.closeRNWindow(f.game, token, results::add);
        PageFixture.idle();
        // Each of the three calls reported true, and the window is gone from the open list with
        // its dialog released.
        assertEquals(List.of(true, true, true), results);
        assertTrue(f.host.service.getOpenWindowList().isEmpty());
        assertEquals(null, dialog(window));
    }

    @Test
    public void dialogOnAPlainActivityClosesOnBackLeavingAPreloadedCommonInstance() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        RnWindow window = openFrom(plain, RnDialogFragment.class, null);
        assertTrue(window.isShow());
        // Back on the dialog is sent to the page's JS as hardwareBackPress and closes the window.
        dialog(window).onBackPressed();
        PageFixture.idle();
        assertTrue(events(context).contains("hardwareBackPress=null"));
        assertTrue(f.host.service.getOpenWindowList().isEmpty());
        openFrom(plain, RnDialogFragment.class, null);
        // The second open gets an instance that is already preloaded, so isPreload is true.
        assertTrue(root.getAppProperties().getBoolean("isPreload"));
    }
}
