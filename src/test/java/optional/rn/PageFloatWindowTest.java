/*
 * Opens a window URL with type 3 under bundle mode 1 and checks that it becomes an RnFloatWindow
 * whose React root sits directly in the game activity's content frame. Pausing and resuming the
 * game must move the React instance's lifecycle and send window state events to JS. Destroying the
 * game must unregister the window. Back goes first to the open window, which detaches its root and
 * leaves the game running; a second back, with no window left, finishes the game.
 */
package optional.rn;

import static optional.rn.PageFixture.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A page as a floating window over the game's activity, following that activity's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class PageFloatWindowTest {
    private PageFixture f;
    private RnFloatWindow window;
    private ReactRootView root;
    private ReactContext context;

    @Before
    public void setUp() throws Exception {
        f = new PageFixture(new JSONObject().put("bundleMode", 1));
        f.bundleFolder("float", PageFixture.manifest("float", "main", "1.0.0"), "main");
        // Cuts off the window: prefix so the window can be looked up by its token.
        String token = f.open(PageFixture.url("window", "float", "float", "{\"type\":\"3\"}")).substring("window:".length());
        window = (RnFloatWindow) WindowRegistry.findWindowByToken(token);
        // The float window's root is child 0 of the game's content frame.
        root = (ReactRootView) ((ViewGroup) f.game.findViewById(android.R.id.content)).getChildAt(0);
        context = root.getReactInstanceManager().getCurrentReactContext();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void windowShowsOverTheGameFollowsItsLifecycleAndClosesWithIt() {
        ReactInstanceManager manager = root.getReactInstanceManager();
        assertEquals("float", root.getJSModuleName());
        assertTrue(window.isShow());
        f.gameController.pause();
        // Pausing the game drops the instance to BEFORE_RESUME, and resuming brings it back to
        // RESUMED.
        assertEquals(LifecycleState.BEFORE_RESUME, manager.getLifecycleState());
        f.gameController.resume();
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        // The list holds exactly these two events, so nothing else was emitted to JS since the
        // page started.
        assertEquals(List.of("WINDOW_STATE_EVENT=PAUSE", "WINDOW_STATE_EVENT=RESUME"), events(context));

        // Destroying the game activity removes the window from the registry; idle runs the tasks
        // the destroy posts.
        f.gameController.pause().stop().destroy();
        PageFixture.idle();
        assertEquals(null, WindowRegistry.findWindowByToken(window.getWindowToken()));
    }

    /** The back key as the system hands it to the game activity's window callback: down, then up. */
    private void pressBack() {
        // Sending keys through the window callback reaches the activity's own key handling, as the
        // system's dispatch would.
        Window.Callback callback = f.game.getWindow().getCallback();
        callback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        callback.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesTheWindowNotTheGameAndWithNoWindowReachesTheGame() {
        pressBack();
        assertTrue(events(context).contains("hardwareBackPress=null"));
        // The root is detached and the open list is empty, yet the game keeps running.
        assertEquals(null, root.getParent());
        assertTrue(f.host.service.getOpenWindowList().isEmpty());
        assertFalse(f.game.isFinishing());

        // With no window left, back reaches the game, whose default back handling finishes it.
        pressBack();
        assertTrue(f.game.isFinishing());
    }
}
