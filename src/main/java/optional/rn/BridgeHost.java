/*
 * A process-wide singleton through which the RN module reaches the host SDK: app context and ids
 * from the SDK's service registry, versions from the package manager, Retrofit APIs rooted at the
 * stored gumiho base URL, and monitor and app-log events. Bundle requests go to a registered
 * BundleFetcher, and a synchronized set tracks which module names are in flight: each request
 * round clears it, isRequesting marks names, and requestDone releases them. The busy flag stays
 * set from reportError until resetPage. setGumihoBaseUrl should run before createApi, and
 * register(BundleFetcher) before the request methods can do anything but fail.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.facebook.react.modules.fresco.FrescoModule;
import com.ss.android.common.lib.AppLogNewUtils;

import g.wrapper_applog.AppLogWrapper;
import g.wrapper_device_register.DeviceRegisterWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The module's one link to the host SDK: context and ids, gumiho requests, monitoring, bundle requests, page state.
 */
public class BridgeHost {
    /**
     * Built eagerly when the class loads; every caller shares this one instance and all of its
     * state.
     */
    private static final BridgeHost INSTANCE = new BridgeHost();

    private String gumihoBaseUrl;
    private BundleFetcher bundleFetcher;
    private SceneBridgeModule sceneModule;
    private PrefetchBridgeModule prefetchModule;
    /**
     * Wrapped so that each single call on the set is synchronized. It holds the module names
     * passed to isRequesting since the current request round began.
     */
    private final Set<String> requesting = Collections.synchronizedSet(new HashSet<String>());
    /**
     * True from reportError until resetPage.
     */
    private boolean busy;
    private boolean uiFreshMode;
    private int geckoMode;
    private final List<String> packageChannels = new ArrayList<>();
    /**
     * Replaced, not copied, by setPreloadChannels, so the getter hands back the very list the
     * setter was given.
     */
    private List<String> preloadChannels = new ArrayList<>();

    public static BridgeHost getInstance() {
        return INSTANCE;
    }

    public Application getContext() {
        // A missing link, such as no main service or no app context, yields null rather than
        // throwing, so callers must check the result for null.
        IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        Context context = main == null ? null : main.getAppContext();
        return context == null ? null : (Application) context.getApplicationContext();
    }

    public String getPackageName() {
        Context context = getContext();
        return context == null ? null : context.getPackageName();
    }

    public String getAppId() {
        IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        SdkConfig config = main == null ? null : main.getSdkConfig();
        return config == null ? null : config.appId;
    }

    public String getDeviceId() {
        return AppLogWrapper.getDid();
    }

    public String getGumihoVersion() {
        return RuntimeConfig.getGumihoVersion();
    }

    /** The open id of the inviting player, as handed over by the invite route. */
    public String getGsdkOpenId() {
        return RuntimeConfig.hostOpenId;
    }

    // gecko version: the app's version name, else its version code
    public boolean isAlternateVersion() {
        PackageInfo info = getPackageInfo();
        // True only when the package info was found and its versionName is null or empty; when the
        // package is not found this gives false.
        return info != null && (info.versionName == null || info.versionName.isEmpty());
    }

    public String getAlternateVersion() {
        PackageInfo info = getPackageInfo();
        // The int version code is turned into text; for example, 120 gives "120".
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public String getDefaultVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Any failure is caught and turned into null, including the NullPointerException
            // raised when getContext() returns null.
            return getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isRnSupported() {
        return RnConfig.isRuntimeSupported();
    }

    public boolean isDebugEnabled() {
        // Debug is on exactly when the release flag is off.
        return !RnFeatureFlags.releaseMode;
    }

    public String aesEncrypt(String text) throws Exception {
        return AesCbcUtils.encrypt(text);
    }

    public void setGumihoBaseUrl(String url) {
        gumihoBaseUrl = url;
    }

    public <T> T createApi(Class<T> cls) {
        // A new Retrofit is built on each call with the base URL current at that moment. If
        // IRetrofitService is not registered, this line throws a NullPointerException instead of
        // returning null.
        return ModuleManager.INSTANCE.getService(IRetrofitService.class).createNewRetrofit(gumihoBaseUrl).create(cls);
    }

    /** Device-register common params, appended to every gumiho / bridge request. */
    public Map<String, Object> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        // DeviceRegisterWrapper fills the string map in place; the result is then copied into a
        // new Object-valued HashMap on each call.
        DeviceRegisterWrapper.fillCommonParams(params, false);
        return new HashMap<String, Object>(params);
    }

    public int getBundleMode() {
        return RnFeatureFlags.bundleMode;
    }

    public void setBundleMode(int mode) {
        RnFeatureFlags.bundleMode = mode;
    }

    public void setUiFreshMode(boolean mode) {
        uiFreshMode = mode;
    }

    public void setGeckoMode(int mode) {
        geckoMode = mode;
    }

    public void registerPackageChannel(String channel) {
        packageChannels.add(channel);
    }

    public void setPreloadChannels(List<String> channels) {
        preloadChannels = channels;
    }

