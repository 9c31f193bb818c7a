/*
 * Builds what the RN module needs from the game SDK in a Robolectric test. A GumihoServer answers
 * requests from JSON files under serverDir, which is also Gecko's source folder. An SdkConfig
 * carries the "rn" section with the server's base URL, and stub SDK services plus the RNService
 * itself are registered with ModuleManager. Tests then write answers with put and file, call init
 * to run onInit, and let asynchronous work finish with idleUntil or idle, which advance the main
 * looper's clock while briefly sleeping so that background threads can post their answers.
 */
package com.bytedance.ttgame.module.rn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.geckox.GeckoClient;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.sdkstub.GumihoServer;
import com.bytedance.ttgame.sdkstub.StubGameSdkConfigService;
import com.bytedance.ttgame.sdkstub.StubMainInternalService;
import com.bytedance.ttgame.sdkstub.StubRetrofitService;
import com.bytedance.ttgame.sdkstub.StubSdkMonitorLogService;
import com.bytedance.ttgame.sdkstub.StubWebViewService;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Plays the game SDK in tests: the stand-in server, the registered SDK services and RNService.onInit. */
public class RnTestHost {
    public static final String APP_ID = "1234";
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds both the server's answer files and the Gecko source files.
     */
    public final File serverDir = new File(app.getFilesDir(), "server");
    public final GumihoServer server = new GumihoServer(serverDir);
    public final SdkConfig config = new SdkConfig();
    public final StubGameSdkConfigService gameConfig = new StubGameSdkConfigService();
    public final StubSdkMonitorLogService monitor = new StubSdkMonitorLogService();
    public final StubWebViewService webView = new StubWebViewService();
    /**
     * Registered as IRNService and also the instance that init starts, so the module and the tests
     * share one service.
     */
    public final RNService service = new RNService();

    /** Starts the server and registers the services; rnSection is the SDK config's "rn" section (without the base URL). */
    public RnTestHost(JSONObject rnSection) throws Exception {
        File lib = new File(app.getFilesDir(), "lib");
        lib.mkdirs();
        // Gives the application a native library folder that actually exists.
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
        serverDir.mkdirs();
        // Gecko reads channel files from the same folder that file writes to.
        GeckoClient.sourceDir = serverDir;
        config.appId = APP_ID;
        // server.start() returns the base URL, which is added to the given rnSection object
        // itself; the section is stored in rawConfig as a JSON string, not as a nested object.
        config.rawConfig = new JSONObject().put("rn", rnSection.put("gumihoBaseUrl", server.start()).toString());
        ModuleManager.INSTANCE.registerService(IMainInternalService.class, new StubMainInternalService(app, config, "prod"));
        ModuleManager.INSTANCE.registerService(IGameSdkConfigService.class, gameConfig);
        ModuleManager.INSTANCE.registerService(ISdkMonitorLogService.class, monitor);
        ModuleManager.INSTANCE.registerService(IRetrofitService.class, new StubRetrofitService());
        ModuleManager.INSTANCE.registerService(IWebViewService.class, webView);
        ModuleManager.INSTANCE.registerService(IRNService.class, service);
    }

    /** The answer the server gives for a path, e.g. put("gumiho/api/v1/config/get", "{...}"). */
    public RnTestHost put(String path, String json) throws Exception {
        // A request for a path is answered from that path plus ".json"; writing again replaces the
        // answer, which the tests use to change it between calls.
        File file = new File(serverDir, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** A file under the server folder, e.g. a Gecko channel's bundle: file("gecko/act/bundle.json", "..."). */
    public RnTestHost file(String path, String content) throws Exception {
        // Unlike put, this adds no ".json" to the path.
        File file = new File(serverDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public RNService init() {
        // Runs onInit with this host's config; tests that skip this call keep the module
        // uninitialized.
        service.onInit(app, config);
        return service;
    }

    /** Runs the main looper (clock included) while background requests answer, until done or 30 looper seconds. */
    public boolean idleUntil(BooleanSupplier done) {
        // Runs at most 300 steps of 100 looper milliseconds, or 30 looper seconds in all; the
        // check runs before each step and once more at the end, which gives the result.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The 5 ms real sleep lets background threads deliver their answers between steps,
                // and an interrupt ends the wait with false.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper for the given looper seconds, letting background requests answer. */
    public void idle(int seconds) {
        // The end is read from the looper clock, which idleFor advances: idle(3) ends after 3000
        // ms, or 30 steps, and any wait past 30 seconds is cut off by the step limit in idleUntil.
        long end = android.os.SystemClock.uptimeMillis() + seconds * 1000L;
        idleUntil(() -> android.os.SystemClock.uptimeMillis() >= end);
    }

    public void stop() {
        server.stop();
    }
}
