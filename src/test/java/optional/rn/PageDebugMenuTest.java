/*
 * Drives the debug-build path. The rn_debug.txt marker and a page folder under bundles/debugs are
 * written before the fixture starts, so the opened activity reads its script from the debugs
 * folder. The test finds the magnet view as the last child of the content frame, drags it and
 * checks that it settles at the right edge. It then taps the first menu item and checks that the
 * dialog it opens holds only Reload.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.impl.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** On a debug build (bundles/rn_debug.txt; its page in bundles/debugs) a page shows the magnet button and its menu. */
@RunWith(RobolectricTestRunner.class)
public class PageDebugMenuTest {

    /**
     * Each event is obtained with downTime 0 and the current uptime, then dispatched straight to
     * the view, so no parent can intercept it.
     */
    private static void touch(MagnetView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void magnetButtonDragsToTheEdgeAndItsMenuOpensTheDevMenu() throws Exception {
        // These files are written before the PageFixture is made, so the debug marker already
        // exists when the host initialises.
        File bundles = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundles");
        PageFixture.writeFolder(new File(bundles, "debugs/act"), PageFixture.manifest("act", "main", "1.0.0"), "main");
        new File(bundles, "rn_debug.txt").createNewFile();
        PageFixture f = new PageFixture(new JSONObject().put("bundleMode", 1));
        f.open(PageFixture.url("rnpage", "act", "act", "{}"));
        GReactNativeActivity page = f.startedPage(GReactNativeActivity.class).get();
        assertTrue(PageFixture.scripts(page.getReactInstanceManager()).get(0).endsWith("debugs/act/main.bundle"));
        ViewGroup content = page.findViewById(android.R.id.content);
        // The magnet is the last view added to the content frame, above the React root.
        MagnetView magnet = (MagnetView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(magnet.findViewById(R.id.icon) != null);

        touch(magnet, MotionEvent.ACTION_DOWN, 20, 300);
        touch(magnet, MotionEvent.ACTION_MOVE, 220, 250);
        touch(magnet, MotionEvent.ACTION_UP, 220, 250);
        PageFixture.idle();
        // After a drag ending at x 220, the view snaps to the right edge: x is content width minus
        // its own width minus 13, within one pixel.
        assertEquals(content.getWidth() - magnet.getWidth() - 13, magnet.getX(), 1);

        // Clicking item 0 of the magnet's menu opens the dev menu, which becomes the latest
        // dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog devMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of("Reload"), List.of(shadowOf(devMenu).getItems()));
        f.stop();
    }
}