    public List<String> getPreloadChannels() {
        return preloadChannels;
    }

    public void register(BundleFetcher fetcher) {
        bundleFetcher = fetcher;
    }

    public void register(SceneBridgeModule module) {
        sceneModule = module;
    }

    public void register(PrefetchBridgeModule module) {
        prefetchModule = module;
    }

    public void requestModules(ModuleListCallback callback) {
        // checkFetcher already fails the callback when no fetcher is registered, so nothing else
        // needs doing here.
        if (checkFetcher(callback)) {
            bundleFetcher.fetchActivityBundle(callback);
        }
    }

    public void requestCommonModules(ModuleListCallback callback) {
        if (checkFetcher(callback)) {
            bundleFetcher.fetchCommonBundle(callback);
        }
    }

    public void requestStartupModules(ModuleListCallback callback) {
        if (checkFetcher(callback)) {
            bundleFetcher.fetchActivityBundleV2(callback);
        }
    }

    // a new request round lets its modules be loaded again
    private boolean checkFetcher(ModuleListCallback callback) {
        if (bundleFetcher == null) {
            callback.onFailed("no bundle fetcher");
            return false;
        }
        // Clearing at the start of each round means a name still marked by an earlier round is not
        // reported as in flight.
        requesting.clear();
        return true;
    }

    /** @return whether all these modules are already in flight; marks them in flight */
    public boolean isRequesting(List<String> modules) {
        if (modules == null) {
            return false;
        }
        // An empty list is never in flight. For example, with a and b marked, asking for [a,b]
        // gives true, while asking for [a,c] gives false and also marks c.
        boolean inFlight = !modules.isEmpty() && requesting.containsAll(modules);
        // Names are marked whatever the answer, so the first caller for a name gets false and
        // later callers get true until requestDone or a new round.
        requesting.addAll(modules);
        return inFlight;
    }

    /** The modules' download is over: a later request for them (e.g. a retry) goes ahead. */
    public void requestDone(List<String> modules) {
        // The list passed here must not be null, unlike the one passed to isRequesting.
        requesting.removeAll(modules);
    }

    public String[] getVersionRange(String inGameId, String url) {
        // Null until a SceneBridgeModule is registered.
        return sceneModule == null ? null : sceneModule.getVersionRange(inGameId, url);
    }

    public boolean openWebPage(Activity activity, String url, String screenOrientation, boolean isActivityPage) {
        IWebViewService webView = ModuleManager.INSTANCE.getService(IWebViewService.class);
        // Returns false without opening anything when the web-view service or the activity is
        // missing; the caller learns the outcome only from this boolean.
        if (webView == null || activity == null) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putString("from_source", "rn-android");
        extras.putString("screenOrientation", screenOrientation);
        extras.putBoolean("is_activity_page", isActivityPage);
        // The title passed is empty; the extras tell the web view the call's source, the screen
        // orientation, and whether it is an activity page.
        webView.showWebView(activity, "", url, extras);
        return true;
    }

    public void monitorEvent(String event, JSONObject category, JSONObject metric, JSONObject extra) {
        ISdkMonitorLogService monitor = ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class);
        // Events are dropped silently when no monitor service is registered.
        if (monitor != null) {
            monitor.monitorEvent(event, category, metric, extra);
        }
    }

    public void onEvent(String event, JSONObject params) {
        AppLogNewUtils.onEventV3(event, params);
    }

    public void reportEvent(String event, String page) {
        JSONObject params = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, so a string value
        // under "page" never reaches the empty catch.
        try {
            params.put("page", page);
        } catch (JSONException e) {
        }
        onEvent(event, params);
    }

    public void sendLog(JSONObject log) {
        RnLogger.error("rn_load", String.valueOf(log));
    }

    /** Reports a failure to open or load a page; the current page counts as handled from then on. */
    public void reportError(Exception error, Bundle extras) {
        // Set first, so the page counts as handled even if building the report below stops
        // part-way.
        busy = true;
        JSONObject category = new JSONObject();
        JSONObject extra = new JSONObject();
        try {
            // BridgeException subclasses report their own code, such as -1001 for
            // ModuleUnavailableException or -1005 for ErrorPage; any other exception reports "-1".
            category.put("code", error instanceof BridgeException ? ((BridgeException) error).getCode() : "-1");
            category.put("msg", error.getMessage());
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Each extra is stored as its String.valueOf text, so a null value becomes
                    // "null".
                    extra.put(key, String.valueOf(extras.get(key)));
                }
            }
        } catch (JSONException e) {
        }
        // The metric object is always empty for this event.
        monitorEvent("rn_open_error", category, new JSONObject(), extra);
    }

    /** Whether the current page's failure was already handled. */
    public boolean isBusy() {
        return busy;
    }

    public void resetPage() {
        busy = false;
    }

    // a closed page's images leave the memory cache
    public void clearPage() {
        FrescoModule.clearMemoryCache();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two codes are logged; the result data is not read.
        RnLogger.info("BridgeHost", "activity result " + requestCode + " " + resultCode);
    }
}
