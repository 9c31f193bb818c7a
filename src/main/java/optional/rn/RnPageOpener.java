/*
 * Opens React Native module pages from URLs and keeps the module bundles up to date in the
 * background. openPage parses the URL and checks the activity, module names, bundle config,
 * version range and bundle source, rewrites the page host for orientation and SDK level, and hands
 * off to openWindow, which runs WindowRegistry.openWindow on the UI thread. When a bundle is
 * missing or out of range, the module name goes to enqueueModule. The shared static pendingModules
 * list batches those names, and FlushHandler drains it about a second later into loadModules.
 * loadModules, and the throttled fetches started by requestBundles, hand module lists to
 * GeckoBundleLoader: it does a full load until the static loaded flag is set, and updates after
 * that.
 */
package optional.rn;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so the loaded flag, the update timestamp and the pending queue are
 * shared by every caller in the process.
 */
public class RnPageOpener {

    /**
     * Stays false until GeckoBundleLoader.loadModules returns true. If that load fails, the next
     * batch tries a full load again instead of an update. Nothing in this class resets it.
     */
    private static boolean loaded = false;//bundle 是否已完成首次加载
    /**
     * Zero means no fetch has succeeded yet. It is written only in success callbacks, so a failed
     * fetch does not start the 30-second throttle in requestBundles.
     */
    private static long lastUpdateTime = 0;//上一次更新bundle的时间（成功更新的时间）。
    /**
     * Filled by enqueueModule and drained by FlushHandler, which copies and clears it while
     * holding the list's own lock.
     */
    private static final List<String> pendingModules = Collections.synchronizedList(new ArrayList<>());

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first initializes
     * this class. That thread must have a Looper, and it is where batched flushes and loadModules
     * runnables run.
     */
    static class FlushHandler extends Handler {
        private FlushHandler() {
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only message code 10009 is handled; it is the code that enqueueModule schedules.
            // Other codes are ignored.
            switch (msg.what) {
                case 10009:
                    //取出所有待处理模块，统一加载
                    List<String> modules = new ArrayList<>();
                    // The copy and the clear happen under the same lock, so a name enqueued while
                    // they run is neither lost nor loaded twice. It goes into the next batch
                    // instead.
                    synchronized (pendingModules) {
                        modules.addAll(pendingModules);
                        pendingModules.clear();
                    }
                    // loadModules posts a further runnable, so this message handler returns
                    // without doing the load itself.
                    loadModules(modules);
                    break;
            }
        }
    }

    /**
     * One handler carries both flush messages and loadModules runnables, so all bundle loading
     * runs one task at a time on its thread.
     */
    private static final FlushHandler flushHandler = new FlushHandler();

