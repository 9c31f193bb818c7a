/*
 * Checks the information bridges JS reads from the SDK. Each value is asked for twice: from
 * AndroidUtil, which answers a JSON object with code and data, and from RNUtilsModule or
 * RNEnvironmentModule, which resolve or reject a promise. setUp registers secure and account-panel
 * services and fills the host's config and game config. Tests then change those values between
 * calls to show that the answers follow them.
 */
package com.bytedance.ttgame.module.rn.modules;

import static com.bytedance.react.framework.modules.JsPage.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bytedance.react.framework.modules.JsPage;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.module.account.StubAccountPanelService;
import com.bytedance.ttgame.module.account.api.IAccountPanelService;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.sdkstub.StubSecureService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import g.wrapper_applog.AppLogWrapper;
import g.wrapper_device_register.DeviceRegisterWrapper;

/** AES, user and login, common params, role and server, environment, toast. */
@RunWith(RobolectricTestRunner.class)
public class BridgeInfoTest {
    private JsPage page;
    private RnTestHost host;
    private RNUtilModule util;
    private RNUtilsModule utils;
    private RNEnvironmentModule env;

    @Before
    public void setUp() throws Exception {
        host = new RnTestHost(new JSONObject());
        StubSecureService secure = new StubSecureService();
        // This emulator flag and brand are what isEmulator and getConstants report later.
        secure.emulator = true;
        secure.brand = "mumu";
        ModuleManager.INSTANCE.registerService(ISecureService.class, secure);
        // getEnv and getSecretUid below answer the 2 and secret-9 given here.
        ModuleManager.INSTANCE.registerService(IAccountPanelService.class, new StubAccountPanelService(2, "secret-9"));
        host.config.channelOp = "bsdkintl";
        host.gameConfig.accessToken = "tok-1";
        host.gameConfig.uniqueId = "open-1";
        page = new JsPage(host);
        util = page.module("AndroidUtil");
        utils = page.module("RNUtilsModule");
        env = page.module("RNEnvironmentModule");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aesRoundTripGivesBackTheInput() {
        // AndroidUtil takes and gives its data inside JSON objects under need_encrypt_data and
        // encrypt_data. The é checks that the round trip keeps non-ASCII text.
        Object sealed = page.call(r -> util.aesEncrypt("{\"need_encrypt_data\":\"héllo 1\"}", r)).data().get("encrypt_data");
        assertNotEquals("héllo 1", sealed);
        assertHas(page.call(r -> util.aesDecrypt("{\"need_decrypt_data\":\"" + sealed + "\"}", r)).data(), "decrypt_data", "héllo 1");
        // RNUtilsModule takes and resolves plain strings instead.
        String sealed2 = (String) page.call(r -> utils.aesEncrypt("x y", r)).value;
        assertEquals("x y", page.call(r -> utils.aesDecrypt(sealed2, r)).value);

        // Text that does not decrypt is rejected with -1 and decode fail.
        assertEquals(List.of("-1:decode fail"), page.call(r -> utils.aesDecrypt("not sealed", r)).rejected);
    }

    @Test
    public void userInfoAndLoginComeFromTheSdk() {
        // Key and value pairs expected from both user info answers, taken from the access token,
        // unique id and channel set in setUp.
        Object[] user = {"access_token", "tok-1", "sdk_open_id", "open-1", "channel", "bsdkintl"};
        assertHas(page.call(r -> util.getUserInfo("", r)).data(), user);
        assertHas(page.call(env::getUserInfo).data(), user);
        assertHas(page.call(r -> util.isLogin("", r)).data(), "is_login", true);
        // Clearing uniqueId is enough to turn is_login to false.
        host.gameConfig.uniqueId = "";
        assertHas(page.call(env::isLogin).data(), "is_login", false);
    }

    @Test
    public void commonParamsAddTheSdkValuesToTheDeviceParams() {
        // The device params come from static fields of the device register and app log wrappers;
        // the SDK values are added to them.
        DeviceRegisterWrapper.commonParams.put("aid", "1234");
        AppLogWrapper.did = "did-7";
        host.gameConfig.sdkVersion = "5.1";
        host.gameConfig.globalSdkVersion = "5.1-g";
        String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        // The two calls differ both in module and in the flavor flag. Their answers differ in
        // sdk_app_id and in whether sdkVersion or globalSdkVersion is sent as sdk_version.
        FlavorUtilKt.cnFlavor = true;
        assertHas(page.call(r -> util.getCommonParams("", r)).data(), "aid", "1234", "did", "did-7", "access_token", "tok-1",
                "sdk_language", language, "sdk_app_id", "1781", "sdk_version", "5.1");
        FlavorUtilKt.cnFlavor = false;
        assertHas(page.call(env::getCommonParams).data(), "aid", "1234", "did", "did-7", "sdk_app_id", "1782", "sdk_version", "5.1-g");
    }

    @Test
    public void roleAndServerAreTheOnesTheGameReported() {
        // Role and server are reported through the service, as the game does, before either module
        // is asked.
        host.service.updateGameConfig(page.game, new GmUploadInfo("r1", "s1", "Hero"));
        Object[] role = {"server_id", "s1", "role_id", "r1", "role_name", "Hero"};
        assertHas(page.call(r -> util.getGameRoleAndServer("", r)).data(), role);
        assertHas(page.call(env::getGameRoleAndServer).data(), role);
    }

    @Test
    public void environmentComesFromTheSdkServices() {
        // AndroidUtil's answer uses the key hostLoaction and gives numbers as doubles, while
        // RNEnvironmentModule uses hostLocation and ints.
        assertHas(page.call(r -> util.getEnv("", r)).data(), "env", "prod", "hostLoaction", 2.0, "serverRegion", 2.0);
        assertHas(page.call(env::getEnv).data(), "env", "prod", "hostLocation", 2, "serverRegion", 2);
        assertHas(page.call(r -> util.getSecretUid("", r)).data(), "secretUid", "secret-9");
        assertHas(page.call(env::getSecretUid).data(), "secretUid", "secret-9");
        assertEquals(true, page.call(r -> util.isEmulator("", r)).json().get("data"));
        assertHas(page.call(env::isEmulator).data(), "isEmulator", true, "brand", "mumu");
        // getConstants gives isEmulator as the number 1, not as true.
        assertEquals(Map.of("isEmulator", 1, "emulatorBrand", "mumu"), env.getConstants());
        assertEquals(Map.of(), page.call(env::showDebugOption).data());

        // A secure service whose check always fails with 3 and no check. AndroidUtil answers code
        // -1 with that message, while RNEnvironmentModule rejects with the service's own code 3.
        ModuleManager.INSTANCE.registerService(ISecureService.class, callback -> callback.OnFailed(3, "no check"));
        assertHas(page.call(r -> util.isEmulator("", r)).json(), "code", -1.0, "msg", "no check");
        assertEquals(List.of("3:no check"), page.call(env::isEmulator).rejected);
    }

    @Test
    public void toastShowsTheText() {
        assertHas(page.call(r -> util.toast("hi there", r)).json(), "code", 0.0, "msg", "toast success");
        assertEquals("hi there", ShadowToast.getTextOfLatestToast());
        assertEquals(true, page.call(r -> utils.toast("again", r)).value);
        assertEquals("again", ShadowToast.getTextOfLatestToast());

        // An empty text is refused by both modules with request is empty: as an error object in
        // AndroidUtil and as a rejection in RNUtilsModule.
        assertHas(page.call(r -> util.toast("", r)).json(), "code", -1.0, "msg", "request is empty");
        assertEquals(List.of("-1:request is empty"), page.call(r -> utils.toast("", r)).rejected);
    }
}
