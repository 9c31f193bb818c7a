/*
 * Checks AndroidUtil's page and window navigation from the jsmod page. changePage starts another
 * GReactNativeActivity with the module names given, and pop and closeRNWindow finish the current
 * page. A floating window opened through RNService with window=1 can be hidden and shown by its
 * id. Callback answers are the JSON {code, msg, data} strings compared after each call.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.modules.RNUtilModule;

import optional.rn.RnFloatWindow;
import optional.rn.WindowRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsWindowsTest {
    private JsPage page;
    private RNUtilModule util;
    /**
     * Shared by every call in a test, so answer.invoked lists the callback answers in call order.
     */
    private final JsPage.Answer answer = new JsPage.Answer();

    @Before
    public void openPage() throws Exception {
        page = new JsPage();
        util = page.module("AndroidUtil");
    }

    @Test
    public void changePageOpensTheNextPage() {
        // The options name the next page's bundle module and its component.
        util.changePage("{\"rctModule\":\"jsmod\",\"rctModuleName\":\"Rank\"}", answer);

        Intent next = shadowOf(page.page).getNextStartedActivity();
        assertEquals(GReactNativeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jsmod", next.getStringExtra("rctModule"));
        assertEquals("Rank", next.getStringExtra("rctModuleName"));
        // changePage starts the activity without answering the callback.
        assertTrue(answer.invoked.isEmpty());
    }

    @Test
    public void popAndCloseRNWindowCloseThePage() throws Exception {
        // pop must both finish the activity and answer once; json() asserts there is exactly one
        // answer.
        util.pop("", answer);
        assertTrue(page.page.isFinishing());
        assertEquals("pop success", answer.json().get("msg"));

        // The first page is already finishing, so closeRNWindow is tested on a freshly opened
        // page.
        JsPage second = new JsPage();
        RNUtilModule secondUtil = second.module("AndroidUtil");
        JsPage.Answer closed = new JsPage.Answer();
        secondUtil.closeRNWindow("", closed);
        assertTrue(second.page.isFinishing());
        // closeRNWindow answers data true rather than a message.
        assertEquals(true, closed.json().get("data"));
    }

    @Test
    public void hideAndShowAFloatingWindowByItsId() throws Exception {
        List<String> tokens = new ArrayList<>();
        // window=1 in the link opens a floating window over the game's activity. Its token arrives
        // through onWindowCreated and is the id the hide and show calls use.
        page.host.service.appOpenMarketUrl(page.game, "snssdk" + RnTestHost.APP_ID + "://rnpage?rctModule=jsmod&rctModuleName=Main&window=1", "", new IRNPageListener() {
            public void onPageCreated() {
            }

            public void onWindowCreated(String token) {
                tokens.add(token);
            }

            public void onFailed() {
            }
        });
        // The registry finds the window by the same token, so the test can read its visibility
        // directly.
        RnFloatWindow window = (RnFloatWindow) WindowRegistry.findWindowByToken(tokens.get(0));
        assertNotNull(window);
        String id = "{\"windowId\":\"" + tokens.get(0) + "\"}";

        util.hideRNWindow(id, answer);
        assertFalse(window.isShow());
        util.showRNWindow(id, answer);
        assertTrue(window.isShow());
        // An unknown id still answers code 0 and msg "success", but with data false.
        util.hideRNWindow("{\"windowId\":\"no-such-window\"}", answer);

        // Three answers: hide, show and the unknown hide.
        assertEquals(3, answer.invoked.size());
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":true}", answer.invoked.get(0).get(0));
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":true}", answer.invoked.get(1).get(0));
        assertEquals("{\"code\":0,\"msg\":\"success\",\"data\":false}", answer.invoked.get(2).get(0));
    }
}
