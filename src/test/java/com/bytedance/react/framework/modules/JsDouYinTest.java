/*
 * Robolectric tests for the Douyin auth code bridge through two modules: RNDouYinModule, which
 * takes map params and answers through a promise, and AndroidUtil, which takes JSON string params
 * and answers through a callback. A stub IDouYinAuthService is registered in ModuleManager before
 * each test. The tests cover success, the default client key, the required scope, and failure from
 * the host or from a missing service.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.module.douyin.StubDouYinAuthService;
import com.bytedance.ttgame.module.douyin.api.IDouYinAuthService;
import com.bytedance.ttgame.module.rn.modules.RNDouYinModule;
import com.bytedance.ttgame.module.rn.modules.RNUtilModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JsDouYinTest {
    /**
     * The stub answers with this code and keeps the last params it received, which the tests read.
     */
    private final StubDouYinAuthService douyin = new StubDouYinAuthService("dy_code_42");
    private final JsPage.Answer answer = new JsPage.Answer();
    private RNDouYinModule module;
    private RNUtilModule util;

    @Before
    public void openPage() throws Exception {
        JsPage page = new JsPage();
        // Registered before each test, replacing whatever an earlier test left in the shared
        // registry.
        ModuleManager.INSTANCE.registerService(IDouYinAuthService.class, douyin);
        module = page.module("RNDouYinModule");
        util = page.module("AndroidUtil");
    }

    @Test
    public void theAuthCodeComesBackThroughBothModules() throws Exception {
        module.getDouYinAuthCode(JsPage.map("{\"clientKey\":\"ck1\",\"scope\":\"user_info\",\"state\":\"s1\"}"), answer);
        assertEquals(Collections.singletonList("dy_code_42"), answer.resolved);
        assertEquals("user_info", douyin.lastParams.get("scope"));

        JsPage.Answer callback = new JsPage.Answer();
        util.getDouYinAuthCode("{\"clientKey\":\"ck1\",\"scope\":\"user_info\"}", callback);
        // AndroidUtil puts the code under "data" in its callback JSON instead of resolving a
        // promise.
        assertEquals("dy_code_42", callback.json().get("data"));
    }

    @Test
    public void withoutAClientKeyTheGamesPlatformKeyIsUsedAndAScopeIsNeeded() {
        module.getDouYinAuthCode(JsPage.map("{\"scope\":\"user_info\"}"), answer);
        // With no clientKey in the params, the module fills in "aw_platform_key" before calling
        // the service.
        assertEquals("aw_platform_key", douyin.lastParams.get("clientKey"));
        assertEquals(Collections.singletonList("dy_code_42"), answer.resolved);

        module.getDouYinAuthCode(JsPage.map("{\"clientKey\":\"ck1\"}"), answer);
        // Rejections are recorded as code, colon, message; a missing scope is rejected with code
        // -1.
        assertEquals(Collections.singletonList("-1:scope is emoty"), answer.rejected);
    }

    @Test
    public void theHostsFailureOrNoDouyinServiceIsAnswered() throws Exception {
        // A lambda service that fails every call with code 4 and "user cancelled".
        ModuleManager.INSTANCE.registerService(IDouYinAuthService.class, (activity, params, callback) -> callback.onFailed(4, "user cancelled"));
        module.getDouYinAuthCode(JsPage.map("{\"scope\":\"user_info\"}"), answer);
        util.getDouYinAuthCode("{\"scope\":\"user_info\"}", answer);
        ModuleManager.INSTANCE.registerService(IDouYinAuthService.class, null);
        module.getDouYinAuthCode(JsPage.map("{\"scope\":\"user_info\"}"), answer);
        util.getDouYinAuthCode("{\"scope\":\"user_info\"}", answer);

        // Only the two promise calls land in rejected. AndroidUtil's two failures go to the
        // callback JSON, which is read below by index.
        assertEquals(Arrays.asList("4:user cancelled", "-1:not support"), answer.rejected);
        assertEquals("user cancelled", answer.json(0).get("msg"));
        assertEquals("not support", answer.json(1).get("msg"));
    }
}
