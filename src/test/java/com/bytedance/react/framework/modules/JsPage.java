package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import optional.rn.BundleManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A page as the game opens it, or an instance BundleManager builds from a bundle on disk; the running React
 * instance hands out the native modules JS calls.
 */
public class JsPage {
    /**
     * These fields are filled by every constructor; page stays null for an instance built from
     * disk.
     */
    public final RnTestHost host;
    public final Activity game;
    public final GReactNativeActivity page;
    public final ReactInstanceManager manager;

    /** The page of assets/react/jsmod (its common bundle, then Main), opened by RNService.appOpenMarketUrl in bundle mode 1. */
    public JsPage() throws Exception {
        this(new RnTestHost(new JSONObject().put("bundleMode", 1)), null);
    }

    /** Page "act" (its bundles put on disk) opened by RNService.openPage; register extra services on the host first. */
    public JsPage(RnTestHost host) throws Exception {
        this(host, "act");
    }

    private JsPage(RnTestHost host, String act) throws Exception {
        this.host = host;
        game = startGame();
        if (act == null) {
            // The URL uses the app's own scheme and must be accepted, or the test stops here.
            assertTrue(host.service.appOpenMarketUrl(game, "snssdk" + RnTestHost.APP_ID + "://rnpage?rctModule=jsmod&rctModuleName=Main"));
        } else {
            // Writes common and the page bundle, e.g. for "act":
            // bundles/gecko/<APP_ID>/act/act.bundle holding "var act = 1;".
            for (String name : new String[]{"common", act}) {
                File dir = new File(host.app.getFilesDir(), "bundles/gecko/" + RnTestHost.APP_ID + "/" + name);
                dir.mkdirs();
                Files.writeString(new File(dir, name + ".bundle").toPath(), "var " + name + " = 1;");
            }
            Bundle extras = new Bundle();
            extras.putString("rctModule", act);
            extras.putString("rctModuleName", act);
            host.service.openPage(game, extras);
        }
        // Robolectric only records the started intent, so the page activity is built from it here.
        page = Robolectric.buildActivity(GReactNativeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        manager = page.getReactInstanceManager();
        // The assets page waits for both its common and Main scripts; a disk page only waits for a
        // context.
        assertTrue(host.idleUntil(() -> context() != null && (act != null || instance().getLoadedScripts().size() == 2)));
    }

    /** The instance BundleManager builds from disk()/&lt;bundle&gt;.bundle, resumed on the game's activity as a page does. */
    public JsPage(String bundle) throws Exception {
        host = new RnTestHost(new JSONObject().put("bundleMode", 1));
        game = startGame();
        page = null;
        manager = BundleManager.getInstance(host.app, 1, null, bundle, null, false).manager;
        // Resuming on the game's activity gives modules a current activity without a page.
        manager.onHostResume(game, null);
        assertTrue(host.idleUntil(() -> context() != null));
    }

    /** The folder of the common module's debug bundles on disk. */
    public static File disk() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundles/debugs/common");
    }

    private Activity startGame() {
        // The host is initialised before any activity is built.
        host.init();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public ReactContext context() {
        // This stays null until the instance has built its context; idleUntil polls it.
        return manager == null ? null : manager.getCurrentReactContext();
    }

    public CatalystInstanceImpl instance() {
        // Call this only once context() is non-null, or it throws.
        return (CatalystInstanceImpl) context().getCatalystInstance();
    }

    /** The native module JS reaches under this name. */
    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        // Fails naming the module if JS could not reach it under that name.
        Object module = context().getCatalystInstance().getNativeModule(name);
        assertNotNull(name, module);
        return (T) module;
    }

    /** Calls a native method with a fresh Answer and runs the looper until it is answered. */
    public Answer call(Consumer<Answer> method) {
        Answer answer = new Answer();
        method.accept(answer);
        // Fails with "no answer" if idleUntil gives up before any resolve, reject or invoke.
        assertTrue("no answer", host.idleUntil(() -> answer.done));
        return answer;
    }

    /** JS object as the bridge hands it over (ReadableNativeMap: reading an absent key throws NoSuchKeyException). */
    @SuppressWarnings("unchecked")
    public static ReadableMap map(Object json) {
        // Accepts a JSON string or a nested map; Gson turns JSON numbers into doubles, so
        // "orientation":2 arrives as 2.0.
        Map<String, Object> values = json instanceof Map ? (Map<String, Object>) json : new Gson().fromJson((String) json, Map.class);
        return new JavaOnlyMap(values) {
            @Override
            public String getString(String name) {
                return (String) need(name);
            }

            @Override
            public ReadableMap getMap(String name) {
                // An absent key throws, a null value gives null, and a nested map is wrapped the
                // same way.
                return need(name) == null ? null : map(values.get(name));
            }

            private Object need(String name) {
                if (!hasKey(name)) {
                    throw new RuntimeException("NoSuchKeyException: " + name);
                }
                return values.get(name);
            }
        };
    }

    public static void assertHas(Map<String, ?> actual, Object... keysAndValues) {
        // Arguments alternate key and value, e.g. ("width", 3.0) checks actual.get("width") equals
        // 3.0; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(String.valueOf(keysAndValues[i]), keysAndValues[i + 1], actual.get(keysAndValues[i]));
        }
    }

    /** Captures what a native method answers through its Promise or Callback: every answer, the last value and rejection message. */
    public static class Answer implements Promise, Callback {
        public final List<Object> resolved = new ArrayList<>();
        public final List<String> rejected = new ArrayList<>();
        public final List<List<Object>> invoked = new ArrayList<>();
        /**
         * Volatile because the answer may be written on a bridge thread while idleUntil reads it.
         */
        public volatile boolean done;
        /**
         * Each answer overwrites value and message, so only the latest is kept.
         */
        public Object value;
        public String message;

        @Override
        public void resolve(Object value) {
            resolved.add(value);
            this.value = value;
            done = true;
        }

        @Override
        public void reject(String code, String message) {
            // A coded rejection is recorded as "code:message", e.g. "-1:action is null".
            rejected.add(code + ":" + message);
            this.message = message;
            done = true;
        }

        @Override
        public void reject(String message) {
            rejected.add(message);
            this.message = message;
            done = true;
        }

        @Override
        public void invoke(Object... args) {
            invoked.add(Arrays.asList(args));
            // A Callback invoked with no arguments leaves value null.
            value = args.length == 0 ? null : args[0];
            done = true;
        }

        /** The only answer given, a JSON {code, msg, data} (a Callback's, a resolved string or a rejection's message), as a map. */
        public Map<String, Object> json() {
            // The total across all three lists must be exactly one answer.
            assertEquals("one answer: " + resolved + rejected + invoked, 1, resolved.size() + rejected.size() + invoked.size());
            return parse(value != null ? value : message);
        }

        /** The i-th Callback answer's JSON as a map. */
        public Map<String, Object> json(int i) {
            // Reads the first argument of the i-th Callback call and ignores resolves and
            // rejections.
            return parse(invoked.get(i).get(0));
        }

        /** The answer's data: a Callback's JSON "data", or the map a Promise resolved. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> data() {
            // A resolved ReadableMap is returned as a map; otherwise json() must hold exactly one
            // answer.
            return value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : (Map<String, Object>) json().get("data");
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> parse(Object json) {
            // Throws ClassCastException if the answer is not a string.
            return new Gson().fromJson((String) json, Map.class);
        }
    }
}
