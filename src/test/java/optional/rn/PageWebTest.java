/*
 * Opens rnweb URLs and checks what the host's web view service recorded: the calling activity, the
 * decoded url as the third argument and the screen orientation in the Bundle passed fourth. A URL
 * without url fails, makes no web view call and reports its reason.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rnweb URLs open the web page through the host's IWebViewService. */
@RunWith(RobolectricTestRunner.class)
public class PageWebTest {
    private PageFixture f;

    @Before
    public void setUp() throws Exception {
        f = new PageFixture(new JSONObject().put("bundleMode", 1));
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void rnwebUrlOpensTheWebView() {
        // The url parameter is percent-encoded and must arrive decoded; the open answers page, not
        // a window.
        assertEquals("page", f.open("snssdk1234://rnweb?url=https%3A%2F%2Fgame.test%2Fweb%3Fa%3D1&screenOrientation=landscape"));
        Object[] call = f.host.webView.calls.get(0);
        assertEquals(f.game, call[0]);
        assertEquals("https://game.test/web?a=1", call[2]);
        assertEquals("landscape", ((Bundle) call[3]).getString("screenOrientation"));
    }

    @Test
    public void emptyUrlFailsWithItsReason() throws Exception {
        assertEquals("failed", f.open("snssdk1234://rnweb?screenOrientation=landscape"));
        assertEquals(0, f.host.webView.calls.size());
        assertEquals("url is empty", f.lastEvent("rn_open_error").getString("msg"));
    }
}
