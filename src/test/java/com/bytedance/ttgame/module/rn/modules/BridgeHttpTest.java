/*
 * Checks that JS HTTP calls through AndroidUtil.getRequest and RNHttpRequestModule.sendRequest
 * reach the host's server with the right method, query, headers and body, and that the response
 * body comes back unchanged. Each test builds a page whose server answers api/echo with BODY and
 * calls a module method through page.call. It then inspects the newest request the server recorded
 * for that path.
 */
package com.bytedance.ttgame.module.rn.modules;

import static com.bytedance.react.framework.modules.JsPage.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.react.framework.modules.JsPage;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.bytedance.ttgame.sdkstub.GumihoServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** HTTP requests from JS (AndroidUtil.getRequest, RNHttpRequestModule.sendRequest) through HttpRequester. */
@RunWith(RobolectricTestRunner.class)
public class BridgeHttpTest {
    /**
     * The spacing and the note text let an equal string prove that the body was passed through
     * without being reparsed or reformatted.
     */
    private static final String BODY = "{\"items\": [1, 2], \"note\": \"as is\"}";
    private JsPage page;
    private RNUtilModule util;
    private RNHttpRequestModule http;
    private String url;

    @Before
    public void setUp() throws Exception {
        page = new JsPage(new RnTestHost(new JSONObject()).put("api/echo", BODY));
        util = page.module("AndroidUtil");
        http = page.module("RNHttpRequestModule");
        url = page.host.server.getBaseUrl() + "api/echo";
    }

    @After
    public void tearDown() {
        page.host.stop();
    }

    /**
     * Scans the recorded requests from the end, so the newest request to the echo path is
     * returned. It throws an AssertionError when none was made.
     */
    private GumihoServer.Request sent() {
        List<GumihoServer.Request> requests = page.host.server.requests;
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals("/api/echo")) {
                return requests.get(i);
            }
        }
        throw new AssertionError("nothing sent to /api/echo");
    }

    @Test
    public void getWithQueryAndHeadersAnswersTheBodyAsIs() throws Exception {
        String request = new JSONObject().put("url", url).put("type", "get").put("params", "{\"role\":\"r 1\"}")
                .put("headers", "{\"X-Game\":\"g7\"}").toString();
        assertEquals(BODY, page.call(r -> util.getRequest(request, r)).value);
        GumihoServer.Request sent = sent();
        assertEquals("GET", sent.method);
        // The space in r 1 is form-encoded as a plus; startsWith leaves room for other query
        // parameters after it.
        assertTrue(sent.query, sent.query.startsWith("role=r+1"));
        // The X-Game header that was sent is read back under the key X-game.
        assertEquals(List.of("g7"), sent.headers.get("X-game"));
    }

    @Test
    public void postSendsAFormOrJsonBodyAndResolvesTheBodyAsIs() {
        JsPage.Answer form = page.call(r -> http.sendRequest(url, "post", map("{\"a\":\"1\",\"b\":\"x y\"}"), map("{\"X-Game\":\"g7\"}"), 0, r));
        assertEquals(BODY, form.value);
        assertEquals("POST", sent().method);
        // The order of the form fields is not fixed, so both orders of a and b are accepted; the
        // space in x y becomes a plus.
        assertTrue(sent().body, sent().body.equals("a=1&b=x+y") || sent().body.equals("b=x+y&a=1"));
        assertEquals(List.of("g7"), sent().headers.get("X-game"));

        // Passing 1 instead of 0 as the fifth argument sends the parameters as a JSON body with a
        // JSON content type, as the next two checks show.
        assertEquals(BODY, page.call(r -> http.sendRequest(url, "POST", map("{\"a\":\"1\"}"), null, 1, r)).value);
        assertEquals("{\"a\":\"1\"}", sent().body);
        assertTrue(sent().headers.get("Content-type").get(0).startsWith("application/json"));
    }

    @Test
    public void badInputAndFailedRequestsAnswerAnError() {
        // Input that is not JSON, and JSON without a url, are answered with an error object rather
        // than a rejection. The code comes back as the double -1.0 once the JSON is read back.
        assertEquals("request is empty", page.call(r -> util.getRequest("not json", r)).json().get("msg"));
        JsPage.assertHas(page.call(r -> util.getRequest("{\"type\":\"get\"}", r)).json(), "code", -1.0, "msg", "url is empty");

        // With the host stopped the request cannot be answered, and sendRequest rejects with code
        // -1 and a fixed message.
        page.host.stop();
        assertEquals(List.of("-1:network request error"), page.call(r -> http.sendRequest(url, "get", null, null, 0, r)).rejected);
    }
}
