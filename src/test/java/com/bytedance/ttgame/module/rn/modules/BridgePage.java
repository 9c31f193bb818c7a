package com.bytedance.ttgame.module.rn.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** A page opened as the game opens it (RNService.openPage -> GReactNativeActivity), the native modules its React instance made. */
public class BridgePage {
    public final RnTestHost host;
    public final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    public final GReactNativeActivity page;

    /** Inits the module (register extra services on the host first), puts the page's bundles on disk and opens page "act". */
    public BridgePage(RnTestHost host) throws Exception {
        this.host = host;
        host.init();
        for (String name : new String[]{"common", "act"}) {
            File dir = new File(host.app.getFilesDir(), "bundles/gecko/" + RnTestHost.APP_ID + "/" + name);
            dir.mkdirs();
            Files.writeString(new File(dir, name + ".bundle").toPath(), "var " + name + " = 1;");
        }
        Bundle extras = new Bundle();
        extras.putString("rctModule", "act");
        extras.putString("rctModuleName", "act");
        host.service.openPage(game, extras);
        page = Robolectric.buildActivity(GReactNativeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertTrue(host.idleUntil(() -> page.getReactInstanceManager().getCurrentReactContext() != null));
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        return (T) page.getReactInstanceManager().getCurrentReactContext().getCatalystInstance().getNativeModule(name);
    }

    /** Calls a bridge method with a fresh Reply and runs the looper until it is answered. */
    public Reply call(Consumer<Reply> method) {
        Reply reply = new Reply();
        method.accept(reply);
        assertTrue("no answer", host.idleUntil(() -> reply.done));
        return reply;
    }

    /** JS object as the bridge hands it over (ReadableNativeMap: reading an absent key throws NoSuchKeyException). */
    @SuppressWarnings("unchecked")
    public static ReadableMap map(Object json) {
        Map<String, Object> values = json instanceof Map ? (Map<String, Object>) json : new Gson().fromJson((String) json, Map.class);
        return new JavaOnlyMap(values) {
            @Override
            public String getString(String name) {
                return (String) need(name);
            }

            @Override
            public ReadableMap getMap(String name) {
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
        for (int i = 0; i < keysAndValues.length; i += 2) {
            assertEquals(String.valueOf(keysAndValues[i]), keysAndValues[i + 1], actual.get(keysAndValues[i]));
        }
    }

    /** Captures what a Promise or Callback is given. */
    public static class Reply implements Promise, Callback {
        public volatile boolean done;
        public Object value;
        public String code;
        public String message;

        @Override
        public void resolve(Object value) {
            this.value = value;
            done = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void reject(String message) {
            reject(null, message);
        }

        @Override
        public void invoke(Object... args) {
            resolve(args.length == 0 ? null : args[0]);
        }

        public List<String> rejection() {
            return Arrays.asList(code, message);
        }

        /** A JSON answer {code, msg, data} (a Callback's, or a rejection's message) as a map. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> json() {
            return new Gson().fromJson((String) (value != null ? value : message), Map.class);
        }

        /** The answer's data: a Callback's JSON "data", or the map a Promise resolved. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> data() {
            return value instanceof ReadableMap ? ((ReadableMap) value).toHashMap() : (Map<String, Object>) json().get("data");
        }
    }
}
