package optional.rn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.module.rn.RnTestHost;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Page* tests' game: the SDK host after onInit, a game activity, bundle folders of its own and the pages it opens. */
class PageFixture {
    final RnTestHost host;
    final ActivityController<FragmentActivity> gameController;
    final FragmentActivity game;

    PageFixture(JSONObject rnSection) throws Exception {
        // init runs the SDK's onInit with this rn section; bundleMode and old_version are read
        // from it.
        host = new RnTestHost(rnSection);
        host.init();
        // setup() creates, starts and resumes the game activity, so it can open pages at once.
        gameController = Robolectric.buildActivity(FragmentActivity.class).setup();
        game = gameController.get();
    }

    /**
     * Stops the server and forgets the pages left open, as their destroy would, and the cached bundles root (these are
     * static; each test has its own app folder, and the clock, so the window tokens, restarts).
     */
    void stop() {
        host.stop();
        BridgeHost.getInstance().resetPage();
        // The cache is static; cleared, the next test resolves the bundles root under its own app
        // folder.
        RnFeatureFlags.bundleDirCache = null;
        for (RnWindow window : WindowRegistry.getAllWindows()) {
            WindowRegistry.removeWindow(window);
        }
    }

    /** {"version":v,"modules":{name:{"fileName":file,"version":v}}}, the bundle.json of a one-module folder. */
    static String manifest(String name, String file, String version) {
        // Nothing is escaped, so names and versions must contain no quote or backslash.
        // manifest("act", "main", "1.0.0") gives
        // {"version":"1.0.0","modules":{"act":{"fileName":"main","version":"1.0.0"}}}.
        return "{\"version\":\"" + version + "\",\"modules\":{\"" + name + "\":{\"fileName\":\"" + file
                + "\",\"version\":\"" + version + "\"}}}";
    }

    /** Writes the folder <bundles root>/<app id>/<dir> with this bundle.json and a one-line script per file name. */
    File bundleFolder(String dir, String bundleJson, String... files) throws IOException {
        // Written straight into the live bundles root, so the app sees the channel as already
        // installed, with no fetch.
        return writeFolder(new File(RnFeatureFlags.getBundleDir(), RnTestHost.APP_ID + "/" + dir), bundleJson, files);
    }

    static File writeFolder(File folder, String bundleJson, String... files) throws IOException {
        // An existing folder is reused: bundle.json is overwritten, and bundle files already there
        // are kept.
        folder.mkdirs();
        Files.write(new File(folder, "bundle.json").toPath(), bundleJson.getBytes(StandardCharsets.UTF_8));
        for (String file : files) {
            Files.write(new File(folder, file + ".bundle").toPath(), "var page = 1;\n".getBytes(StandardCharsets.UTF_8));
        }
        return folder;
    }

    /** The URL the game is given: snssdk<app id>://<host>?rctModule=<dir>&rctModuleName=<name>&rctModuleParams=<encoded JSON>. */
    static String url(String host, String dir, String name, String paramsJson) {
        // Only the params JSON is encoded; host, dir and name go in raw. url("rnpage", "act",
        // "act", "{}") gives snssdk<app
        // id>://rnpage?rctModule=act&rctModuleName=act&rctModuleParams=%7B%7D.
        return "snssdk" + RnTestHost.APP_ID + "://" + host + "?rctModule=" + dir + "&rctModuleName=" + name
                + "&rctModuleParams=" + URLEncoder.encode(paramsJson, StandardCharsets.UTF_8);
    }

    /** RNService.appOpenMarketUrl as the game calls it; runs what it posts. @return "window:<token>", "page" or "failed" */
    String open(Activity from, String url, String inGameId, Map<String, ?> customParams) {
        // An array, so the listener can write it; it stays null if no callback ran before the
        // return.
        final String[] answer = {null};
        host.service.appOpenMarketUrl(from, url, inGameId, customParams, new IRNPageListener() {
            @Override
            public void onPageCreated() {
                answer[0] = "page";
            }

            @Override
            public void onWindowCreated(String windowToken) {
                answer[0] = "window:" + windowToken;
            }

            @Override
            public void onFailed() {
                answer[0] = "failed";
            }
        });
        // The listener is only called from posted work; a callback that comes after this idle is
        // not seen.
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // the next window gets another token
        return answer[0];
    }

    String open(String url) {
        return open(game, url, "", null);
    }

    /** The activity the router started from the game, as the system would create, start and resume it. */
    <T extends Activity> ActivityController<T> startedPage(Class<T> cls) {
        // Takes the next started intent off the queue, so each call consumes one. If no activity
        // was started, intent is null and the next line throws.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> page = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return page;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts the instance has read, in order. */
    static List<String> scripts(ReactInstanceManager manager) {
        return ((CatalystInstanceImpl) manager.getCurrentReactContext().getCatalystInstance()).getLoadedScripts();
    }

    /** The device events sent to the instance's JS, as "name=data". */
    static List<String> events(ReactContext context) {
        List<String> events = new ArrayList<>();
        for (Pair<String, Object> event : context.getEmittedEvents()) {
            events.add(event.first + "=" + event.second);
        }
        return events;
    }

    /** The last monitor event of this name, e.g. "rn_open_error", as its category JSON. */
    JSONObject lastEvent(String name) {
        // Every match overwrites found, so the latest wins; null when there is none.
        JSONObject found = null;
        for (Object[] event : host.monitor.events) {
            if (name.equals(event[0])) {
                found = (JSONObject) event[1];
            }
        }
        return found;
    }
}
