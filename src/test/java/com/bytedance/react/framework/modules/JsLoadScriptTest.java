/*
 * Drives LoadScriptModule inside the jsmod page, which has already loaded its common bundle and
 * Main. One test loads a sub-bundle into the running instance and checks the script list, the
 * bundle-changed event and loadAsString. The other checks that loads and reads which the module
 * refuses add no script. Each test gets a fresh page and two Answers, one for the success
 * callbacks and one for the failure callbacks.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** LoadScriptModule in the page of assets/react/jsmod, whose common bundle is version 1.2. */
@RunWith(RobolectricTestRunner.class)
public class JsLoadScriptTest {
    private JsPage page;
    private LoadScriptModule loader;
    /**
     * Collects promise results from load and the success callback from loadAsString.
     */
    private final JsPage.Answer answer = new JsPage.Answer();
    /**
     * Collects only loadAsString's failure callback.
     */
    private final JsPage.Answer failed = new JsPage.Answer();

    @Before
    public void openPage() throws Exception {
        page = new JsPage();
        loader = page.module("LoadScriptModule");
    }

    @Test
    public void aSubBundleLoadsIntoTheRunningInstanceAndReadsAsText() {
        // load answers through the Promise, resolving true once the script has run.
        loader.load(JsPage.map("{\"bundleName\":\"sub\"}"), answer);
        assertEquals(Collections.singletonList(true), answer.resolved);
        List<String> scripts = page.instance().getLoadedScripts();
        assertEquals("assets://react/jsmod/sub.bundle", scripts.get(scripts.size() - 1));
        Pair<String, Object> changed = page.context().getEmittedEvents().get(page.context().getEmittedEvents().size() - 1);
        // The module emits "sm-bundle-changed" with the asset path without its scheme.
        assertEquals(Pair.create("sm-bundle-changed", (Object) "react/jsmod/sub.bundle"), changed);

        // Here bundleName needs the ".bundle" suffix and mouldeName the module folder.
        loader.loadAsString(JsPage.map("{\"bundleName\":\"sub.bundle\",\"mouldeName\":\"jsmod\"}"), answer, failed);
        assertEquals(Collections.singletonList(Collections.singletonList("var sub = 1;\nsub++;\n")), answer.invoked);
    }

    @Test
    public void outOfTheCommonVersionRangeUnknownOrUnnamedBundlesAreRejected() {
        // Going by the test name, these three calls cover a bundle outside the common version
        // range, an unknown name, and a map with no bundleName.
        loader.load(JsPage.map("{\"bundleName\":\"next\"}"), answer);
        loader.load(JsPage.map("{\"bundleName\":\"nope\"}"), answer);
        loader.load(JsPage.map("{}"), answer);

        // Each refusal rejects with the single message "failed", with no code prefix.
        assertEquals(Arrays.asList("failed", "failed", "failed"), answer.rejected);
        // Two scripts means only common and Main, the count the page waited for when it opened, so
        // no refused load added a script.
        assertEquals(2, page.instance().getLoadedScripts().size());
        // This call has no mouldeName, and the next names a file that does not exist; both should
        // go to the failure callback.
        loader.loadAsString(JsPage.map("{\"bundleName\":\"sub.bundle\"}"), answer, failed);
        loader.loadAsString(JsPage.map("{\"bundleName\":\"nope.bundle\",\"mouldeName\":\"jsmod\"}"), answer, failed);
        assertTrue(answer.invoked.isEmpty());
        assertEquals(2, failed.invoked.size());
    }
}
