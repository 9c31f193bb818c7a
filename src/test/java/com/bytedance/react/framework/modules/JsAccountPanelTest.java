/*
 * Robolectric tests that both JS utility modules, "AndroidUtil" and "RNUtilsModule", open the
 * account panel through the IAccountPanelService registered in ModuleManager, and answer with
 * failure when none is registered. Each test registers its own service, because the registry is
 * shared between tests.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.account.StubAccountPanelService;
import com.bytedance.ttgame.module.account.api.IAccountPanelService;
import com.bytedance.ttgame.module.rn.modules.RNUtilModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilsModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JsAccountPanelTest {
    private JsPage page;
    private RNUtilModule util;
    private RNUtilsModule utils;
    /**
     * One Answer collects the replies of both modules: AndroidUtil's callback JSON and
     * RNUtilsModule's promise results.
     */
    private final JsPage.Answer answer = new JsPage.Answer();

    @Before
    public void openPage() throws Exception {
        page = new JsPage();
        util = page.module("AndroidUtil");
        utils = page.module("RNUtilsModule");
    }

    @Test
    public void bothModulesOpenTheHostsPanelOnThePage() throws Exception {
        StubAccountPanelService panel = new StubAccountPanelService(1, "uid");
        ModuleManager.INSTANCE.registerService(IAccountPanelService.class, panel);

        util.openAccountManagementPanel("", answer);
        // json() gives numbers back as Double, so the code is compared with 0.0.
        assertEquals(0.0, answer.json().get("code"));
        // The stub records the activity it was opened on, which has to be the test page's own
        // activity.
        assertSame(page.page, panel.openedOn);
        utils.openAccountManagementPanel(answer);
        assertEquals(Collections.singletonList(true), answer.resolved);
    }

    @Test
    public void withoutTheHostsPanelBothAnswerFailure() throws Exception {
        ModuleManager.INSTANCE.registerService(IAccountPanelService.class, null);

        util.openAccountManagementPanel("", answer);
        // AndroidUtil reports failure as code -1 in its callback JSON, while RNUtilsModule
        // resolves its promise with false rather than rejecting it.
        assertEquals(-1.0, answer.json().get("code"));
        utils.openAccountManagementPanel(answer);
        assertEquals(Collections.singletonList(false), answer.resolved);
    }
}
