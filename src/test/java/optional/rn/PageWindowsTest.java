/*
 * Opens a float window and then a dialog for the same act page, and checks how the service
 * addresses them. Hiding with an empty token hides only the dialog, the one opened last.
 * popAllWindow then empties the open list and removes the dialog's fragment from the game.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The window registry as the game uses it: an empty token addresses the topmost window, and popAllWindow closes a dialog too. */
@RunWith(RobolectricTestRunner.class)
public class PageWindowsTest {

    @Test
    public void anEmptyTokenIsTheTopmostWindowAndPopAllClosesADialog() throws Exception {
        PageFixture f = new PageFixture(new JSONObject().put("bundleMode", 1));
        f.bundleFolder("act", PageFixture.manifest("act", "main", "1.0.0"), "main");
        // substring(7) cuts off the window: prefix, which is seven characters long.
        String floatToken = f.open(PageFixture.url("window", "act", "act", "{\"type\":\"3\"}")).substring(7);
        String dialogToken = f.open(PageFixture.url("rndialog", "act", "act", "{\"type\":\"2\"}")).substring(7);
        List<Boolean> results = new ArrayList<>();
        // The empty token picks the topmost window, which is the dialog opened second.
        f.host.service.hideRNWindow(f.game, "", results::add);
        PageFixture.idle();
        assertEquals(List.of(true), results);
        assertFalse(WindowRegistry.findWindowByToken(dialogToken).isShow());
        assertTrue(WindowRegistry.findWindowByToken(floatToken).isShow());

        f.host.service.popAllWindow(f.game);
        PageFixture.idle();
        assertTrue(f.host.service.getOpenWindowList().isEmpty());
        assertTrue(f.game.getSupportFragmentManager().getFragments().isEmpty());
        f.stop();
    }
}
