/*
 * Checks share calls from JS that go to the registered IShareService, here a StubShareService that
 * records each call's arguments in calls and answers with the result set by answer.
 * AndroidUtil.share and RNShareModule.share open a panel built from title, url, image and desc,
 * with the panel id taken from the host's share config. RNShareModule.shareContent builds share
 * data from a content model; with its boolean argument true the data carries the panel id. Each
 * method reports failure in its own way: an error object, a promise rejection, or a resolved
 * object with negative codes.
 */
package com.bytedance.ttgame.module.rn.modules;

import static com.bytedance.react.framework.modules.JsPage.assertHas;
import static com.bytedance.react.framework.modules.JsPage.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bytedance.react.framework.modules.JsPage;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.entity.TTShareContentModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareContentType;
import com.bytedance.ttgame.module.share.api.entity.TTShareData;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.bytedance.ttgame.sdkstub.StubMainInternalService;
import com.bytedance.ttgame.sdkstub.StubShareService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Share from JS (AndroidUtil.share, RNShareModule.share / shareContent) through the SDK share service. */
@RunWith(RobolectricTestRunner.class)
public class BridgeShareTest {
    /**
     * The shareType and shareContentType strings become TTShareItemType and TTShareContentType
     * values, as the checks on the built model show.
     */
    private static final String CONTENT = "{\"shareContentModel\":{\"shareType\":\"douyin\",\"shareContentType\":\"H5\","
            + "\"title\":\"T\",\"webPageUrl\":\"https://g.example/p\",\"shareDouYinExtendModel\":{\"hashTag\":[\"cup\"]}},"
            + "\"shareStrategy\":\"s1\"}";
    private final StubShareService shares = new StubShareService();
    private JsPage page;
    private RNUtilModule util;
    private RNShareModule share;

    @Before
    public void setUp() throws Exception {
        RnTestHost host = new RnTestHost(new JSONObject());
        // The panel id sits in a share section of the raw SDK config, which is where the panel
        // content gets it.
        host.config.rawConfig.put("share", new JSONObject().put("panelId", "panel-9"));
        ModuleManager.INSTANCE.registerService(IShareService.class, shares);
        page = new JsPage(host);
        util = page.module("AndroidUtil");
        share = page.module("RNShareModule");
        // Every test starts from a result with errorCode 10000 and no detail or message; tests
        // that need a failure replace it.
        answer(TTShareItemType.DOUYIN, 10000, 0, null);
    }

    @After
    public void tearDown() {
        page.host.stop();
    }

    /**
     * Replaces the service's reply object, so only calls made after this see the new values.
     */
    private void answer(TTShareItemType type, int errorCode, int detail, String msg) {
        shares.result = new TTShareResult();
        shares.result.shareType = type;
        shares.result.errorCode = errorCode;
        shares.result.detailErrorCode = detail;
        shares.result.errorMsg = msg;
    }

    @Test
    public void sharePanelAndContentAnswerTheChannel() {
        String link = "{\"title\":\"T\",\"url\":\"https://g.example/p\",\"image\":\"I\",\"desc\":\"D\"}";
        assertHas(page.call(r -> util.share(link, r)).data(), "channel", "douyin");
        // The panel content is the third argument of the first recorded call.
        TTPanelContent panel = (TTPanelContent) shares.calls.get(0)[2];
        assertEquals(List.of("panel-9", "T", "https://g.example/p", "I", "D"), List.of(panel.panelId,
                panel.shareContent.title, panel.shareContent.linkUrl, panel.shareContent.thumbnailUrl, panel.shareContent.text));
        assertHas(page.call(r -> share.share(map(link), r)).data(), "channel", "douyin");

        assertHas(page.call(r -> share.shareContent(map(CONTENT), false, r)).data(), "channel", "douyin", "code", 0);
        // Index 2 is the shareContent call, the third call in this test; its second argument holds
        // the share data.
        TTShareData data = (TTShareData) shares.calls.get(2)[1];
        TTShareContentModel model = data.shareContentModel;
        assertEquals(List.of(TTShareItemType.DOUYIN, TTShareContentType.H5, "T", "https://g.example/p", List.of("cup"), "s1"),
                List.of(model.shareType, model.contentType, model.title, model.webPageUrl, model.douYinExtendModel.hashTag, data.shareStrategy));
        // With false as the boolean argument no panel id is put in the data.
        assertNull(data.panelId);
    }

    @Test
    public void thePanelOpensWhileTheSdkConfigIsNotYetThere() {
        ((StubMainInternalService) ModuleManager.INSTANCE.getService(IMainInternalService.class)).sdkConfig = null;
        assertHas(page.call(r -> util.share("{\"title\":\"T\"}", r)).data(), "channel", "douyin");
        assertNull(((TTPanelContent) shares.calls.get(0)[2]).panelId);
    }

    @Test
    public void failedSharesAnswerTheErrorCodes() {
        answer(TTShareItemType.WECHAT, 10002, 7, "cancel");
        // AndroidUtil joins the message and the error code into msg, cancel then 10002, under code
        // -1.
        assertHas(page.call(r -> util.share("{\"title\":\"T\"}", r)).json(), "code", -1.0, "msg", "cancel10002");
        // RNShareModule.share only rejects with a fixed message and drops the service's codes.
        assertEquals(List.of("-1:share fail"), page.call(r -> share.share(map("{\"title\":\"T\"}"), r)).rejected);
        // shareContent resolves even on failure, giving the error code negated as -10002 together
        // with the detail code and message.
        assertHas(page.call(r -> share.shareContent(map(CONTENT), true, r)).data(),
                "channel", "wechat", "code", -10002, "detailErrorCode", 7, "errorMsg", "cancel");
        assertEquals("panel-9", ((TTShareData) shares.calls.get(2)[1]).panelId);

        // When the service gives no result at all, shareContent answers -10003 with detail -9999.
        shares.result = null;
        assertHas(page.call(r -> share.shareContent(map(CONTENT), false, r)).data(), "code", -10003, "detailErrorCode", -9999);
    }

    @Test
    public void badShareContentIsRejectedBeforeTheService() {
        assertEquals(List.of("-2:content is null"),
                page.call(r -> share.shareContent(map("{\"shareStrategy\":\"s1\"}"), false, r)).rejected);
        String unknown = "{\"shareContentModel\":{\"shareType\":\"fax\"}}";
        assertEquals(List.of("-2:shareType invalid"), page.call(r -> share.shareContent(map(unknown), false, r)).rejected);
        // The empty calls list proves that both rejected requests stopped before the service was
        // called.
        assertEquals(0, shares.calls.size());
        // With the boolean argument true the same unknown type is not rejected and resolves with
        // code 0.
        assertHas(page.call(r -> share.shareContent(map(unknown), true, r)).data(), "code", 0);
    }
}