    /**
     * 更新 bundles
     */
    public static void requestBundles(final boolean needCommon) {
        // Returns without doing anything when the runtime is unsupported, and lastUpdateTime stays
        // unchanged.
        if (!RnConfig.isRuntimeSupported()) {
            return;
        }
        final long currentTime = System.currentTimeMillis();
        Log.e("mira", "get bundle" + lastUpdateTime + " " + currentTime);
        // Fetches when nothing has succeeded yet, when the clock moved backwards (negative
        // difference), or when at least 30000 ms have passed since the last success. Example: last
        // success at 100000 ms, now 120000 ms gives a difference of 20000, so nothing happens; at
        // 130000 ms the difference is 30000, so it fetches.
        if (lastUpdateTime == 0 || currentTime - lastUpdateTime < 0 || currentTime - lastUpdateTime >= (30 * 1000)) {
            // The fetch runs 2000 ms later on the main thread. Because lastUpdateTime changes only
            // on success, several calls made before a success each schedule their own fetch.
            Handler handler = new Handler(Looper.getMainLooper());
            if (!needCommon) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // bundleMode 1 or 2 requests only the module list. A value of -1 requests
                        // nothing. Any other value requests the common list first, then the module
                        // list.
                        if (RnFeatureFlags.bundleMode == 1 || RnFeatureFlags.bundleMode == 2) {
                            BridgeHost.getInstance().requestModules(new ModuleListCallback() {
                                @Override
                                public void onSuccess(List<String> list) {
                                    // A null or empty list loads nothing but still counts as a
                                    // success, so it still resets the throttle time.
                                    if (list != null && list.size() > 0) {
                                        loadModules(list);
                                    }
                                    lastUpdateTime = System.currentTimeMillis();
                                }

                                @Override
                                public void onFailed(String error) {
                                    Log.e("mira", "failed : " + error);
                                }
                            });
                        } else if (RnFeatureFlags.bundleMode != -1) {
                            // The module request is issued only after the common list succeeds. A
                            // failure at either step leaves lastUpdateTime unchanged, so the next
                            // call will try again.
                            BridgeHost.getInstance().requestCommonModules(new ModuleListCallback() {
                                @Override
                                public void onSuccess(final List<String> commonList) {
                                    Log.e("mira", "suecces commonlist : " + commonList.size());

                                    BridgeHost.getInstance().requestModules(new ModuleListCallback() {
                                        @Override
                                        public void onSuccess(List<String> list) {
                                            Log.e("mira", "suecces : " + list.size());
                                            // Common entries come first, followed by module
                                            // entries. Duplicates between the two lists are kept.
                                            List<String> modules = Collections.synchronizedList(new ArrayList<String>());
                                            modules.addAll(commonList);
                                            modules.addAll(list);
                                            // The size check skips loading when both lists came
                                            // back empty.
                                            if (modules != null && modules.size() > 0) {
                                                loadModules(modules);
                                            }
                                            lastUpdateTime = System.currentTimeMillis();
                                        }

                                        @Override
                                        public void onFailed(String error) {
                                            Log.e("mira", "failed111 : " + error);
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(String error) {
                                    Log.e("mira", "failed : " + error);
                                }
                            });
                        }
                    }
                }, 2 * 1000);
            } else {
                // When needCommon is true, only the startup modules are fetched, whatever the
                // value of bundleMode.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BridgeHost.getInstance().requestStartupModules(new ModuleListCallback() {
                            @Override
                            public void onSuccess(List<String> list) {
                                if (list != null && list.size() > 0) {
                                    loadModules(list);
                                }
                                lastUpdateTime = System.currentTimeMillis();
                            }

                            // Failure here is neither logged nor reported, and the throttle time
                            // is left as it was.
                            @Override
                            public void onFailed(String error) {
                            }
                        });
                    }
                }, 2 * 1000);
            }
        }
    }

    /**
     * Waits 100 ms on flushHandler, then loads the list. The "begin" and "end" status events
     * bracket the work and share the same list text.
     */
    private static final void loadModules(final List<String> modules) {
        flushHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text is computed once so that both status events describe the same list; a
                // null list is reported as literal text.
                final String content = modules != null ? modules.toString() : "list is null";
                StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "begin", content);
                // When BridgeHost reports that these modules are already being requested, the
                // runnable returns early and no "end" status is sent.
                if (BridgeHost.getInstance().isRequesting(modules)) {
                    return;
                }
                BridgeHost.getInstance().isRequesting(modules);
                // prepare() is called on both paths. The first batch to load successfully flips
                // loaded, and every batch after that is sent as an update.
                if (!RnPageOpener.loaded) {
                    GeckoBundleLoader.prepare();
                    loaded = GeckoBundleLoader.loadModules(modules);
                } else {
                    GeckoBundleLoader.prepare();
                    GeckoBundleLoader.updateModules(modules);
                }
                StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "end", content);
            }
        }, 100);
    }

    /**
     * 解析URL中的参数
     */
    private static Bundle parseQueryParams(final String query) {
        // Splits the query on '&' and each pair on its first '=' only, so "a=b=c" gives key "a"
        // with value "b=c". A pair without '=' is dropped. Values are not URL-decoded here, and a
        // later duplicate key overwrites an earlier one. A null or empty query gives an empty
        // Bundle.
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(query)) {
            String[] avPairs = query.split("&");
            for (String item : avPairs) {
                String[] keyValue = item.split("=", 2);
                if (keyValue.length >= 2) {
                    params.putString(keyValue[0], keyValue[1]);
                }
            }
        }
        return params;
    }

    /**
     * 打开rn网页
     */
    private static boolean openRnWeb(Activity activity, Uri uri, String inGameId,OpenCallback callback) {
        // Uri.getQueryParameter returns the decoded value of "url". The checks run in this order:
        // empty url, null activity, then the result of the open. Each failure reports an error
        // tagged with inGameID and calls onFail("-1").
        String urlRe = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(urlRe)) {
            Bundle extra = new Bundle();
            extra.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportError(new ResponseErrorException("url is empty"), extra);
            if (callback != null) {
                callback.onFail("-1");
            }
            return false;
        }
        if (null == activity) {
            Bundle extra = new Bundle();
            extra.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportError(new ResponseErrorException("activity is null"), extra);
            if (callback != null) {
                callback.onFail("-1");
            }
            return false;
        }
        // The screenOrientation query value is passed through as is and may be null.
        boolean result = BridgeHost.getInstance().openWebPage(activity, urlRe, uri.getQueryParameter("screenOrientation"), true);
        if (!result) {
            Bundle extra = new Bundle();
            extra.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportError(new ResponseErrorException("open failed"), extra);
            if (callback != null) {
                callback.onFail("-1");
            }
        } else {
            // On success the callback receives the fixed string "rnweb" rather than a value
            // returned by BridgeHost.
            if (callback != null) {
                callback.onSuccess("rnweb");
            }
        }
        return result;
    }

    /**
     * Empty names, and names already pending, are ignored. A flush is scheduled only when none is
     * waiting, so names added within the same second are loaded together. Example: A enqueued at 0
     * ms and B at 500 ms give a single flush at about 1000 ms carrying [A, B].
     */
    public static void enqueueModule(String module) {
        if (TextUtils.isEmpty(module)) {
            return;
        }
        if (pendingModules.contains(module)) {
            return;
        }
        pendingModules.add(module);
        if (!flushHandler.hasMessages(10009)) {
            flushHandler.sendEmptyMessageDelayed(10009, 1000);
        }
    }

    /**
     * RN模块页面跳转的入口
     *
     * @param activity  宿主Activity
     * @param urlRe     跳转URL
     */
    public static boolean openPage(Activity activity, String urlRe, final OpenCallback callback, final String inGameId, Map<String, Object> outParams, Map<String, ? extends Object> data){
        // Returns true only after the window open has been posted to the UI thread. The failure
        // paths below return false, and most of them call onFail("-1") and report an error first.
        StatusEventHelper.sendStatusWithMsg("rn_open_url", "begin", "url:" + urlRe + "&ingameid:" + inGameId);
        if (TextUtils.isEmpty(urlRe)) {
            if (callback != null) {
                callback.onFail("-1");
            }
            Bundle bundle = new Bundle();
            bundle.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportError(new ResponseErrorException("url is empty"), bundle);
            JwEventLogger.logOpenUrlFailed("", "", "0.0", "0", 0, 1004, "url is empty");
            return false;
        }
        RnLoadStatusLogger.logOpenUrl(urlRe);
        String version = "0.0";
        long startTime = System.currentTimeMillis();
        // A start time from outParams is used only when it is a Long. An Integer or any other type
        // falls back to the current time.
        if (null != outParams && outParams.containsKey("startTime")) {
            if (outParams.get("startTime") instanceof Long) {
                startTime = (Long) outParams.get("startTime");
            }
        }
        Uri uri = Uri.parse(urlRe);
        if (null == uri) {
            if (callback != null) {
                callback.onFail("-1");
            }
            Bundle bundle = new Bundle();
            bundle.putString("inGameID", inGameId);
            BridgeHost.getInstance().reportError(new ResponseErrorException("url cannot parse"), bundle);
            JwEventLogger.logOpenUrlFailed(urlRe, "", "0.0", "0", 0, 1004, "url cannot parse");
            return false;
        }
        // URLs with host "rnweb" are handled by openRnWeb before any module checks run.
        if ((null != uri.getHost()) && (uri.getHost().equals("rnweb"))) {
            return openRnWeb(activity, uri, inGameId,callback);
        }
        String arrRe[] = urlRe.split("\\?");
        Bundle bundle = new Bundle();
        String moduleName = null;
        String module = null;
        if (arrRe.length >= 2) {
            Bundle queryParams = parseQueryParams(arrRe[1]);
            module = queryParams.getString("rctModule");
            moduleName = queryParams.getString("rctModuleName");
            String moduleParams = null;
            try {
                // rctModuleParams defaults to "" and is URL-decoded before JSON conversion. A
                // malformed percent escape throws IllegalArgumentException, which is caught here,
                // leaving bundle as the empty Bundle created above.
                moduleParams = queryParams.getString("rctModuleParams", "");
                moduleParams = URLDecoder.decode(moduleParams, "UTF-8");
                if (null != moduleParams) {
                    bundle = RnConfig.jsonToBundle(moduleParams);
                }
                // jsonToBundle may return null; replacing it with an empty Bundle means the
                // getString call below cannot hit null.
                if (null == bundle) {
                    bundle = new Bundle();
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The scene type comes from the module params and defaults to "0". It is passed to the
        // failure logs and stored in the page bundle.
        String type = bundle.getString("type", "0");
        // Checked after parsing, so the error report can carry the parsed params bundle.
        if (null == activity) {
            StatusEventHelper.sendStatusWithMsg("rn_open_url", "error", "url:" + urlRe + "&ingameid:" + inGameId + "&error:activity is null");
            if (callback != null) {
                callback.onFail("-1");
            }
            BridgeHost.getInstance().reportError(new ResponseErrorException("activity is null"), bundle);
            JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1004, "activity is null");
            return false;
        }
        if (TextUtils.isEmpty(module)) {
            RnLogger.log("BRNWindowManager", "open window module null");
            if (callback != null) {
                callback.onFail("-1");
            }
            BridgeHost.getInstance().reportError(new ResponseErrorException("module is empty"), bundle);
            JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1004, "module is empty");
            return false;
        }
        if (TextUtils.isEmpty(moduleName)) {
            RnLogger.log("BRNWindowManager", "open window moduleName null");
            if (callback != null) {
                callback.onFail("-1");
            }
            BridgeHost.getInstance().reportError(new ResponseErrorException("moduleName is empty"), bundle);

            JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1004, "moduleName is empty");
            return false;
        }
        //读取模块对应的配置信息
        HashMap moduleConfig = RnConfig.getBundleInfo(activity, module);

        // A module with no config is allowed unless RnFeatureFlags.bundleRequired is set.
        if (moduleConfig == null && RnFeatureFlags.bundleRequired) {
            if (callback != null) {
                callback.onFail("-1");
            }
            BridgeHost.getInstance().reportError(new ResponseErrorException("bundle is null"), bundle);

            JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1004, "bundle is null");
            return false;
        }

        String commonVersion = "0.0";

        HashMap moduleInfo = null;
        HashMap modulesInfo = null;

        // version and modulesInfo are read only when the config has a "modules" map. moduleInfo is
        // the entry under moduleName, not under module.
        if (null != moduleConfig) {
            if (moduleConfig.containsKey("modules")) {
                version = (String) moduleConfig.get("version");
                modulesInfo = (HashMap) moduleConfig.get("modules");
                if (null != modulesInfo) {
                    moduleInfo = (HashMap) modulesInfo.get(moduleName);
                }
            }
        }
        if (TextUtils.isEmpty(version)) {
            version = "0.0";
        }
        // The range check runs only for a real version (not "0.0") and a range with two non-empty
        // bounds. Example: version "1.5" with range ["1.0", "1.4"] compares greater than "1.4", so
        // moduleName is queued for a refresh and the open fails with code 1001.
        String[] versionRange = BridgeHost.getInstance().getVersionRange(inGameId, urlRe);
        if (!TextUtils.isEmpty(version) && !"0.0".equals(version)) {
            if (versionRange != null && versionRange.length == 2 && !TextUtils.isEmpty(versionRange[0]) && !TextUtils.isEmpty(versionRange[1])) {
                if (VersionUtils.compareVersions(version, versionRange[0]) < 0 || VersionUtils.compareVersions(version, versionRange[1]) > 0) {
                    enqueueModule(moduleName);
                    BridgeHost.getInstance().reportError(new ModuleUnavailableException(), bundle);
                    if (callback != null) {
                        callback.onFail("-1");
                    }
                    JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1001, "version not match");
                    return false;
                }
            }
        }
        Log.e("mira test version", "page started");
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (null != bundle) {
            // These keys are written after the params from rctModuleParams, so they replace any
            // keys with the same names.
            bundle.putString("inGameID", inGameId);
            bundle.putLong("rnPageStartTime", startTime);
            bundle.putString("rnSceneType", type);
            bundle.putString("moduleVersion", version);
        }


        // This check runs after the bundle has been filled in, so the error report includes
        // inGameID, start time, type and version.
        if (!RnConfig.isRuntimeSupported()) {
            StatusEventHelper.sendStatusWithMsg("rn_open_url", "error", "url:" + urlRe + "&ingameid:" + inGameId + "&error:not support RN");
            if (callback != null) {
                callback.onFail("-1");
            }
            BridgeHost.getInstance().reportError(new RnNotSupportedException(), bundle);

            JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1003, "not support RN");
            return false;
        }

        // Falls back to moduleName when the module entry gives no non-empty fileName.
        String moduleFileName = moduleName;
        if (null != moduleInfo && moduleInfo.containsKey("fileName")) {
            String fileName = (String) moduleInfo.get("fileName");
            if (!TextUtils.isEmpty(fileName)) {
                moduleFileName = fileName;
            }
        }
        //读取依赖配置信息
        String[] dependenceVersion = new String[]{"0.0", "0.0"};//依赖的通用模块的版本范围
        String moduleVersion = "0.0";//模块版本

        if (moduleInfo != null && moduleInfo.containsKey("dependence")) {
            HashMap dependence = (HashMap) moduleInfo.get("dependence");
            // The dependence range is taken only from a map with more than one entry that contains
            // both minVersion and maxVersion; otherwise it stays "0.0"–"0.0".
            if (null != dependence && dependence.size() > 1) {
                if (dependence.containsKey("minVersion") && dependence.containsKey("maxVersion")) {
                    String maxVersion = (String) dependence.get("maxVersion");
                    String minVersion = (String) dependence.get("minVersion");
                    dependenceVersion = new String[]{minVersion, maxVersion};
                }
            }
        }

        if (moduleInfo != null && moduleInfo.containsKey("version")) {
            moduleVersion = (String) moduleInfo.get("version");
            if (TextUtils.isEmpty(moduleVersion)) {
                moduleVersion = "0.0";
            }
        }
        String commonFileName = "";
        HashMap common = null;
        // The common bundle entry sits beside the module entries under the "common" key of the
        // modules map.
        if (null != modulesInfo) {
            common = (HashMap) modulesInfo.get("common");
        }

        if (common == null) {
            // bundleMode 3 requires a common bundle. In debug mode the failure is reported and
            // onFail is called, but the open still continues.
            if (RnFeatureFlags.bundleMode == 3) {
                StatusEventHelper.sendStatusWithMsg("rn_open_url", "error", "url:" + urlRe + "&ingameid:" + inGameId + "&error:mode error");
                if (callback != null) {
                    callback.onFail("-1");
                }
                BridgeHost.getInstance().reportError(new RnNotSupportedException(), bundle);
                JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1003, "mode error");
                if (!BridgeHost.getInstance().isDebugEnabled()) {
                    return false;
                }
            }
        } else {
            if (common.containsKey("fileName")) {
                String commonName = (String) common.get("fileName");
                if (!TextUtils.isEmpty(commonName)) {
                    commonFileName = commonName;
                    // The first module opened with a common file name sets
                    // RnFeatureFlags.bundleName, and later modules leave it unchanged.
                    if (TextUtils.isEmpty(RnFeatureFlags.bundleName)) {
                        RnFeatureFlags.bundleName = module;
                    }
                }
            }
            if (common.containsKey("version")) {
                commonVersion = (String) common.get("version");
                if (TextUtils.isEmpty(commonVersion)) {
                    commonVersion = "0.0";
                }
            }
        }
        int fromWhere = 0;
        // fromWhere is read only outside debug mode; in debug mode it stays 0 and the source
        // checks are skipped. A value of 0 fails, 2 checks the packaged asset, 1 checks the
        // downloaded file, and any other value returns false without calling the callback.
        if (null != moduleConfig && moduleConfig.containsKey("fromWhere") && !BridgeHost.getInstance().isDebugEnabled()) {
            fromWhere = (Integer) moduleConfig.get("fromWhere");
            if (fromWhere == 0) {
                if (callback != null) {
                    callback.onFail("-1");
                }
                BridgeHost.getInstance().reportError(new ResponseErrorException("module is empty"), bundle);
                JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1004, "mode is empty");
                return false;
            } else if (fromWhere == 2) {
                // A missing bundle queues moduleName for a background refresh before failing, so a
                // later attempt can succeed. In debug mode the open goes on anyway.
                if (!BundleManager.isAssetBundleReady(activity, module, moduleName, moduleFileName)) {
                    JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1001, "bundle is not exist");
                    JwEventLogger.logLocalExist(type, version, moduleName, urlRe, 0);
                    StatusEventHelper.sendStatusWithMsg("rn_open_url", "error", "url:" + urlRe + "&ingameid:" + inGameId + "&error:bundle is not exist");
                    RnLogger.log("BRNWindowManager", "open window bundle  not found");
                    if (callback != null) {
                        callback.onFail("-1");
                    }
                    enqueueModule(moduleName);
                    BridgeHost.getInstance().reportError(new ModuleUnavailableException(), bundle);
                    if (!BridgeHost.getInstance().isDebugEnabled()) {
                        return false;
                    }
                }
            } else if (fromWhere == 1) {
                if (!BundleManager.isBundleFileExists(module, moduleName, moduleFileName)) {
                    JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1001, "bundle is not exist");
                    JwEventLogger.logLocalExist(type, version, moduleName, urlRe, 0);
                    StatusEventHelper.sendStatusWithMsg("rn_open_url", "error", "url:" + urlRe + "&ingameid:" + inGameId + "&error:bundle is not exist");
                    RnLogger.log("BRNWindowManager", "open window bundle  not found");
                    if (callback != null) {
                        callback.onFail("-1");
                    }
                    enqueueModule(moduleName);
                    BridgeHost.getInstance().reportError(new ModuleUnavailableException(), bundle);
                    if (!BridgeHost.getInstance().isDebugEnabled()) {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
        // Reached with fromWhere 0 when debug is enabled or the config has no fromWhere. Outside
        // debug mode that combination fails with "bundle not found".
        if (fromWhere == 0 && !BridgeHost.getInstance().isDebugEnabled()) {
            if (callback != null) {
                callback.onFail("-1");
            }
            BridgeHost.getInstance().reportError(new ResponseErrorException("bundle not found"), bundle);

            JwEventLogger.logOpenUrlFailed(urlRe, moduleName, version, type, 0, 1004, "bundle not found");
            return false;
        }
        JwEventLogger.logLocalExist(type, version, moduleName, urlRe, 1);

        // On API level 26 exactly, the rnpage, rnpage_p and gmrn hosts are rewritten to their _u
        // forms. On other levels, rnpage becomes rnpage_p for sensorPortrait. The bundle's
        // screenOrientation wins over the URL's: with bundle "landscape" and URL "sensorPortrait",
        // the URL is left unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (urlRe.contains("://rnpage?")) {
                urlRe = urlRe.replace("://rnpage?", "://rnpage_u?");
            }
            if (urlRe.contains("://rnpage_p?")) {
                urlRe = urlRe.replace("://rnpage_p?", "://rnpage_u?");
            }
            if (urlRe.contains("://gmrn?")) {
                urlRe = urlRe.replace("://gmrn?", "://gmrn_u?");
            }
        } else {
            if (urlRe.contains("://rnpage?")) {
                String screenOrientation = uri.getQueryParameter("screenOrientation");
                String bundleOrientation = bundle.getString("screenOrientation");
                if (TextUtils.isEmpty(bundleOrientation)) {
                    if ("sensorPortrait".equals(screenOrientation)) {
                        urlRe = urlRe.replace("://rnpage?", "://rnpage_p?");
                    }
                } else if ("sensorPortrait".equals(bundleOrientation)) {
                    urlRe = urlRe.replace("://rnpage?", "://rnpage_p?");
                }
            }
        }

        // Holds the common version, the dependence range and the module identity that are passed
        // along with the window open.
        Bundle dependenceInfo = new Bundle();
        dependenceInfo.putString("commonVersion", commonVersion);

        if (null != dependenceVersion && dependenceVersion.length >= 2) {
            dependenceInfo.putString("maxVersion", dependenceVersion[1]);
            dependenceInfo.putString("minVersion", dependenceVersion[0]);
            dependenceInfo.putString("moduleName", moduleName);
            dependenceInfo.putString("bundleVerion", moduleVersion);
            dependenceInfo.putString("module", module);
        }
        JwEventLogger.logOpenUrl(urlRe, moduleName, version, type, 1);
        // Caller data is merged after the fixed keys have been written to the page bundle.
        if (bundle != null && data != null) {
            RnConfig.putMapIntoBundle(bundle, data);
        }

        // The window open runs later on the UI thread. The "end" status and the true return value
        // do not wait for it.
        openWindow(activity, urlRe, bundle, module, moduleName, moduleFileName, commonFileName, dependenceInfo, fromWhere,callback);
        StatusEventHelper.sendStatusWithMsg("rn_open_url", "end", "url:" + urlRe + "&ingameid:" + inGameId);

        return true;
    }

    /**
     * runOnUiThread runs the task immediately when called on the UI thread and posts it otherwise.
     * onSuccess receives whatever string WindowRegistry returns, without checking it. With a null
     * activity, the failure is reported with the params bundle.
     */
    public static void openWindow(final Activity activity, final String url, final Bundle params, final String module, final String moduleName, final String moduleFileName, final String commonFileName, final Bundle dependenceVersion, final int fromWhere, final OpenCallback callback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RnLogger.log("BRNBundleManager", "open window:" + url);
                    String msg = WindowRegistry.openWindow(activity, url, params, module, moduleName, moduleFileName, commonFileName, dependenceVersion, fromWhere);
                    if (callback != null) {
                        callback.onSuccess(msg);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFail("-1");
            }
            BridgeHost.getInstance().reportError(new ResponseErrorException("activity is null"), params);
        }

    }

}
