/*
 * Covers the ways a page opened as an activity under bundle mode 1 ends early. Each test writes
 * its own bundle folder and opens the act page. assertClosedTo then checks that the activity
 * finished, how many web view calls the host recorded, and that the first call's third argument is
 * the fallback URL. A JavaScript exception, or a bundle deleted after the open, closes the page
 * and reports an error message or code. A bundle.json naming a common module with no file, or
 * degrade=1, opens the fallback URL.
 */
package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.react.framework.GReactNativeActivity;
import com.facebook.react.common.JavascriptException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Error paths of a page as an activity: a page that cannot load falls back to its H5 URL, or closes and reports the error. */
@RunWith(RobolectricTestRunner.class)
public class PageLoadErrorTest {
    private static final String H5 = "https://game.test/act";
    private PageFixture f;

    @Before
    public void setUp() throws Exception {
        f = new PageFixture(new JSONObject().put("bundleMode", 1));
    }

    @After
    public void tearDown() {
        f.stop();
    }

    private GReactNativeActivity openPage(String query) {
        String answer = f.open(PageFixture.url("rnpage", "act", "act", "{}") + query);
        // The answer is passed as the assertion message, so a failure shows what the open
        // returned.
        assertTrue(answer, answer.startsWith("window:"));
        return f.startedPage(GReactNativeActivity.class).get();
    }

    /** The page finished, and the web view showed the fallback URL (or nothing). */
    private void assertClosedTo(GReactNativeActivity page, int webPages) {
        assertTrue(page.isFinishing());
        assertEquals(webPages, f.host.webView.calls.size());
        if (webPages > 0) {
            assertEquals(H5, f.host.webView.calls.get(0)[2]);
        }
    }

    @Test
    public void scriptErrorClosesThePageAndIsReported() throws Exception {
        f.bundleFolder("act", PageFixture.manifest("act", "main", "1.0.0"), "main");
        GReactNativeActivity page = openPage("");
        // A JavascriptException handled by the page's context must finish the page and report its
        // message.
        page.getReactInstanceManager().getCurrentReactContext().handleException(new JavascriptException("boom"));
        PageFixture.idle();
        assertClosedTo(page, 0);
        assertEquals("boom", f.lastEvent("rn_open_error").getString("msg"));
    }

    @Test
    public void bundleGoneBeforeThePageLoadsClosesIt() throws Exception {
        // main.bundle is deleted after the open answers but before the started activity is built,
        // so the activity finds it gone.
        File folder = f.bundleFolder("act", PageFixture.manifest("act", "main", "1.0.0"), "main", "other");
        f.open(PageFixture.url("rnpage", "act", "act", "{}"));
        new File(folder, "main.bundle").delete();
        assertClosedTo(f.startedPage(GReactNativeActivity.class).get(), 0);
        assertEquals("-1005", f.lastEvent("rn_open_error").getString("code"));
    }

    @Test
    public void missingCommonBundleOrDegradeOpensTheH5Url() throws Exception {
        // bundle.json also lists a common module with fileName base, but only main.bundle is
        // written.
        f.bundleFolder("act", "{\"version\":\"1.0\",\"modules\":{\"act\":{\"fileName\":\"main\",\"version\":\"1.0\"},"
                + "\"common\":{\"fileName\":\"base\",\"version\":\"1.0\"}}}", "main");
        String fallback = "&fallbackurl=" + URLEncoder.encode(H5, StandardCharsets.UTF_8);
        assertClosedTo(openPage(fallback), 1);
        // Clears the recorded calls so the second case counts from zero.
        f.host.webView.calls.clear();
        f.bundleFolder("act", PageFixture.manifest("act", "main", "1.0.0"), "main");
        // With a complete folder, degrade=1 still sends the page to the fallback URL.
        assertClosedTo(openPage(fallback + "&degrade=1"), 1);
    }
}
