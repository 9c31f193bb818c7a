/*
 * Sets up a React Native runtime once in the main process and then serves game-facing calls. These
 * calls open RN or web pages, list the activities configured for a scene, poll red-dot notify data
 * and manage open RN windows. State is held in static fields that init fills: hasInit, newVersion,
 * PREFETCH_DATA, rnConfig and mApplication. Most public methods log a begin entry, fail fast
 * through their listener while hasInit is false, and otherwise hand off to RnConfigManager,
 * RnPageOpener or WindowRegistry. The newVersion flag picks one of two config paths everywhere: a
 * bundle-config pull, or a KV-config fetch with its activity maps. Results return through listener
 * callbacks, often after a post or delay on the main looper.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.StringUtil;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.rn.api.IActivityListener;
import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.IMarketListener;
import com.bytedance.ttgame.module.rn.api.IQueryNotifyListener;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.api.IWindowOperationListener;
import com.bytedance.ttgame.module.rn.api.ScenseDataListener;
import com.bytedance.ttgame.module.rn.api.WindowListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.api.model.NotifyData;
import com.bytedance.ttgame.module.rn.api.model.RNWindow;
import com.bytedance.ttgame.module.rn.modules.BRNPreFetchModule;
import com.bytedance.ttgame.module.rn.smartrouter.InviteRouter;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.rn.model.NotifyResponse;
import com.bytedance.ttgame.rn.model.Scene;
import com.bytedance.ttgame.rocketapi.account.internal.LoginEvent;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.react.modules.fresco.FrescoModule;
import com.facebook.react.views.text.ReactFontManager;
import com.google.gson.Gson;

import optional.rn.BundleFileFinder;
import optional.rn.RnRuntimeConfig;
import optional.rn.BoolCallback;
import optional.rn.BridgeHost;
import optional.rn.GeckoBundleFetcher;
import optional.rn.InviteBinder;
import optional.rn.JwEventLogger;
import optional.rn.MapCallback;
import optional.rn.NotifyCallback;
import optional.rn.NumberParser;
import optional.rn.PackageProvider;
import optional.rn.OpenCallback;
import optional.rn.PrefetchBridgeModule;
import optional.rn.PrefetchTracker;
import optional.rn.RNBridgeRegistry;
import optional.rn.RnBridgeLogger;
import optional.rn.RnConfigManager;
import optional.rn.RnDebugFlags;
import optional.rn.RnFeatureFlags;
import optional.rn.StatusEventHelper;
import optional.rn.RnPackageProvider;
import optional.rn.RnPageOpener;
import optional.rn.ModuleUnavailableException;
import optional.rn.RnWindow;
import optional.rn.ResponseErrorException;
import optional.rn.RuntimeConfig;
import optional.rn.SceneBridgeModule;
import optional.rn.SceneCallback;
import optional.rn.SceneListCallback;
import optional.rn.SceneLogger;
import optional.rn.UnityMessageSender;
import optional.rn.WindowRegistry;
import g.wrapper_commonmonitor.ni;
import g.wrapper_smartrouter.k;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RNService implements IRNService {
    /**
     * Assigned in init only after the main-process and runtime-support checks pass. If init
     * returned earlier, it keeps its default null.
     */
    private static Application mApplication;
    /**
     * Copied from sdkConfig.appId during init and then used to build the scheme strings passed to
     * the route registration call.
     */
    private static String mAppID;
    /**
     * Defaults to true and is set to the inverse of rnConfig.old_version during init. Across the
     * class, true selects the bundle-config pull path and false selects the older KV-config path
     * with its activity maps.
     */
    private static boolean newVersion = true;
    /**
     * Becomes true only as the last step of init, so any early return there leaves it false.
     * Nothing in this class sets it back, and most public entry points check it before doing any
     * work.
     */
    private static boolean hasInit = false;
    private static final String LOG_TAG = RNService.class.getName();
    /**
     * Host that marks a URL as a web page in isWebUrl. The same value comes back as the key from
     * the page-open callback when a web page, rather than an RN window, was created.
     */
    private static final String WEB_HOST = "rnweb";
    /**
     * Created in init from the application, this service and the current newVersion value. While
     * it is null (before init, or after an early return), startBind reports failure instead of
     * binding.
     */
    private InviteBinder mBRNInviteBind;
    /**
     * Tri-state cache: -1 means not yet known, 1 means an emulator and 0 means not an emulator.
     * The secure-service callback in getIsEmulator fills it asynchronously.
     */
    private static int isEmulator = -1;
    /**
     * Placeholder brand that getEmulatorBrand never returns. It is exposed only once isEmulator is
     * 1, and by then the callback has overwritten it.
     */
    private static String emulatorBrand = "be_null";
    /**
     * Parsed from the "rn" section of the raw SDK config. Because it may be null, each read in
     * init is guarded.
     */
    public static RnConfig rnConfig;
    /**
     * Defaults to true and is cleared when rnConfig.pre_fetch_off is set. While it is false,
     * preFetchNetData and preFetchImage do nothing.
     */
    private static boolean PREFETCH_DATA = true;

    /**
     * Holds the last notify data seen for each id, keyed by NotifyData.id. cacheAllTheData
     * compares new polls against it to decide whether anything changed. The synchronized wrapper
     * makes each single get or put atomic.
     */
    private static Map<String, NotifyData> mCacheMap = Collections
            .synchronizedMap(new HashMap<String, NotifyData>());

    /**
     * Returns the cached tri-state at once; an emulator query is issued only while the value is
     * still -1. Because the answer arrives through a callback, the first call normally returns -1.
     * On failure, or with no secure service, the value stays -1, so the next call asks again.
     */
    public static int getIsEmulator() {
        if (isEmulator == -1) {
            ISecureService secureService = ModuleManager.INSTANCE.getService(ISecureService.class);
            if (secureService != null) {
                secureService.isEmulatorBackUp(new ISecureEmulatorCallback() {
                    @Override
                    public void OnSuccess(boolean emulator, String brand) {
                        // Maps the callback's boolean onto the tri-state used above: true becomes
                        // 1 and false becomes 0.
                        isEmulator = emulator ? 1 : 0;
                        emulatorBrand = brand;
                    }

                    @Override
                    public void OnFailed(int code, String msg) {

                    }
                });
            }
        }

        return isEmulator;
    }

    /**
     * Returns the brand only when the device is known to be an emulator. Both -1 (unknown) and 0
     * give an empty string, so callers cannot tell "not checked yet" from "not an emulator".
     */
    public static String getEmulatorBrand() {
        if (isEmulator == 1) {
            return emulatorBrand;
        }
        return "";
    }

    /**
     * Builds three JSON payloads for one event: a category with the given status, an empty metric
     * and an extra that wraps an empty object. It hands the same objects to both reporting calls.
     * For example, reportLog("rn_init", "begin") yields category {"status":"begin"} and extra
     * {"extra":{}}.
     */
    private static void reportLog(String event, String result) {
        JSONObject categoryJson = new JSONObject();
        try {
            // JSONObject.put throws only for a null name or a non-finite number. Neither can occur
            // with these literal keys, so the exception is ignored.
            categoryJson.put("status", result);
        } catch (JSONException ignored) {
        }
        JSONObject metricJson = new JSONObject();
        JSONObject extraJson = new JSONObject();
        try {
            JSONObject extra = new JSONObject();
            extraJson.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ni.b(event, categoryJson, metricJson, extraJson);
        ISdkMonitorLogService iSdkMonitorLogService = ModuleManager.INSTANCE
                .getService(ISdkMonitorLogService.class);
        iSdkMonitorLogService.monitorEvent(event, categoryJson, metricJson, extraJson);

    }

    /**
     * The order of steps matters. The config is parsed first; non-main processes stop early;
     * EventBus and the bridge modules are registered; debug mode is set; then a runtime-support
     * check runs, and a failure leaves hasInit false. Only after that are the version flags,
     * invite binder, bundle mode and routes set up, and hasInit becomes true as the last step.
     */
    private void init(@NotNull Application application, @NonNull SdkConfig sdkConfig) {
        Timber.d(LOG_TAG, "rn init started");
        reportLog("rn_init", "begin");
        // When the "rn" key is absent, optString returns "{}", which Gson turns into an RnConfig
        // with every field at its default rather than null.
        final String rawRnConfig = sdkConfig.rawConfig.optString("rn", "{}");
        rnConfig = new Gson().fromJson(rawRnConfig, RnConfig.class);
        // Runs before the main-process check, so the base URL is set in every process. The call
        // passes null when parsing produced no config.
        BridgeHost.getInstance().setGumihoBaseUrl(rnConfig != null ? rnConfig.gumihoBaseUrl : null);
        // Other processes skip everything below, including hasInit. Their public API therefore
        // stays in the not-init state.
        if (!ProcessUtils.isInMainProcess(application)) {
            Timber.d(LOG_TAG, "rn init , not main process");
            return;
        }

        // Starts the asynchronous emulator query early, so the tri-state is usually known by the
        // time a caller asks.
        getIsEmulator();

        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        // Registration is what lets onLoginEvent receive login events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Registers the bundle-fetch, scene and prefetch bridge modules with the shared host
        // before any page can be opened.
        BridgeHost.getInstance().register(new GeckoBundleFetcher());
        BridgeHost.getInstance().register(new SceneBridgeModule());
        BridgeHost.getInstance().register(new PrefetchBridgeModule());

        PackageProvider.getInstance().register(new RnPackageProvider());

        // Sets RnFeatureFlags.releaseMode here, before anything reads it. reportOpenUrl reads it
        // to decide whether failures are logged.
        setDebug(application);

        // The enabled flag is set before the support check, so it stays on even when the runtime
        // is rejected just below.
        RnFeatureFlags.enabled = true;
        // If the runtime is not supported, init emits an error status and returns before hasInit
        // is set. Every gated entry point then keeps failing.
        if (!optional.rn.RnConfig.isRuntimeSupported()) {
            StatusEventHelper.sendStatusWithMsg("rn_init", "error", "not support");
            Timber.d(LOG_TAG, "rn not support");
            return;
        }

        PrefetchTracker.trackSdkInit();
        FrescoModule.initFresco(application);

        // Font lookups resolve against the bundle directory and channel key. This is the same
        // directory layout that checkNativeBundleExist builds by hand.
        ReactFontManager.setGetChannelPathListener(new ReactFontManager.GetChannelPathListener() {
            @Override
            public String getChannelPath(String uri) {
                return BundleFileFinder.findBundlePath(new File(RnFeatureFlags.getBundleDir()), RnRuntimeConfig.getChannelKey(), uri);
            }
        });

        Timber.d(LOG_TAG, "rn init begin");
        mApplication = application;
        // newVersion and PREFETCH_DATA are overridden only when both the main SDK config and
        // rnConfig exist; otherwise both keep their default of true.
        if (ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig()
                != null) {
            if (rnConfig != null) {
                newVersion = !rnConfig.old_version;
                PREFETCH_DATA = !rnConfig.pre_fetch_off;
            }
        }
        RnConfigManager.loadSavedConfig();

        // The binder receives newVersion after the override above, so moving this line earlier
        // would hand it the default value.
        mBRNInviteBind = new InviteBinder(mApplication, this, newVersion);
        // A bundleMode of -1 means unset. Only then is the value copied from rnConfig, so a mode
        // that was already set before this point is kept.
        if (RnFeatureFlags.bundleMode == -1 && ModuleManager.INSTANCE
                .getService(IMainInternalService.class).getSdkConfig() != null) {
            if (rnConfig != null) {
                RnFeatureFlags.bundleMode = rnConfig.bundleMode;
                Timber.d(LOG_TAG, "setup rnconfig" + RnFeatureFlags.bundleMode);
            }
        }
        mAppID = sdkConfig.appId;
        k.b("snssdk" + mAppID).a(new String[]{"snssdkrn" + mAppID})
                .a("bt.InviteBind", InviteRouter.class)
                .a("rnpage", GReactNativeActivity.class).a("gmrn", GReactNativeActivity.class)
                .a("rnpage_u", GReactNativeActivity.class).a("gmrn_u", GReactNativeActivity.class)
                .a("rnpage_p", GReactNativeActivityPortrait.class);

        // A loading_init of 0, which is also the value when there is no config, starts bundle
        // loading during init. Any other value leaves the public initBundlePackages for the host
        // to call later.
        int loadingInit = 0;
        if (ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig()
                != null) {
            if (rnConfig != null) {
                loadingInit = rnConfig.loading_init;
                Timber.d(LOG_TAG, "setup rnconfig" + RnFeatureFlags.bundleMode);
            }
        }

        if (loadingInit == 0) {
            // initBundlePackages does not use its Activity argument, so null is passed here.
            initBundlePackages(null);
        }

        ReactFeatureFlags.useArrayNativeAccessor = true;
        ReactFeatureFlags.useMapNativeAccessor = true;

        // Set only after every earlier step has run, so each early return above leaves the service
        // uninitialized.
        hasInit = true;
        StatusEventHelper.sendStatus("rn_init", "end");
    }

    /**
     * After a fixed one-second delay on the given handler, fetches the KV config. When the fetch
     * reports back, success or not, bundles are requested only if needPrefetch is set, and then
     * scene-type-0 data and images are prefetched. A null handler makes the call do nothing. The
     * application argument is not read.
     */
    private void pullKVConfig(Application mApplication, Handler mUIHandler,
            boolean needPrefetch) {
        if (mUIHandler == null) {
            return;
        }

        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RnConfigManager.fetchKvConfig(new BoolCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // needPrefetch only decides whether bundles are requested. The two
                        // prefetch calls below run on every result, even a failed fetch.
                        if (needPrefetch) {
                            initRNBundle();
                        }
                        preFetchNetData(0, null);
                        preFetchImage(0, null);
                    }
                });
            }
        }, 1 * 1000);
    }

    /**
     * The scene type tells the prefetch module where the call came from: 0 after a KV fetch, 1
     * after role info is reported, and 2 with the target URL when a page is opened. In all three
     * cases nothing happens while PREFETCH_DATA is false.
     */
    private void preFetchNetData(int scenetype, String refer) {
        if (PREFETCH_DATA) {
            BRNPreFetchModule.preFetchData(scenetype, refer);
        }
    }

    private void preFetchImage(int scenetype, String refer) {
        if (PREFETCH_DATA) {
            BRNPreFetchModule.preFetchImage(scenetype, refer);
        }
    }

    /**
     * On the newVersion path, requests bundles at once and schedules pullKVConfig 200 ms later;
     * since that call waits another second, the KV fetch starts about 1.2 s after this call. On
     * the older path with bundleMode unset, the bundle request waits for the KV result. With
     * bundleMode set, bundles and the KV fetch start together.
     */
    public void initBundlePackages(@NotNull Activity context) {
        RnBridgeLogger.logBridgeBegin("initBundlePackages", "");
        final Handler mUIHandler = new Handler(Looper.getMainLooper());
        Timber.d(LOG_TAG, "initBundlePackages");
        if (newVersion) {
            initRNBundle();
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullKVConfig(mApplication, mUIHandler, false);
                }
            }, 200);
        } else {
            if (RnFeatureFlags.bundleMode == -1) {
                pullKVConfig(mApplication, mUIHandler, true);
            } else {
                initRNBundle();
                pullKVConfig(mApplication, mUIHandler, false);
            }
        }
        RnBridgeLogger.logBridgeEnd("initBundlePackages", "");
    }

    /**
     * Thin wrapper that passes the current newVersion value, so every bundle request follows
     * whichever config path init selected.
     */
    private void initRNBundle() {
        RnPageOpener.requestBundles(newVersion);
    }

    /**
     * Builds <bundleDir>/<channelKey>/<host>/<host>.bundle and checks that the file exists. For
     * example, host "shop" gives .../<channelKey>/shop/shop.bundle. An empty or null host returns
     * false without touching the file system.
     */
    private static boolean checkNativeBundleExist(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String bundlePath = RnFeatureFlags.getBundleDir() + File.separator + RnRuntimeConfig.getChannelKey()
                + File.separator + host + File.separator + host + ".bundle";
        return new File(bundlePath).exists();
    }

    /**
     * Before init the listener is dropped and only an error is logged, so callers must register
     * again after init to receive Unity messages.
     */
    public void registerRNUnityNotificationListener(
            @NotNull IUnityNotificationListener listener) {
        RnBridgeLogger.logBridgeBegin("registerRNUnityNotificationListener", "");
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("registerRNUnityNotificationListener", "", "not init");
            return;
        }

        UnityMessageSender.registerListener(listener);
        RnBridgeLogger.logBridgeEnd("registerRNUnityNotificationListener", "");
    }

    /**
     * Delivered through the EventBus registration made in init. After each login, once
     * initialized, bundles are requested again.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        if (!hasInit) {
            return;
        }
        Timber.tag(LOG_TAG).d("invoke RnService onLoginEvent");
        initRNBundle();
    }

    /**
     * Has no init check: it starts the portrait-unaware RN activity directly, with the caller's
     * bundle copied into the intent extras.
     */
    public void openPage(@NotNull Activity context, @NotNull Bundle rnBundle) {
        Intent intent = new Intent(context, GReactNativeActivity.class);
        intent.putExtras(rnBundle);
        context.startActivity(intent);
    }

    /**
     * Casts the context to Application, so passing a plain Activity or any other non-Application
     * context throws ClassCastException.
     */
    public void onInit(Context context, @Nullable SdkConfig sdkConfig) {
        this.init((Application) context, sdkConfig);
    }

    /**
     * Copies the packaged "rn_bundle.zip" asset into the bundle directory used by the font lookup
     * and the bundle-existence check.
     */
    public void copyCommonBundle(@NotNull Context context) {
        String bundlePath = RnFeatureFlags.getBundleDir();
        optional.rn.RnConfig.copyAssetFile(context, "rn_bundle.zip", bundlePath);
    }

    /**
     * Checks the "war_end" scene. When it has an activity with a URL, that first URL is opened
     * through the two-argument appOpenMarketUrl.
     */
    public void gameWarDidFinish(@NotNull Activity context) {
        RnBridgeLogger.logBridgeBegin("gameWarDidFinish", "");
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("gameWarDidFinish", "", "not init");
            return;
        }

        openFaceCheck(context, "war_end", new IMarketListener() {
            @Override
            public void onMarketListGet(String uri) {
                appOpenMarketUrl(context, uri);
            }
        });
        RnBridgeLogger.logBridgeEnd("gameWarDidFinish", "");
    }


    /**
     * Stores the role id, server id and role name in both the game config service and
     * RuntimeConfig, so both stores hold the same role. On the newVersion path, a bundleStatus of
     * 1 skips the pull; any other value is reset to 0 and a bundle-config pull starts.
     * Scene-type-1 prefetch runs in either case.
     */
    public void updateGameConfig(@NotNull Activity context, @NotNull GmUploadInfo gmUploadInfo) {
        RnBridgeLogger.logBridgeBegin("updateGameConfig",
                "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId());
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("updateGameConfig",
                    "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId(), "not init");
            return;
        }

        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class)
                .setRoleId(gmUploadInfo.getRoleid());
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class)
                .setServerId(gmUploadInfo.getServerId());
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class)
                .setRoleName(gmUploadInfo.getRolename());
        RuntimeConfig.roleId = gmUploadInfo.getRoleid();
        RuntimeConfig.serverId = gmUploadInfo.getServerId();
        RuntimeConfig.roleName = gmUploadInfo.getRolename();
        RnBridgeLogger.logBridgeEnd("updateGameConfig",
                "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId());

        if (newVersion) {
            if (RnConfigManager.bundleStatus != 1) {
                RnConfigManager.bundleStatus = 0;
                RnConfigManager.pullBundleConfig("", null);
            }
        }
        preFetchNetData(1, null);
        preFetchImage(1, null);
    }

    /**
     * Performs no binding: after the init check it only writes begin and end log entries.
     */
    public void invitationPreBind(@NotNull Activity context) {
        RnBridgeLogger.logBridgeBegin("invitationPreBind", "");
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("invitationPreBind", "", "not init");
            return;
        }

        RnBridgeLogger.logBridgeEnd("invitationPreBind", "");
    }

    /**
     * Asks the config manager for the scene's activities, then passes the URL of the first
     * activity that has a non-empty URL to the listener. If the list is null, empty or has no
     * usable URL, the listener is never called, so callers cannot tell that case from one still
     * pending.
     */
    public void openFaceCheck(@NotNull Activity context, @NotNull String scene_type,
            IMarketListener marketListener) {
        RnBridgeLogger.logBridgeBegin("openFaceCheck", "type:" + scene_type);
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("openFaceCheck", "type:" + scene_type, "not init");
            return;
        }

        RnConfigManager.openActivityCheck(scene_type, new SceneListCallback() {
            @Override
            public void onSceneList(List<Scene.ActivityInfo> activityList) {
                if (marketListener == null) {
                    return;
                }
                if (activityList != null) {
                    if (activityList.size() > 0) {
                        for (Scene.ActivityInfo activity : activityList) {
                            if (activity != null && !TextUtils.isEmpty(activity.activityUrl)) {
                                marketListener.onMarketListGet(activity.activityUrl);
                                break;
                            }

                        }
                    }
                }
            }
        }, newVersion);
        RnBridgeLogger.logBridgeEnd("openFaceCheck", "type:" + scene_type);
    }

    /**
     * Forwards the event name and params to the window registered under windowToken. Which window
     * receives the event is decided by the registry.
     */
    public void sendEventToRN(@NotNull Activity context, String eventName, String params,
            String windowToken) {
        RnBridgeLogger.logBridgeBegin("sendEventToRN", "eventName:" + eventName + "&params:" + params + "&token:" + windowToken);
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("sendEventToRN",
                    "eventName:" + eventName + "&params:" + params + "&token:" + windowToken, "not init");
            return;
        }

        WindowRegistry.sendMessage(eventName, params, windowToken);
        RnBridgeLogger.logBridgeEnd("sendEventToRN",
                "eventName:" + eventName + "&params:" + params + "&token:" + windowToken);
    }

    /**
     * Records the role the same way as updateGameConfig and opens the first "home_show" activity
     * if there is one. If bundleMode is still unset, it restarts loading. It may pull bundle
     * config, then sends the icon_click icons to Unity and prefetches scene type 1.
     */
    public void gameHomeDidLoadWithRoleId(@NotNull Activity context,
            @NotNull GmUploadInfo gmUploadInfo) {
        RnBridgeLogger.logBridgeBegin("gameHomeDidLoadWithRoleId",
                "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId());
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("gameHomeDidLoadWithRoleId",
                    "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId(), "not init");
            return;
        }

        Timber.d(LOG_TAG, "gameHomeDidLoadWithRoleId");

        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class)
                .setRoleId(gmUploadInfo.getRoleid());
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class)
                .setServerId(gmUploadInfo.getServerId());
        ModuleManager.INSTANCE.getService(IGameSdkConfigService.class)
                .setRoleName(gmUploadInfo.getRolename());
        RuntimeConfig.roleId = gmUploadInfo.getRoleid();
        RuntimeConfig.serverId = gmUploadInfo.getServerId();
        RuntimeConfig.roleName = gmUploadInfo.getRolename();
        openFaceCheck(context, "home_show", new IMarketListener() {
            @Override
            public void onMarketListGet(String uri) {
                appOpenMarketUrl(context, uri);
            }
        });
        // bundleMode -1 means loading never completed. The newVersion path simply requests bundles
        // again; the older path starts a KV fetch, unless one is already running, so fetches are
        // not duplicated.
        if (RnFeatureFlags.bundleMode == -1) {
            if (newVersion) {
                initRNBundle();
            } else {
                if (!RnConfigManager.isFetching()) {
                    Handler mUIHandler = new Handler(Looper.getMainLooper());
                    pullKVConfig(context.getApplication(), mUIHandler, true);
                }
            }
        }
        if (newVersion) {
            if (RnConfigManager.bundleStatus != 1) {
                RnConfigManager.bundleStatus = 0;
                RnConfigManager.pullBundleConfig("", null);
            }
        }
        // Passing true makes the icon_click lookup send a show_icon message to Unity for each kept
        // activity.
        notifyIconClickSceneDid(true);
        preFetchNetData(1, null);
        preFetchImage(1, null);
        RnBridgeLogger.logBridgeEnd("gameHomeDidLoadWithRoleId",
                "roleid:" + gmUploadInfo.getRoleid() + "&serverid:" + gmUploadInfo.getServerId());
    }

    /**
     * Unlike the other gated methods, it returns silently before init, without writing an error
     * entry.
     */
    public void notifyIconClickSceneDid(@NotNull Activity context) {
        RnBridgeLogger.logBridgeBegin("notifyIconClickSceneDid", "");
        if (!hasInit) {
            return;
        }

        notifyIconClickSceneDid(true);
        RnBridgeLogger.logBridgeEnd("notifyIconClickSceneDid", "");
    }

    private Map<String, Scene.ActivityInfo> getActivityList(String scene_type) {
        return RnConfigManager.getActivitiesForScene(scene_type);
    }

    /**
     * Public form: fails the listener before init; otherwise it runs the shared lookup with Unity
     * messages turned off.
     */
    @Override
    public void getSceneData(Activity context, String sceneType, ScenseDataListener listener) {
        RnBridgeLogger.logBridgeBegin("getSceneData", sceneType);
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("getSceneData", sceneType, "not init");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        RnBridgeLogger.logBridgeEnd("getSceneData", sceneType);
        getSceneData(sceneType, false, listener);
    }

    /**
     * On the newVersion path, first pulls bundle config; on success it reads the scene's
     * activities from the config manager again, ignoring the map given to the callback. A pull
     * error calls onFailed. The older path answers synchronously from whatever is already cached.
     * Both paths hand the listener the filtered list built by the three-argument overload.
     */
    private void getSceneData(final String scene_type, final boolean for_unity,
            final ScenseDataListener listener) {
        RnBridgeLogger.logBridgeBegin("getSceneData", "type:" + scene_type + "&notify:" + for_unity);
        if (newVersion) {
            RnConfigManager.pullBundleConfig("", new MapCallback() {
                @Override
                public void onSuccess(Map scenes) {
                    Map<String, Scene.ActivityInfo> sceneActivities = getActivityList(scene_type);
                    List<Map<String, String>> result = getSceneData(scene_type, for_unity,
                            sceneActivities);
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                }

                @Override
                public void onError(String message) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
        } else {
            Map<String, Scene.ActivityInfo> sceneActivities = getActivityList(scene_type);
            List<Map<String, String>> result = getSceneData(scene_type, for_unity,
                    sceneActivities);
            if (listener != null) {
                listener.onSuccess(result);
            }
        }
    }

    /**
     * Turns each non-null activity into a string map with activityUrl, activityId and inGameId,
     * plus type, count and custom when notify data exists. Only entries that pass the filter are
     * added. With for_unity set, each added entry is also sent to Unity as a "show_icon" message.
     * A null or empty input returns an empty list without logging the end entry.
     */
    private List<Map<String, String>> getSceneData(String scene_type, boolean for_unity,
            Map<String, Scene.ActivityInfo> sceneActivities) {
        List<Map<String, String>> result = new ArrayList<>();
        if (sceneActivities == null || sceneActivities.size() < 1) {
            return result;
        }
        for (Iterator<Scene.ActivityInfo> iterator = sceneActivities.values().iterator(); iterator
                .hasNext(); ) {
            Scene.ActivityInfo activity = iterator.next();
            if (activity == null) {
                continue;
            }
            Map<String, String> activityMap = new HashMap<>();
            activityMap.put("activityUrl", activity.activityUrl);
            activityMap.put("activityId", activity.activityId);
            activityMap.put("inGameId", activity.inGameId);
            if (activity.notify != null) {
                activityMap.put("type", activity.notify.type);
                activityMap.put("count", activity.notify.count);
                activityMap.put("custom", activity.notify.custom);
            }
            String unityKey = UnityMessageSender.getUnityKey(activity.activityUrl);
            // Computed separately because in the condition below, && binds tighter than ||. A URL
            // whose host is exactly rnweb is kept even when its Unity key is empty or its bundle
            // files are missing.
            boolean webUrl = isWebUrl(activity.activityUrl);
            // keep web pages and entries whose bundle can be opened
            if (!TextUtils.isEmpty(unityKey) && (activity.skipBundleCheck || optional.rn.RnConfig.hasBundleFiles(unityKey))
                    || webUrl) {
                result.add(activityMap);
                if (for_unity) {
                    UnityMessageSender
                            .send(UnityMessageSender.buildMessage("show_icon", activityMap));
                }
            }
        }
        RnBridgeLogger.logBridgeEnd("getSceneData", "type:" + scene_type + "&notify:" + for_unity);
        return result;
    }

    private boolean isWebUrl(String url) {
        boolean isWebActivity = false;
        if (!TextUtils.isEmpty(url)) {
            Uri activityUri = Uri.parse(url);
            if (activityUri != null && activityUri.getHost() != null && activityUri.getHost()
                    .equals(WEB_HOST)) {
                isWebActivity = true;
            }
        }
        return isWebActivity;
    }

    /**
     * The listener does nothing, so the call exists only for its side effect. With forUnity set,
     * that side effect is the show_icon messages sent to Unity for the icon_click scene.
     */
    private void notifyIconClickSceneDid(boolean forUnity) {
        getSceneData("icon_click", forUnity, new ScenseDataListener() {
            @Override
            public void onSuccess(List<Map<String, String>> data) {
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Opens with no in-game id and no listener, so the caller learns the outcome only from the
     * returned boolean. A begin entry is logged here and again in the five-argument overload.
     */
    public boolean appOpenMarketUrl(@NotNull Activity context, @NotNull String url) {
        RnBridgeLogger.logBridgeBegin("appOpenMarketUrl", url);
        return appOpenMarketUrl(context, url, "", null);
    }

    /**
     * Calls a non-null listener exactly once, with either the URL or "" (early-return paths skip
     * the end log). On the older path, the cache counts as empty when activitiesByKey is null,
     * empty, or holds only a "common" entry. In that case bundles are requested and "" is
     * returned, so the caller must ask again after loading. The newVersion path asks the config
     * manager whether its cache is empty and looks the id up there.
     */
    public void fetchActivityUrlById(@NotNull String targetActivityId,
            @NotNull IMarketListener marketListener) {
        RnBridgeLogger.logBridgeBegin("fetchActivityUrlById", targetActivityId);
        if (!hasInit) {
            if (marketListener != null) {
                marketListener.onMarketListGet("");
                return;
            }
            return;
        }

        if (marketListener == null || TextUtils.isEmpty(targetActivityId)) {
            if (marketListener != null) {
                marketListener.onMarketListGet("");
            }
            return;
        }
        if (!newVersion) {
            if (RnConfigManager.activitiesByKey == null
                    || RnConfigManager.activitiesByKey.size() == 0
                    || (RnConfigManager.activitiesByKey.size() == 1
                    && null != RnConfigManager.activitiesByKey.get("common"))) {
                initRNBundle();
                marketListener.onMarketListGet("");
            } else {
                // Scans every id-keyed entry and answers with the first exact id match that has a
                // value. If nothing matches, control falls through to the "" answer below.
                for (Map.Entry<String, Scene.ActivityInfo> entry : RnConfigManager.activitiesById
                        .entrySet()) {
                    if (entry != null && entry.getKey() != null && entry.getKey()
                            .equals(targetActivityId)) {
                        if (entry.getValue() != null) {
                            marketListener.onMarketListGet(entry.getValue().activityUrl);
                            return;
                        }
                    }
                }
                marketListener.onMarketListGet("");
            }
        } else {
            if (RnConfigManager.isActivityCacheEmpty()) {
                initRNBundle();
                marketListener.onMarketListGet("");
            } else {
                String url = RnConfigManager.getUrlForId(targetActivityId);
                marketListener.onMarketListGet(url);
            }
        }
        RnBridgeLogger.logBridgeEnd("fetchActivityUrlById", targetActivityId);
    }

    /**
     * releaseMode is true only when neither the stored RN debug flag nor a debug file is present.
     * Any exception is swallowed and releaseMode keeps its previous value.
     */
    private void setDebug(Context context) {
        try {
            RnFeatureFlags.releaseMode = !getRNDebug() && !RnDebugFlags.hasDebugFile(context);
            Timber.tag(LOG_TAG).e(RnFeatureFlags.releaseMode + "");
        } catch (Exception e) {

        }
    }

    /**
     * Before init the listener fails. A null listener is logged and the call ends. If the
     * "success" flag in the "ReactKVConfig" preferences is already set, the value for key comes
     * back at once from the cached config. Otherwise a KV fetch starts after one second, and the
     * listener gets the value on success or onfailed on failure.
     */
    public void queryConfigValueByKey(@NotNull Activity context, @NotNull String key,
            IConfigLoadListener configLoadListener) {
        RnBridgeLogger.logBridgeBegin("queryConfigValueByKey", key);
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("queryConfigValueByKey", key, "not init");
            if (configLoadListener != null) {
                configLoadListener.onfailed();
            }
            return;
        }
        if (configLoadListener == null) {
            RnBridgeLogger.logBridgeError("queryConfigValueByKey", key, "call back is null");
            return;
        }

        SharedPreferences kvFlag = context.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE);
        boolean kvPullSuccess = kvFlag.getBoolean("success", false);

        if (kvPullSuccess) {
            configLoadListener.onsuccess(RnConfigManager.getCpConfig(key));
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                RnConfigManager.fetchKvConfig(new BoolCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            configLoadListener.onsuccess(
                                    RnConfigManager.getCpConfig(key));
                        } else {
                            configLoadListener.onfailed();
                        }
                    }
                });
            }, 1000);
        }

        RnBridgeLogger.logBridgeEnd("queryConfigValueByKey", key);
    }

    /**
     * Looks up notify data for one activity id with no type filter. With outputFirst false, the
     * newVersion path returns the whole list as JSON.
     */
    public void queryActivityNotifyById(@NotNull Activity context, final String id,
            IConfigLoadListener notifyLoadListener) {
        RnBridgeLogger.logBridgeBegin("queryActivityNotifyById", id);
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("queryActivityNotifyById", id, "not init");
            if (notifyLoadListener != null) {
                notifyLoadListener.onfailed();
            }
            return;
        }
        queryNotify(context, id, null, notifyLoadListener, false);
        RnBridgeLogger.logBridgeEnd("queryActivityNotifyById", id);
    }

    /**
     * The lookup is posted to the main looper, so the end entry is logged before it runs. The
     * older path answers with the type and count of the first activity that has notify data, or
     * {"activityUrl":"","type":"0","count":"0"} when none has any; a null scene or activity list
     * fails. The newVersion path answers {"list":[...]} when outputFirst is false, or the first
     * entry with notify data when it is true.
     */
    private void queryNotify(@NotNull Activity context, final String id, final String type,
            IConfigLoadListener notifyLoadListener, final boolean outputFirst) {
        RnBridgeLogger.logBridgeBegin("queryNotify", "id:" + id + "&type:" + type);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!newVersion) {
                    RnConfigManager
                            .fetchIconClickScene(new SceneCallback() {
                                @Override
                                public void onSceneLoaded(Scene scene) {
                                    if (notifyLoadListener == null) {
                                        return;
                                    }
                                    if (scene != null) {
                                        if (scene.activities == null) {
                                            notifyLoadListener.onfailed();
                                            return;
                                        }

                                        for (int i = 0; i < scene.activities.size(); i++) {
                                            Scene.ActivityInfo activity = scene.activities.get(i);
                                            if (null != activity) {
                                                if (activity.notify != null) {
                                                    JSONObject tmp = new JSONObject();
                                                    try {
                                                        tmp.put("type", activity.notify.type);
                                                        tmp.put("count", activity.notify.count);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                    notifyLoadListener
                                                            .onsuccess(tmp.toString());
                                                    return;
                                                }
                                            }
                                        }

                                        JSONObject tmp = new JSONObject();
                                        try {
                                            tmp.put("activityUrl", "");
                                            tmp.put("type", "0");
                                            tmp.put("count", "0");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        notifyLoadListener.onsuccess(tmp.toString());

                                    } else {
                                        notifyLoadListener.onfailed();
                                    }
                                }
                            }, type, id);
                } else {
                    RnConfigManager
                            .getNotifyList(type, id, new NotifyCallback() {
                                @Override
                                public void onNotifyList(
                                        List<NotifyResponse.NotifyData> notifyDataList) {
                                    // A null list is replaced by an empty one. With outputFirst
                                    // false this serializes to {"list":[]}, which is reported as
                                    // success rather than failure.
                                    if (notifyDataList == null) {
                                        notifyDataList = new ArrayList<>();
                                    }
                                    try {
                                        // Either branch returns after a success. Reaching the
                                        // failure call below therefore means no entry had notify
                                        // data, or an exception was swallowed along the way.
                                        if (!outputFirst) {
                                            Map<String, List<NotifyResponse.NotifyData>> notifyDataMap = new HashMap<>();
                                            notifyDataMap.put("list", notifyDataList);
                                            Gson gson = new Gson();
                                            String notifyDataListJSON = gson.toJson(notifyDataMap);
                                            notifyLoadListener.onsuccess(notifyDataListJSON);
                                            return;
                                        } else {
                                            try {
                                                JSONObject tmp = new JSONObject();

                                                // Only the first entry whose notify data is non-null
                                                // is reported. For example, if the first entry has
                                                // null notify data and the second has type 2 and
                                                // count 3, the answer carries type 2 and count 3
                                                // plus that entry's custom value.
                                                for (int i = 0; i < notifyDataList.size(); i++) {
                                                    NotifyResponse.NotifyData notifyData = notifyDataList
                                                            .get(i);
                                                    if (notifyData != null
                                                            && notifyData.notify != null) {
                                                        tmp.put("type", notifyData.notify.type);
                                                        tmp.put("count", notifyData.notify.count);
                                                        tmp.put("custom", notifyData.notify.custom);
                                                        notifyLoadListener.onsuccess(tmp.toString());
                                                        return;
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                    notifyLoadListener.onfailed();
                                }

                                @Override
                                public void onError(String message) {
                                    notifyLoadListener.onfailed();
                                }
                            });
                }
            }
        });
        RnBridgeLogger.logBridgeEnd("queryNotify", "id:" + id + "&type:" + type);
    }

    /**
     * Same lookup as the id form, but filtered by notify type and with no id. On the newVersion
     * path, the listener receives the whole matching list as JSON.
     */
    public void queryActivityNotifyByType(@NotNull Activity context, final String notifyType,
            IConfigLoadListener notifyLoadListener) {
        RnBridgeLogger.logBridgeBegin("queryActivityNotifyByType", "type:" + notifyType);
        if (!hasInit) {
            if (notifyLoadListener != null) {
                notifyLoadListener.onfailed();
            }
            return;
        }
        queryNotify(context, null, notifyType, notifyLoadListener, false);
        RnBridgeLogger.logBridgeEnd("queryActivityNotifyByType", "type:" + notifyType);
    }

    /**
     * Fixes the type to "icon_click" and turns on outputFirst, so the newVersion path answers with
     * just the first entry that has notify data.
     */
    public void queryActivityNotify(@NotNull Activity context, IConfigLoadListener notifyLoadListener) {
        RnBridgeLogger.logBridgeBegin("queryActivityNotify", "");
        if (!hasInit) {
            if (notifyLoadListener != null) {
                notifyLoadListener.onfailed();
            }
            return;
        }
        queryNotify(context, null, "icon_click", notifyLoadListener, true);
        RnBridgeLogger.logBridgeEnd("queryActivityNotify", "");
    }

    /**
     * Has no init check, so bridges can be added before init runs. A null bridge is ignored.
     */
    public void registerRNAPI(@NotNull ICommonBridgeInterface bridge) {
        RnBridgeLogger.logBridgeBegin("registerRNAPI", "");
        if (bridge != null) {
            RNBridgeRegistry.getInstance().register(bridge);
        }
        RnBridgeLogger.logBridgeEnd("registerRNAPI", "");
    }

    /**
     * Logs only in release mode, with fixed placeholder values for the fields this class does not
     * know. The code and message tell failures apart: 9999 means not initialized, 1004 means an
     * empty URL, and 1001 means loading is still in progress.
     */
    private static void reportOpenUrl(String url, int code, String msg) {
        if (!RnFeatureFlags.releaseMode) {
            return;
        }
        JwEventLogger.logOpenUrlFailed(url, "", "0.0", "0", 0, code, msg);
    }

    public boolean appOpenMarketUrl(@NotNull final Activity context, @NotNull final String url,
            @NotNull final String inGameID,
            final IRNPageListener listener) {
        return appOpenMarketUrl(context, url, inGameID, null, listener);
    }

    /**
     * Records the click time as startTime in an internal parameter map, which is passed separately
     * from the caller's customParams. If targetUrl is empty, the URL is looked up by inGameID.
     * While bundleMode is unset, loading restarts and the open fails, so the caller must retry
     * later. Otherwise scene-type-2 prefetch and scene logging run, and the page opener's boolean
     * is returned.
     */
    public boolean appOpenMarketUrl(@NotNull final Activity context, @NotNull final String targetUrl,
            @NotNull final String inGameID, final Map<String, ? extends Object> customParams,
            final IRNPageListener listener) {
        RnBridgeLogger.logBridgeBegin("appOpenMarketUrl", "url:" + targetUrl + "&inGameId:" + inGameID);

        long clickTime = System.currentTimeMillis();
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("startTime", clickTime);
        String url = targetUrl;
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("appOpenMarketUrl", "url:" + url + "&inGameId:" + inGameID, "not init");
            reportOpenUrl(targetUrl, 9999, "RN not init");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }

        // An empty URL is allowed only together with an in-game id. If both are empty, the error
        // is reported with code 1004 and the open fails.
        if (StringUtil.isNullOrEmpty(targetUrl)) {
            if (TextUtils.isEmpty(inGameID)) {
                Bundle bundle = new Bundle();
                bundle.putString("inGameID", inGameID);
                BridgeHost.getInstance()
                        .reportError(new ResponseErrorException("url is empty"),
                                bundle);
                reportOpenUrl(targetUrl, 1004, "url is empty");
                if (listener != null) {
                    listener.onFailed();
                }
                return false;
            }
            // Replaces the empty URL with the activity URL stored for inGameID. If that lookup is
            // also empty, the open fails with code 1004 as well.
            url = RnConfigManager.getActivityUrl(inGameID);
            if (TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("inGameID", inGameID);
                BridgeHost.getInstance()
                        .reportError(
                                new ResponseErrorException("url&inGameID is empty"), bundle);
                reportOpenUrl(url, 1004, "url is empty");
                if (listener != null) {
                    listener.onFailed();
                }
                return false;
            }
        }
        // bundleMode -1 means bundles are not ready yet. On the older path a KV fetch starts
        // unless one is already running; on the newVersion path bundles are requested. Either way
        // this attempt is reported with code 1001 and returns false.
        if (RnFeatureFlags.bundleMode == -1) {
            RnBridgeLogger.logBridgeError("appOpenMarketUrl", "url:" + url + "&inGameId:" + inGameID,
                    "kv is pulling");
            if (!newVersion) {
                if (!RnConfigManager.isFetching()) {
                    Handler mUIHandler = new Handler(Looper.getMainLooper());
                    pullKVConfig(context.getApplication(), mUIHandler, true);
                }
            } else {
                initRNBundle();
            }
            Bundle bundle = new Bundle();
            bundle.putString("inGameID", inGameID);
            BridgeHost.getInstance().reportError(new ModuleUnavailableException(), bundle);
            reportOpenUrl(url, 1001, "RN is pull");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
        RnBridgeLogger.logBridgeEnd("appOpenMarketUrl", "url:" + url + "&inGameId:" + inGameID);
        preFetchNetData(2, url);
        preFetchImage(2, url);
        SceneLogger.startSceneDefault();
        return RnPageOpener
                .openPage(context, url, new OpenCallback() {
                    @Override
                    public void onSuccess(String key) {
                        if (listener == null) {
                            return;
                        }

                        // The opener reports "rnweb" as the key for a web page, which becomes
                        // onPageCreated. Any other key is treated as an RN window token and passed
                        // to onWindowCreated.
                        if (WEB_HOST.equals(key)) {
                            listener.onPageCreated();
                        } else {
                            listener.onWindowCreated(key);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        if (listener == null) {
                            return;
                        }

                        listener.onFailed();
                    }
                }, inGameID, customParam, customParams);
    }


    /**
     * Returns true as soon as the close has been queued on the UI thread; the actual result
     * reaches the listener later. The begin entry is logged only after the init check, so calls
     * made before init produce just an error entry.
     */
    public boolean closeRNWindow(@NotNull final Activity context, @NotNull final String windowToken,
            final WindowListener windowListener) {
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("closeRNWindow", windowToken, "not init");
            if (windowListener != null) {
                windowListener.onWindowClosed(false);
            }
            return false;
        }

        RnBridgeLogger.logBridgeBegin("closeRNWindow", windowToken);
        context.runOnUiThread(() -> WindowRegistry
                .closeWindow(context, windowToken, new WindowRegistry.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (windowListener != null) {
                            windowListener.onWindowClosed(result);
                        }
                    }
                }));
        RnBridgeLogger.logBridgeEnd("closeRNWindow", windowToken);
        return true;
    }

    /**
     * Before init the listener is never called. Otherwise the listener gets one map per activity
     * that has a non-empty URL, holding its id, URL and in-game id. An empty list comes back when
     * entries exist but none has a URL, and null when the scene list is null or empty.
     */
    public void openFaceVerify(@NotNull Activity context, @NotNull String scene_type,
            @NotNull IActivityListener listener) {
        RnBridgeLogger.logBridgeBegin("openFaceVerify", scene_type);
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("openFaceVerify", scene_type, "not init");
            return;
        }

        RnConfigManager.openActivityCheck(scene_type, new SceneListCallback() {
            @Override
            public void onSceneList(List<Scene.ActivityInfo> activityList) {
                if (listener == null) {
                    return;
                }
                if (activityList != null) {
                    if (activityList.size() > 0) {
                        List<Map<String, String>> result = new ArrayList<>();
                        for (Iterator<Scene.ActivityInfo> iterator =
                             activityList.iterator(); iterator.hasNext(); ) {
                            Scene.ActivityInfo activity = iterator.next();
                            Map<String, String> activityMap = new HashMap<>();
                            if (activity != null && !TextUtils.isEmpty(activity.activityUrl)) {
                                activityMap.put("activityId", activity.activityId);
                                activityMap.put("activityUrl", activity.activityUrl);
                                activityMap.put("inGameId", activity.inGameId);
                                result.add(activityMap);
                            }
                        }
                        listener.onMarketListGet(result);
                        return;
                    }
                }
                listener.onMarketListGet(null);
            }
        }, newVersion);
        RnBridgeLogger.logBridgeEnd("openFaceVerify", scene_type);
    }

    /**
     * Polling form of the type query: it fails the listener before init and otherwise runs the
     * refresh-driven query with no id.
     */
    @Override
    public void queryActivityNotifyByType(@NotNull Activity context, @NotNull String notifyType,
            @NotNull IQueryNotifyListener listener) {
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("queryActivityNotifyByType", notifyType, "not init");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        queryActivityNotify(context, null, notifyType, listener);
    }

    /**
     * Polling form of the id query: it fails the listener before init and otherwise runs the
     * refresh-driven query with no type filter.
     */
    @Override
    public void queryActivityNotifyById(@NotNull Activity context, @NotNull String id,
            @NotNull IQueryNotifyListener listener) {
        if (!hasInit) {
            RnBridgeLogger.logBridgeError("queryActivityNotifyById", id, "not init");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        queryActivityNotify(context, id, null, listener);
    }

    /**
     * Marks the data as changed when any entry with notify data is missing from mCacheMap or
     * differs from it in count, type or custom. Every such entry is still written to the cache.
     * Entries without notify data are skipped, and a null list returns without calling the
     * listener. Delivery is held back while nothing changed and polls remain; once a change
     * appears or the polls run out, the listener gets this list.
     */
    private void cacheAllTheData(List<NotifyData> dataList, final String id, String type,
            IQueryNotifyListener listener,
            int remainCount, int refreshInterval) {

        if (dataList == null) {
            return;
        }

        boolean needRefreshData = false;
        for (NotifyData notifyData : dataList) {
            String key = notifyData.id;
            if (notifyData.notify == null) {
                continue;
            }
            // Once a change has been found, later entries are not compared, but the put below
            // still stores them.
            if (!needRefreshData) {
                if (mCacheMap.containsKey(key)) {
                    NotifyData oldNotifyData = mCacheMap.get(key);
                    if (oldNotifyData != null && oldNotifyData.notify != null) {
                        if (oldNotifyData.notify.count != notifyData.notify.count
                                || oldNotifyData.notify.type != notifyData.notify.type) {
                            needRefreshData = true;
                        }

                        if (!TextUtils.isEmpty(notifyData.notify.custom) && TextUtils
                                .isEmpty(oldNotifyData.notify.custom)) {
                            needRefreshData = true;
                        }

                        if (TextUtils.isEmpty(notifyData.notify.custom)) {
                            if (!TextUtils.isEmpty(oldNotifyData.notify.custom)) {
                                needRefreshData = true;
                            }
                        } else {
                            if (!notifyData.notify.custom.equals(oldNotifyData.notify.custom)) {
                                needRefreshData = true;
                            }
                        }
                    }
                } else {
                    needRefreshData = true;
                }
            }
            // The cache is updated even after a change is found, so the next poll compares against
            // this latest data.
            mCacheMap.put(key, notifyData);
        }

        // Each fetch uses up one poll. With refresh_times 3 and nothing changing, calls with 3, 2
        // and 1 lead to two delayed re-queries, and the third fetch delivers. On a first call with
        // an empty cache every id is new, so the data is delivered at once.
        remainCount--;
        if (!needRefreshData && remainCount > 0) {
            final int finalRemainCount = remainCount;
            if (!needRefreshData) {//数据没更新
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryActivityNotify(id, type, listener, finalRemainCount, refreshInterval);
                    }
                }, refreshInterval);
            }
            // Returning here keeps the unchanged data from reaching the listener while the delayed
            // re-query is pending.
            return;
        }

        if (listener == null) {
            return;
        }

        listener.onSuccess(dataList);
    }

    /**
     * Reads refresh_times and refresh_interval from the red-dot config. A missing value or a
     * non-Integer value throws and is caught, leaving the defaults of 1 and 0 ms. If only
     * refresh_interval fails, the refresh_times value already read is kept. With the defaults, the
     * first fetch is delivered directly.
     */
    private void queryActivityNotify(final @NotNull Activity context, final String id,
            final String notifyType, final IQueryNotifyListener listener) {
        HashMap<String, Object> redAlertConfig = RnConfigManager.getRedDotConfig();
        int refreshTimes = 1;
        int refreshInterval = 0;
        try {
            refreshTimes = (Integer) redAlertConfig.get("refresh_times");
            refreshInterval = (Integer) redAlertConfig.get("refresh_interval");
        } catch (Exception e) {
        }
        queryActivityNotify(id, notifyType, listener, refreshTimes, refreshInterval);
    }

    /**
     * Fetches once and hands the result to cacheAllTheData, which may schedule the next poll after
     * refreshInterval. Failures retry at once, without the delay, with remainCount reduced by one;
     * onFailed is called only when remainCount is already zero or below. The older path builds at
     * most one NotifyData from the first activity that has notify data, using its activityUrl as
     * the id.
     */
    private void queryActivityNotify(final String id, final String notifyType,
            final IQueryNotifyListener listener, final int remainCount,
            final int refreshInterval) {
        if (!newVersion) {
            RnConfigManager.fetchIconClickScene(new SceneCallback() {
                @Override
                public void onSceneLoaded(Scene scene) {
                    if (listener == null) {
                        return;
                    }
                    if (scene != null) {
                        if (scene.activities == null) {
                            if (remainCount <= 0) {
                                listener.onFailed();
                            } else {
                                queryActivityNotify(id, notifyType, listener, remainCount - 1,
                                        refreshInterval);
                            }
                            return;
                        }

                        for (int i = 0; i < scene.activities.size(); i++) {
                            Scene.ActivityInfo activity = scene.activities.get(i);
                            if (null != activity) {
                                List<NotifyData> tmp = new ArrayList<>();

                                if (activity.notify != null) {
                                    NotifyData notifyData = new NotifyData();
                                    notifyData.id = activity.activityUrl;
                                    notifyData.notify.count = NumberParser.parseInt(activity.notify.count);
                                    notifyData.notify.type = NumberParser
                                            .parseInt(activity.notify.type);
                                    tmp.add(notifyData);
                                    cacheAllTheData(tmp, id, notifyType, listener, remainCount,
                                            refreshInterval);
                                    return;
                                }
                            }
                        }
                        // When no activity has notify data, a single default NotifyData is passed
                        // on, so the listener can still receive a result instead of a failure.
                        List<NotifyData> tmp = new ArrayList<>();
                        tmp.add(new NotifyData());
                        cacheAllTheData(tmp, id, notifyType, listener, remainCount,
                                refreshInterval);
                    } else {
                        if (remainCount <= 0) {
                            listener.onFailed();
                        } else {
                            queryActivityNotify(id, notifyType, listener, remainCount - 1,
                                    refreshInterval);
                        }
                    }
                }
            }, notifyType, id);
        } else {
            RnConfigManager
                    .getNotifyList(notifyType, id, new NotifyCallback() {
                        @Override
                        public void onNotifyList(
                                List<NotifyResponse.NotifyData> notifyDataList) {
                            if (notifyDataList == null) {
                                notifyDataList = new ArrayList<>();
                            }
                            try {
                                List<NotifyData> tmp = new ArrayList<>();
                                // Converts each entry's count and type strings to numbers and
                                // copies custom and id. Any exception during conversion skips
                                // delivery and falls through to the retry-or-fail logic below.
                                for (NotifyResponse.NotifyData notifyData : notifyDataList) {
                                    NotifyData notifyData1 = new NotifyData();
                                    notifyData1.notify.count = NumberParser
                                            .parseInt(notifyData.notify.count);
                                    notifyData1.notify.type = NumberParser
                                            .parseInt(notifyData.notify.type);
                                    notifyData1.notify.custom = notifyData.notify.custom;
                                    notifyData1.id = notifyData.id;
                                    tmp.add(notifyData1);
                                }
                                cacheAllTheData(tmp, id, notifyType, listener, remainCount,
                                        refreshInterval);
                                return;
                            } catch (Exception e) {
                            }
                            if (remainCount <= 0) {
                                listener.onFailed();
                            } else {
                                queryActivityNotify(id, notifyType, listener, remainCount - 1,
                                        refreshInterval);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            if (remainCount <= 0) {
                                listener.onFailed();
                            } else {
                                queryActivityNotify(id, notifyType, listener, remainCount - 1,
                                        refreshInterval);
                            }
                        }
                    });
        }
    }

    /**
     * Has no init check and passes the registry's boolean result straight to a non-null listener.
     */
    @Override
    public void hideRNWindow(@NotNull final Activity context, @NotNull String windowToken,
            @NotNull final IWindowOperationListener listener) {
        WindowRegistry
                .hideWindow(context, windowToken, new WindowRegistry.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (listener != null) {
                            listener.onOperationResult(result);
                        }
                    }
                });
    }

    /**
     * Mirror of hideRNWindow: it asks the registry to show the window for the token and forwards
     * the result.
     */
    @Override
    public void showRNWindow(@NotNull final Activity context, @NotNull String windowToken,
            @NotNull final IWindowOperationListener listener) {
        WindowRegistry
                .displayWindow(context, windowToken, new WindowRegistry.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (listener != null) {
                            listener.onOperationResult(result);
                        }
                    }
                });
    }

    /**
     * Changes the stored flag only when the app context exists and the app is debuggable;
     * otherwise the call is silently ignored. A new value affects releaseMode only through
     * setDebug, which runs during init.
     */
    @Override
    public void setRNDebug(boolean rnDebug) {
        final Context context = ModuleManager.INSTANCE
                .getService(IMainInternalService.class).getAppContext();
        if (context != null && RnDebugFlags.isDebuggable(context)) {
            RnDebugFlags
                    .setRnFlagOpen(context, rnDebug);
        }
    }

    /**
     * Read during init by setDebug, so a flag stored before init keeps releaseMode off.
     */
    @Override
    public boolean getRNDebug() {
        final Context context = ModuleManager.INSTANCE
                .getService(IMainInternalService.class).getAppContext();
        return RnDebugFlags.isRnFlagOpen(context);
    }

    /**
     * Exceptions thrown by the binder are caught and turned into onFailed, so a caller's listener
     * hears back both when init has not run and when the bind throws.
     */
    @Override
    public void startBind(@NotNull Activity context, final IRNPageListener listener) {
        RnBridgeLogger.logBridgeBegin("rn_invite_start_bind", "");
        try {
            if (mBRNInviteBind != null) {
                mBRNInviteBind.bind(context, listener);
            } else {
                RnBridgeLogger.logBridgeError("rn_invite_start_bind", "", "not init");
                if (listener != null) {
                    listener.onFailed();
                }
            }
        } catch (Exception e) {
            RnBridgeLogger.logBridgeError("rn_invite_start_bind", "", "exception happen");
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * Copies each registry window into the public RNWindow model, field by field. The result is
     * never null; it is empty when the registry returns null.
     */
    @Override
    @NotNull
    public List<RNWindow> getOpenWindowList() {
        List<RnWindow> windows = WindowRegistry.getAllWindows();
        List<RNWindow> list = new ArrayList<>();
        if (windows != null) {
            for (RnWindow window : windows) {
                RNWindow window2 = new RNWindow();
                window2.inGameId = window.getInGameId();
                window2.isShowing = window.isShow();
                window2.type = window.getType();
                window2.windowId = window.getWindowToken();
                window2.url = window.getRNUrl();
                list.add(window2);
            }
        }
        return list;
    }

    /**
     * Has no init check and leaves closing every open RN window for this activity to the registry.
     */
    @Override
    public void popAllWindow(@NotNull Activity context) {
        WindowRegistry.closeAllWindows(context);
    }
}
