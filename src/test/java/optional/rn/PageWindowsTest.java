package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.bytedance.ttgame.module.rn.api.model.RNWindow;
import com.facebook.react.ReactRootView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The window registry as the game uses it: windows listed, addressed by token ("" = the topmost), closed all together. */
@RunWith(RobolectricTestRunner.class)
public class PageWindowsTest {

    @Test
    public void windowsAreListedAddressedByTokenAndClosedTogether() throws Exception {
        PageFixture f = new PageFixture(new JSONObject().put("bundleMode", 1));
        f.bundleFolder("act", PageFixture.manifest("act", "main", "1.0.0"), "main");
        String floatToken = f.open(PageFixture.url("window", "act", "act", "{\"type\":\"3\"}")).substring(7);
        String dialogUrl = PageFixture.url("rndialog", "act", "act", "{\"type\":\"2\"}");
        String dialogToken = f.open(f.game, dialogUrl, "g7", null).substring(7);
        List<RNWindow> list = f.host.service.getOpenWindowList();
        assertEquals(2, list.size());
        RNWindow dialog = list.get(1);
        assertEquals(List.of(dialogToken, "g7", 2, true, dialogUrl),
                List.of(dialog.windowId, dialog.inGameId, dialog.type, dialog.isShowing, dialog.url));

        ReactRootView floatRoot = (ReactRootView) ((ViewGroup) f.game.findViewById(android.R.id.content)).getChildAt(0);
        f.host.service.sendEventToRN(f.game, "evt", "{\"a\":1}", floatToken);
        assertTrue(PageFixture.events(floatRoot.getReactInstanceManager().getCurrentReactContext()).contains("evt={\"a\":1}"));
        List<Boolean> results = new ArrayList<>();
        f.host.service.hideRNWindow(f.game, "", results::add);
        f.host.service.closeRNWindow(f.game, "nope", results::add);
        PageFixture.idle();
        assertEquals(List.of(true, false), results);
        assertFalse(WindowRegistry.findWindowByToken(dialogToken).isShow());
        assertTrue(WindowRegistry.findWindowByToken(floatToken).isShow());

        f.host.service.popAllWindow(f.game);
        PageFixture.idle();
        assertTrue(f.host.service.getOpenWindowList().isEmpty());
        assertEquals(null, floatRoot.getParent());
        assertTrue(f.game.getSupportFragmentManager().getFragments().isEmpty());
        f.stop();
    }
}
