package com.bytedance.react.framework.modules;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import optional.rn.BundleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game opens the activity page of assets/react/jsmod (its common bundle, then Main) through
 * RNService.appOpenMarketUrl, or BundleManager builds an instance from a bundle on disk; the running
 * React instance hands out the native modules JS calls.
 */
public class JsPage {
    public final RnTestHost host = new RnTestHost(new JSONObject().put("bundleMode", 1));
    public final Activity game;
    public final GReactNativeActivity page;
    public final ReactInstanceManager manager;

    public JsPage() throws Exception {
        game = startGame();
        assertTrue(host.service.appOpenMarketUrl(game, "snssdk" + RnTestHost.APP_ID + "://rnpage?rctModule=jsmod&rctModuleName=Main"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        page = Robolectric.buildActivity(GReactNativeActivity.class, intent).setup().get();
        manager = page.getReactInstanceManager();
        assertTrue(host.idleUntil(() -> context() != null && instance().getLoadedScripts().size() == 2));
    }

    /** The instance BundleManager builds from disk()/&lt;bundle&gt;.bundle, resumed on the game's activity as a page does. */
    public JsPage(String bundle) throws Exception {
        game = startGame();
        page = null;
        manager = BundleManager.getInstance(host.app, 1, null, bundle, null, false).manager;
        manager.onHostResume(game, null);
        assertTrue(host.idleUntil(() -> context() != null));
    }

    /** The folder of the common module's debug bundles on disk. */
    public static File disk() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "bundles/debugs/common");
    }

    private Activity startGame() throws Exception {
        host.init();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public ReactContext context() {
        return manager == null ? null : manager.getCurrentReactContext();
    }

    public CatalystInstanceImpl instance() {
        return (CatalystInstanceImpl) context().getCatalystInstance();
    }

    /** The native module JS reaches under this name. */
    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        Object module = context().getCatalystInstance().getNativeModule(name);
        assertNotNull(name, module);
        return (T) module;
    }

    /** A JS object as the bridge hands it over: map("key", value, ...). */
    public static JavaOnlyMap map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JavaOnlyMap(map);
    }

    /** Captures what a native method answers through its Promise or Callback. */
    public static class Answer implements Promise, Callback {
        public final List<Object> resolved = new ArrayList<>();
        public final List<String> rejected = new ArrayList<>();
        public final List<List<Object>> invoked = new ArrayList<>();

        @Override
        public void resolve(Object value) {
            resolved.add(value);
        }

        @Override
        public void reject(String code, String message) {
            rejected.add(code + ":" + message);
        }

        @Override
        public void reject(String message) {
            rejected.add(message);
        }

        @Override
        public void invoke(Object... args) {
            invoked.add(Arrays.asList(args));
        }

        /** The JSON string of the only callback answer. */
        public JSONObject json() throws Exception {
            assertTrue("one answer: " + invoked, invoked.size() == 1);
            return json(0);
        }

        /** The JSON string of the i-th callback answer. */
        public JSONObject json(int i) throws Exception {
            return new JSONObject((String) invoked.get(i).get(0));
        }
    }
}
