/*
 * Checks that loadAsString returns the text of a file inside the module's bundle folder on disk,
 * and refuses a relative name that points outside that folder. The instance is built by
 * BundleManager from disk()/Main.bundle, and the success and failure callbacks are recorded
 * separately.
 */
package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** loadAsString in an instance BundleManager built from the bundles on disk. */
@RunWith(RobolectricTestRunner.class)
public class JsLoadAsStringTest {
    @Test
    public void readsTheModulesFilesOnDiskButNothingOutsideIt() throws Exception {
        File dir = JsPage.disk();
        dir.mkdirs();
        Files.writeString(new File(dir, "Main.bundle").toPath(), "var main = 1;");
        Files.writeString(new File(dir, "strings.js").toPath(), "// greeting\nvar hello = 'hi';\n");
        // This file sits one folder above the module folder, so it can only be reached through
        // "../".
        Files.writeString(new File(dir.getParentFile(), "secret.txt").toPath(), "token");
        // JsPage(String) builds the instance from Main.bundle in disk(), which is why that file
        // must exist first.
        JsPage page = new JsPage("Main");
        LoadScriptModule loader = page.module("LoadScriptModule");
        JsPage.Answer answer = new JsPage.Answer();
        JsPage.Answer failed = new JsPage.Answer();

        // The key is spelled "mouldeName" here as it is in the other loadAsString calls.
        loader.loadAsString(JsPage.map("{\"bundleName\":\"strings.js\",\"mouldeName\":\"common\"}"), answer, failed);
        // A name that escapes the module folder through ".." must reach the failure callback,
        // never the success one.
        loader.loadAsString(JsPage.map("{\"bundleName\":\"../secret.txt\",\"mouldeName\":\"common\"}"), answer, failed);

        // Exactly one success, holding the file text unchanged, newlines and comment included.
        assertEquals(Collections.singletonList(Collections.singletonList("// greeting\nvar hello = 'hi';\n")), answer.invoked);
        // The refused read calls the failure callback once, with no arguments.
        assertEquals(Collections.singletonList(Collections.emptyList()), failed.invoked);
    }
}
