/*
 * Builds React Native instance managers from JS bundles that ship in the app's assets under
 * "react/<module>/<name>.bundle" or are stored on disk in the directory
 * RnFeatureFlags.getBundlePath returns, and loads extra sub-bundles into a running instance.
 * createInstance can keep one prebuilt holder per source (0 for assets, 1 for files) in static
 * fields. loadCommonBundle fills that cache, and takeInstance hands the holder out once and then
 * clears it. The readiness checks decide which source a path is built from before any builder is
 * made. Each holder pairs a manager with the LoadErrorHandler installed in release mode and the
 * orientation it was built for.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeUtil;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class BundleManager {

    /**
     * Pairs a manager with its error handler and the orientation it was built for. Callers compare
     * landscape with the requested orientation before reusing a holder, and the fields are public
     * so InstanceCache can null out manager after destroying it.
     */
    public static class InstanceHolder {
        public ReactInstanceManager manager;
        public LoadErrorHandler errorHandler;
        public boolean landscape = true;

        public InstanceHolder(ReactInstanceManager mgr, LoadErrorHandler handler, boolean land) {
            this.manager = mgr;
            this.errorHandler = handler;
            this.landscape = land;
        }
    }

    /**
     * Cached asset-source (0) holder. createInstance sets it when cacheIt is true, and
     * takeInstance clears it when handing it out.
     */
    private static InstanceHolder commonHolder = null;
    /**
     * Cached file-source (1) holder, with the same lifecycle as commonHolder.
     */
    private static InstanceHolder fileHolder = null;
    private static final String COMMON_BUNDLE_PATH = "react" + File.separator + "common" + File.separator + "common.bundle";

    /**
     * Returns null after calling onInstanceDestroyed when the bundle or its directory is missing.
     * module and bundDir start as RnFeatureFlags.bundleName and switch to the common bundle name
     * and directory "common" when that flag is empty.
     */
    private static InstanceHolder createInstance(
            Application app,
            final int source,
            boolean cacheIt,
            final RnInstanceCallback callback,
            String bundle,
            Bundle commonVeInfo,
            boolean land) {

        String module = RnFeatureFlags.bundleName;
        String bundDir = RnFeatureFlags.bundleName;
        if (TextUtils.isEmpty(RnFeatureFlags.bundleName)) {
            module = RnFeatureFlags.commonBundleName;
            bundDir = "common";
        }
        // An empty bundle argument also selects the common module, even when bundleName is set, so
        // the readiness checks below look for the common bundle.
        if (TextUtils.isEmpty(bundle)) {
            module = RnFeatureFlags.commonBundleName;
            bundDir = "common";
        }

        ReactInstanceManagerBuilder builder = null;
        if (source == 0) {
            // With caching requested, an existing holder is returned without checking its
            // orientation or the bundle argument, and the callback is not called.
            if (commonHolder != null && cacheIt) {
                return commonHolder;
            }
            // 如果assets下bundle无效
            if (!isAssetBundleReady(app.getApplicationContext(), module, bundDir, bundle)) {
                // onInstanceDestroyed is the only failure signal the callback gets, because no
                // manager was built.
                if (callback != null) {
                    callback.onInstanceDestroyed();
                }
                return null;
            }
            // With bundle "home" and module "shop", the path becomes "react/shop/home.bundle".
            // With an empty bundle, the fixed common asset path is used instead.
            String path = COMMON_BUNDLE_PATH;
            if(!TextUtils.isEmpty(bundle)){
                path = "react" + File.separator + module + File.separator + bundle + ".bundle";
            }
            builder = ReactInstanceManager.builder()
                    .setApplication(app)
                    .setBundleAssetName(path)
                    .setJSMainModulePath("index")
                    .addPackage(new BasePackage())
                    .addPackage(new AuxPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ExtraPackage());
        } else if (source == 1) {
            if (fileHolder != null && cacheIt) {
                return fileHolder;
            }
            // isBundleFileReady uses bundDir as the file name when bundle is empty.
            if (!isBundleFileReady(module, bundDir, bundle)) {
                if (callback != null) {
                    callback.onInstanceDestroyed();
                }
                return null;
            }
            String path = "";
            if(!TextUtils.isEmpty(bundle)){
                // A named bundle is read from the module's directory. An empty bundle is read from
                // the common bundle's directory under RnFeatureFlags.defaultBundleName.
                String dir = RnFeatureFlags.getBundlePath(module);
                if (TextUtils.isEmpty(dir)) {
                    if (callback != null) {
                        callback.onInstanceDestroyed();
                    }
                    return null;
                }
                path = dir + File.separator + bundle + ".bundle";
            } else{
                String dir = RnFeatureFlags.getBundlePath(RnFeatureFlags.commonBundleName);
                if (TextUtils.isEmpty(dir)) {
                    if (callback != null) {
                        callback.onInstanceDestroyed();
                    }
                    return null;
                }
                path = dir + File.separator + RnFeatureFlags.defaultBundleName;
            }
            builder = ReactInstanceManager.builder()
                    .setApplication(app)
                    .setJSBundleFile(path)
                    .setJSMainModulePath("index")
                    .addPackage(new BasePackage())
                    .addPackage(new AuxPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ExtraPackage());

        }
        // A package registered with PackageProvider is added for either source, after the four
        // fixed packages.
        ReactPackage pkg = PackageProvider.getInstance().getPackage();
        if (pkg != null) {
            builder.addPackage(pkg);
        }

        // Errors from this instance are labelled as the common module at version "0.0", whatever
        // bundle was loaded.
        HashMap hostInfo = new HashMap();
        hostInfo.put("moduleName", "common");
        hostInfo.put("appName", "common");
        hostInfo.put("moduleVersion", "0.0");
        LoadErrorHandler handler = new LoadErrorHandler(hostInfo);
        // The handler is installed only in release mode. Otherwise developer support is turned on
        // below and native call errors are not routed to it.
        if (RnFeatureFlags.releaseMode) {
            builder.setNativeModuleCallExceptionHandler(handler);
        }

        final ReactInstanceManager manager = builder
                .setUseDeveloperSupport(!RnFeatureFlags.releaseMode)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .build();
        // The listener is registered before createReactContextInBackground starts the load, so the
        // initialization event reaches the callback.
        manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                if (callback != null) {
                    callback.onInstanceCreated(manager);
                }
            }
        });
        // commonVeInfo, such as the commonVersion and module values built by loadCommonBundle, is
        // attached before the context starts loading.
        manager.setBundleInfo(commonVeInfo);
        manager.createReactContextInBackground();

        // When caching, the holder replaces any earlier holder of the same source.
        InstanceHolder holder = new InstanceHolder(manager, handler, land);
        if (cacheIt) {
            if (source == 0) {
                commonHolder = holder;
            } else if (source == 1) {
                fileHolder = holder;
            }
        }
        return holder;
    }

    /**
     * Always builds a fresh, uncached instance. It returns null if the bundle is not found.
     */
    public static InstanceHolder getInstance(
            Application app,
            int source,
            final RnInstanceCallback callback,
            String bundle,
            Bundle commonVeInfo,
            boolean land) {
        return createInstance(app, source, false, callback, bundle, commonVeInfo, land);
    }

    /**
     * Acts only when bundleMode is 3. It reads the module's config entry "modules" -> "common";
     * for example, {"fileName":"base","version":"1.2"} gives commonName "base" and version "1.2".
     * It then prebuilds a cached instance with no callback.
     */
    public static void loadCommonBundle(Application app, int source, boolean land) {
        if (RnFeatureFlags.bundleMode == 3) {
            String module = RnFeatureFlags.commonBundleName;
            if (!TextUtils.isEmpty(RnFeatureFlags.bundleName)) {
                module = RnFeatureFlags.bundleName;
            }
            HashMap all = RnConfig.getBundleInfo(app, module);
            HashMap modules = null;
            HashMap common = null;
            if (all != null) {
                modules = (HashMap) all.get("modules");
            }
            if (modules != null) {
                common = (HashMap) modules.get("common");
            }
            String commonName = "";
            String ver = "0.0";
            // A missing entry or an empty fileName leaves commonName "", which makes
            // createInstance switch to the common bundle path.
            if (common != null) {
                if (common.containsKey("fileName")) {
                    String fileName = (String) common.get("fileName");
                    if (!TextUtils.isEmpty(fileName)) {
                        commonName = fileName;
                    }
                }
                // A version key that is present but empty resets the version to "0.0". A missing
                // key keeps the default.
                if (common.containsKey("version")) {
                    ver = (String) common.get("version");
                    if (TextUtils.isEmpty(ver)) {
                        ver = "0.0";
                    }
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("commonVersion", ver);
            bundle.putString("module", module);

            // The returned holder is not needed here, because caching stores it in the static
            // field that takeInstance reads.
            createInstance(app, source, true, null, commonName, bundle, land);
        }
    }

    /**
     * Hands out a cached holder at most once. It is returned and cleared only if its orientation
     * matches and its manager has started creating the initial context; otherwise it stays cached
     * and null is returned. Sources other than 0 and 1 also get null.
     */
    public static InstanceHolder takeInstance(Application app, int source, boolean land) {
        if (source == 0) {
            if (commonHolder == null) {
                return null;
            }
            if (commonHolder.manager != null) {
                if (commonHolder.landscape != land) {
                    return null;
                }
                if (commonHolder.manager.hasStartedCreatingInitialContext()) {
                    InstanceHolder holder = commonHolder;
                    commonHolder = null;
                    return holder;
                }
            }
            return null;
        }
        if (source == 1) {
            if (fileHolder == null) {
                return null;
            }
            if (fileHolder.manager != null) {
                if (fileHolder.landscape != land) {
                    return null;
                }
                if (fileHolder.manager.hasStartedCreatingInitialContext()) {
                    InstanceHolder holder = fileHolder;
                    fileHolder = null;
                    return holder;
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Returns false when the manager is null or has no current React context yet.
     */
    public static boolean loadBundle(ReactInstanceManager manager, String module, String modName, String name, Bundle veInfo, Context context) {
        CatalystInstance instance = getCatalystInstance(manager);
        if (instance == null) {
            return false;
        }
        return loadBundleIntoInstance(instance, module, modName, name, veInfo, context, manager.getCurrentReactContext());
    }

    // 如果返回false 是指bundle不可用
    // 打log
    public static boolean loadBundleIntoInstance(CatalystInstance instance, String module, String modName, String name, Bundle veInfo, Context context, ReactContext rnContext) {
        int type = -1;
        String ver = "0.0";
        if (veInfo != null) {
            // The version is read under the key "bundleVerion" and defaults to "0.0". It is used
            // only for the start and loaded log events.
            ver = veInfo.getString("bundleVerion", "0.0");
        }
        JwEventLogger.logSubbundleStart(name, ver);
        long start = System.currentTimeMillis();

        String url = instance.getSourceURL();
        if (!url.startsWith("assets://")) {
            type = 1;
        } else {
            type = 0;
        }
        if (type == 1) {
            // Returning false here skips logSubbundleLoaded, so a missing bundle logs only the
            // start event.
            if (!isBundleFileReady(module, modName, name)) {
                return false;
            }
        } else {
            if (!isAssetBundleReady(context, module, modName, name)) {
                return false;
            }
        }
        if (type == 1) {
            String dir = RnFeatureFlags.getBundlePath(module);
            if (TextUtils.isEmpty(dir)) {
                return false;
            }
            String target = dir + File.separator + name + ".bundle";
            // The file path is passed both as the file name and as the source URL.
            loadFromFile(target, instance, target, false);
            // For files, the event payload is the bundle directory. The asset branch sends the
            // asset path instead.
            emitBundleChanged(rnContext, dir);
        } else {
            String bundleFilePath = "react" + File.separator + module + File.separator + name + ".bundle";
            loadFromAsset(context, instance, bundleFilePath, false);
            emitBundleChanged(rnContext, bundleFilePath);
        }
        // The duration is the milliseconds from start until the load call returns.
        JwEventLogger.logSubbundleLoaded(name, ver, System.currentTimeMillis() - start, 1);
        return true;
    }

    /**
     * Notifies JS through RCTDeviceEventEmitter with the event "sm-bundle-changed". rnContext is
     * dereferenced, so it must be non-null.
     */
    public static void emitBundleChanged(ReactContext rnContext, String bundleFilePath) {
        rnContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("sm-bundle-changed", bundleFilePath);

    }

    static private void loadFromAsset(Context context, CatalystInstance catalystInstance, String assetUrl, boolean loadSynchronously) {
        BridgeUtil.loadScriptFromAsset(context, catalystInstance, assetUrl, loadSynchronously);
    }

    static private void loadFromFile(String fileName, CatalystInstance catalystInstance, String sourceUrl, boolean loadSynchronously) {
        BridgeUtil.loadScriptFromFile(fileName, catalystInstance, sourceUrl, loadSynchronously);
    }

    /**
     * Logs and returns null when the manager is null or has no current React context.
     */
    @Nullable
    static public CatalystInstance getCatalystInstance(ReactInstanceManager manager) {
        if (manager == null) {
            RnLogger.log("BRN", "manager is null!!");
            return null;
        }
        ReactContext context = manager.getCurrentReactContext();
        if (context == null) {
            RnLogger.log("BRN", "context is null!!");
            return null;
        }
        return context.getCatalystInstance();
    }

    /**
     * A bundle counts as ready when "<getBundlePath(module)>/<name>.bundle" is an existing regular
     * file longer than zero bytes. For example, module "shop", bundDir "shop" and an empty name
     * check "<dir>/shop.bundle".
     */
    public static boolean isBundleFileReady(String module, String bundDir, String name) {
        if (TextUtils.isEmpty(bundDir) || TextUtils.isEmpty(module)) {
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            name = bundDir;
        }
        String dir = RnFeatureFlags.getBundlePath(module);
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        String target = dir + File.separator + name + ".bundle";
        File file = new File(target);
        if (file != null && file.exists() && file.isFile() && file.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a two-element array of {any ".bundle" file present, "bundle.json" present} for the
     * module's directory on disk. Both are false when the module or directory is empty or the
     * directory cannot be listed.
     */
    public static boolean[] getLocalBundleFlags(String module) {
        boolean bundleFlag = false;
        boolean jsonFlag = false;

        if (TextUtils.isEmpty(module)) {
            return new boolean[]{bundleFlag, jsonFlag};
        }

        String dir = RnFeatureFlags.getBundlePath(module);
        if (TextUtils.isEmpty(dir)) {
            return new boolean[]{bundleFlag, jsonFlag};
        }

        File file = new File(dir);
        String[] fileList = file.list();
        if (fileList == null) {
            return new boolean[]{bundleFlag, jsonFlag};
        } else if (file != null && file.length() >= 1) {
            for (int i = 0; i < fileList.length; ++i) {
                if (fileList[i] != null && fileList[i].endsWith(".bundle")) {
                    bundleFlag = true;
                }
                if ("bundle.json".equals(fileList[i])) {
                    jsonFlag = true;
                }
            }
        }
        return new boolean[]{bundleFlag, jsonFlag};
    }

    /**
     * Returns the same {bundle, json} pair for the asset folder "react/<module>". Both are false
     * on an empty listing or an IOException.
     */
    public static boolean[] getAssetBundleFlags(Context context, String module) {
        boolean bundleFlag = false;
        boolean jsonFlag = false;

        if (TextUtils.isEmpty(module)) {
            return new boolean[]{bundleFlag, jsonFlag};
        }

        try {
            String[] jsFiles = context.getResources().getAssets().list("react" + File.separator + module);
            if (jsFiles.length <= 0) {
                return new boolean[]{bundleFlag, jsonFlag};
            }
            for (String file : jsFiles) {
                if ("bundle.json".equals(file)) {
                    jsonFlag = true;
                }
                if (file != null && file.endsWith(".bundle")) {
                    bundleFlag = true;
                }
            }
        } catch (IOException e) {
            return new boolean[]{bundleFlag, jsonFlag};
        }
        return new boolean[]{bundleFlag, jsonFlag};
    }


    /**
     * Applies exactly the same checks as isBundleFileReady.
     */
    public static boolean isBundleFileExists(String module, String bundDir, String name) {
        if (TextUtils.isEmpty(bundDir) || TextUtils.isEmpty(module)) {
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            name = bundDir;
        }
        String dir = RnFeatureFlags.getBundlePath(module);
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        String target = dir + File.separator + name + ".bundle";
        File file = new File(target);
        if (file != null && file.exists() && file.isFile() && file.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks for an exact "<name>.bundle" entry in the asset folder "react/<module>", falling back
     * to modName when name is empty. Unlike the file check, the content length is not checked.
     */
    public static boolean isAssetBundleReady(Context context, String module, String modName, String name) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(modName)) {
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            name = modName;
        }
        try {
            String[] jsFiles = context.getResources().getAssets().list("react" + File.separator + module);
            if (jsFiles.length <= 0) {
                return false;
            }
            String target = name + ".bundle";
            for (String file : jsFiles) {
                if (target.equals(file)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Returns true only when "react/<module>" in assets lists a "bundle.json" entry.
     */
    public static boolean hasAssetBundleJson(Context context, String module) {
        if (TextUtils.isEmpty(module)) {
            return false;
        }
        try {
            String[] jsFiles = context.getResources().getAssets().list("react" + File.separator + module);
            if (jsFiles.length <= 0) {
                return false;
            }
            for (String file : jsFiles) {
                if ("bundle.json".equals(file)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    // 如果都没有 且releaseMode 直接返回null
    public static InstanceHolder createActivityInstance(Activity activity, String module, String bundleDir, String name, boolean land) {
        // A downloaded file takes precedence over an asset of the same bundle. In debug mode, when
        // neither exists, a file-based manager is still built.
        int source = 0;
        if (isBundleFileReady(module, bundleDir, name)) {
            source = 1;
        } else if (isAssetBundleReady(activity, module, bundleDir, name)) {
            source = 0;
        } else {
            if (RnFeatureFlags.releaseMode) {
                return null;
            } else {
                source = 1;
            }
        }
        return buildActivityInstance(activity, source == 0, module, bundleDir, name, land);
    }

    /**
     * hasInternal true selects the asset bundle. Unlike createInstance, this does not register a
     * listener or start context creation; the manager is returned in BEFORE_CREATE with the
     * activity set as its current activity.
     */
    private static InstanceHolder buildActivityInstance(
            final Activity activity,
            boolean hasInternal,
            String module,
            String bundleDir,
            String name,
            boolean land) {
        ReactInstanceManagerBuilder builder = null;
        if (TextUtils.isEmpty(name)) {
            name = bundleDir;
        }

        if (hasInternal) {
            builder = ReactInstanceManager.builder()
                    .setApplication(activity.getApplication())
                    .setBundleAssetName("react" + File.separator + module + File.separator + name + ".bundle")
                    .setJSMainModulePath("index")
                    .setCurrentActivity(activity)
                    .addPackage(new BasePackage())
                    .addPackage(new AuxPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ExtraPackage());
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        } else {

            String dir = RnFeatureFlags.getBundlePath(module);
            if (TextUtils.isEmpty(dir)) {
                // In debug mode an empty directory becomes "", so the path turns into
                // File.separator + name + ".bundle".
                if (RnFeatureFlags.releaseMode) {
                    return null;
                } else {
                    dir = "";
                }
            }
            String bundlePath = dir + File.separator + name + ".bundle";
            builder = ReactInstanceManager.builder()
                    .setApplication(activity.getApplication())
                    .setJSBundleFile(bundlePath)
                    .setJSMainModulePath("index")
                    .setCurrentActivity(activity)
                    .addPackage(new BasePackage())
                    .addPackage(new AuxPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ExtraPackage());

            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        }


        // Any failure to read the bundle's version info is ignored, and the version stays "0.0".
        VersionInfo info = null;
        try {
            info = BundleJsonReader.loadBundle(activity, bundleDir, hasInternal);
        } catch (Exception e) {

        }

        String ver = "0.0";
        if (info != null) {
            ver = info.version;
        }
        // Error reports name bundleDir as the module and the bundle file name as the app.
        HashMap hostInfo = new HashMap();
        hostInfo.put("moduleName", bundleDir);
        hostInfo.put("appName", name);
        hostInfo.put("moduleVersion", ver);
        LoadErrorHandler handler = new LoadErrorHandler(hostInfo);
        if (RnFeatureFlags.releaseMode) {
            builder.setNativeModuleCallExceptionHandler(handler);
        }
        ReactInstanceManager manager = builder
                .setUseDeveloperSupport(!RnFeatureFlags.releaseMode)
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .build();
        return new InstanceHolder(manager, handler, land);
    }
}
