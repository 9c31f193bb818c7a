/*
 * Runs the module end to end as a game would and prints each answer instead of asserting it. The
 * files under the example resource folder are served by the host's server, the service is
 * initialised, and the game then reports its role, reads scene data and config values, opens the
 * first listed activity as a page, sends that page an event and closes its window. Each
 * asynchronous call is followed by a wait on the host until its listener has filled a shared
 * holder. Order matters: the page must be opened before the window list has an entry to send to or
 * close.
 */
package com.bytedance.ttgame.module.rn.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.RNService;
import com.bytedance.ttgame.module.rn.RnTestHost;
import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.ScenseDataListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.api.model.RNWindow;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The start: plays the game SDK (stand-in gumiho server with the data in resources/example, SDK services, onInit)
 * and then the game. Not a test: it prints what the module answers. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Strings are printed as they are; any other answer is turned into JSON by Gson with HTML
     * escaping off, so characters such as '<', '=' or '&' in URLs are printed as themselves and
     * not as unicode escapes.
     */
    static void print(String call, Object answer) {
        System.out.println(call + " -> " + (answer instanceof String ? answer : new GsonBuilder().disableHtmlEscaping().create().toJson(answer)));
    }

    @Test
    public void play() throws Exception {
        RnTestHost host = new RnTestHost(new JSONObject()); // SDK config "rn" section; the host adds gumihoBaseUrl
        // toURI turns the classpath resource URL into a path that Files.walk can walk.
        Path data = Paths.get(GameExample.class.getResource("/example").toURI());
        try (Stream<Path> files = Files.walk(data)) {
            // The cast to Iterable lets a plain for loop consume the stream, so readAllBytes can
            // throw its checked IOException, which a stream lambda could not. Only regular files
            // are served, each keyed by its path relative to the example folder.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                host.file(data.relativize(file).toString(), new String(Files.readAllBytes(file), "UTF-8"));
            }
        }
        RNService rn = host.init();
        host.idle(5); // the module fetches its bundle list (and downloads "act") and the KV config
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        rn.updateGameConfig(game, new GmUploadInfo("role-7", "server-3", "Hero"));
        print("updateGameConfig(role-7, server-3)", "done");
        // A list used as a holder so the anonymous listener can hand its result out. The wait
        // below ends once the list is non-empty.
        List<List<Map<String, String>>> scene = new ArrayList<>();
        rn.getSceneData(game, "icon_click", new ScenseDataListener() {
            public void onSuccess(List<Map<String, String>> list) { scene.add(list); }
            public void onFailed() { print("getSceneData", "failed"); }
        });
        // If getSceneData answers onFailed, the holder stays empty and scene.get(0) on the next
        // line throws.
        host.idleUntil(() -> !scene.isEmpty());
        print("getSceneData(icon_click)", scene.get(0));
        // A one-element array works as a mutable holder for both queries below. A failure is
        // stored as the word failed, so the wait also ends on failure.
        String[] value = new String[1];
        IConfigLoadListener answer = new IConfigLoadListener() {
            public void onsuccess(String v) { value[0] = v; }
            public void onfailed() { value[0] = "failed"; }
        };
        rn.queryConfigValueByKey(game, "daily_gift", answer);
        host.idleUntil(() -> value[0] != null);
        print("queryConfigValueByKey(daily_gift)", value[0]);
        // Cleared so the next wait ends only on the answer to queryActivityNotify and not on the
        // leftover config value; the same listener object is reused.
        value[0] = null;
        rn.queryActivityNotify(game, answer);
        host.idleUntil(() -> value[0] != null);
        print("queryActivityNotify (red dot)", value[0]);

        Map<String, String> activity = scene.get(0).get(0); // the game opens the activity it listed
        print("appOpenMarketUrl", activity.get("activityUrl"));
        rn.appOpenMarketUrl(game, activity.get("activityUrl"), activity.get("inGameId"), new IRNPageListener() {
            public void onFailed() { print("  page listener", "failed"); }
            public void onPageCreated() { print("  page listener", "page created"); }
            public void onWindowCreated(String token) { print("  page listener: window created", token); }
        });
        // Lets the module route the URL. Under Robolectric the activity start is only recorded on
        // the game's shadow, so the page is built from that intent by hand below.
        host.idle(1);
        Intent started = shadowOf(game).getNextStartedActivity(); // the system starts the routed activity
        print("  the router started", started.getComponent().getClassName());
        // Building from the started intent hands the URL's extras to the page; setup drives it
        // through create, start and resume.
        GReactNativeActivity page = Robolectric.buildActivity(GReactNativeActivity.class, started).setup().get();
        host.idle(1);
        // The React context and the first attached root view show what the page loaded: its
        // component name, the prize property from the URL params, and the file names of the loaded
        // scripts.
        ReactContext js = page.getReactInstanceManager().getCurrentReactContext();
        ReactRootView root = page.getReactInstanceManager().getAttachedRootViews().get(0);
        print("  the page runs", "component " + root.getJSModuleName() + ", prize=" + root.getAppProperties().getString("prize") + ", scripts "
                + ((CatalystInstanceImpl) js.getCatalystInstance()).getLoadedScripts().stream()
                        .map(script -> new File(script).getName()).collect(Collectors.toList()));
        // The first window is the page just built; its windowId addresses both the event and the
        // close below.
        List<RNWindow> windows = rn.getOpenWindowList();
        print("getOpenWindowList", windows);

        // The payload is passed as a JSON string. The page's emitted events are then filtered by
        // name to show what the JS side received.
        rn.sendEventToRN(game, "onPrize", "{\"gems\":50}", windows.get(0).windowId);
        host.idle(1);
        js.getEmittedEvents().stream().filter(event -> event.first.equals("onPrize"))
                .forEach(event -> print("sendEventToRN(onPrize): the page received", event.second));
        // The callback reports whether the window was closed. After idling, the page's finishing
        // state and the open window count show the effect.
        rn.closeRNWindow(game, windows.get(0).windowId, closed -> print("closeRNWindow", "closed=" + closed));
        host.idle(1);
        print("  page finishing", page.isFinishing() + ", open windows now " + rn.getOpenWindowList().size());
        host.stop();
    }
}
