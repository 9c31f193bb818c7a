/*
 * Preloads React Native instances per bundle name into a static map, so a screen can later take a
 * manager that has already started loading. loadInstance builds the manager from the module's
 * bundle file, starts context creation and stores the holder. fetchInstance removes the holder and
 * returns it only if its orientation matches and no load error was recorded, and destroys it
 * otherwise. In both methods, a cached holder with the wrong orientation is destroyed and dropped.
 * loadingNames stops a second build of a name that is already under way.
 */
package optional.rn;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceCache {

    /**
     * Maps bundle name to a preloaded holder. fetchInstance removes the entry, so each holder is
     * handed out at most once.
     */
    private static ConcurrentHashMap<String, BundleManager.InstanceHolder> instances = new ConcurrentHashMap<String, BundleManager.InstanceHolder>();
    private static ConcurrentHashMap<String, WeakReference<BundleManager.InstanceHolder>> weakInstances = new ConcurrentHashMap<String, WeakReference<BundleManager.InstanceHolder>>();

    /**
     * Holds the names whose managers are being built in loadInstance. A name is added before the
     * builder starts and removed after the holder is stored.
     */
    private static List<String> loadingNames = Collections.synchronizedList(new ArrayList<String>());

    private static InstanceCache shared = null;

    public static InstanceCache getInstance() {
        if (shared == null) {
            shared = new InstanceCache();
        }
        return shared;
    }

    /**
     * Returns true when a matching holder is cached, a build is pending, or a new build has
     * started. It returns false for a null app, an empty name, a name RnFeatureFlags does not
     * contain, or an empty bundle directory.
     */
    public boolean loadInstance(String name, Application app, boolean land) {
        if (app == null) {
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String appName = name;
        HashMap all = RnConfig.getBundleInfo(app, appName);
        HashMap modules = null;
        HashMap moduleInfo = null;
        if (all != null) {
            modules = (HashMap) all.get("modules");
        }
        if (modules != null) {
            moduleInfo = (HashMap) modules.get(appName);
        }

        // The file name comes from the config's modules[name].fileName, falling back to the name
        // itself. For example, name "shop" with fileName "shop_main" gives
        // "<dir>/shop_main.bundle".
        String bundleName = appName;
        if (moduleInfo != null) {
            bundleName = (String) moduleInfo.get("fileName");
        }

        if (instances.containsKey(name)) {
            BundleManager.InstanceHolder holder = instances.get(name);
            // A cached holder with the other orientation is destroyed, its context is torn down,
            // and it is removed, so a new one is built below for the requested orientation.
            if (holder == null || holder.landscape == land) {
                return true;
            }
            Log.e("sam", "means land mode error" + "land:" +land +" "+holder.landscape);
            if (holder.manager != null) {
                Log.e("sam", "means land mode error, release it");
                holder.manager.destroy();
                holder.manager.tearDownReactContext(holder.manager.getCurrentReactContext());

            }
            holder.manager = null;
            instances.remove(name);
        }

        if (!RnFeatureFlags.containsBundle(name)) {
            return false;
        }

        // 没有缓存 生成
        int source = 1;
        // With source set to 1, the path is built from the module's file directory and fromAsset
        // stays false.
        String path = "";
        boolean fromAsset = false;
        if (source == 0) {
            if (!BundleManager.isAssetBundleReady(BridgeHost.getInstance().getContext(), name, appName, bundleName)) {
                return false;
            }
            path = "react" + File.separator + name + File.separator + bundleName + ".bundle";
            fromAsset = true;
        } else {
            String dir = RnFeatureFlags.getBundlePath(name);
            if (TextUtils.isEmpty(dir)) {
                return false;
            }
            path = dir + File.separator + bundleName + ".bundle";
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // A name already being built returns true without starting another build.
        if (loadingNames.contains(name)) {
            return true;
        }
        loadingNames.add(name);

        ReactInstanceManagerBuilder builder = null;
        if (!fromAsset) {
            builder = ReactInstanceManager.builder()
                    .setApplication(app)
                    .setJSBundleFile(path)
                    .setJSMainModulePath("index")
                    .addPackage(new BasePackage())
                    .addPackage(new AuxPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ExtraPackage());
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        }else {
            builder = ReactInstanceManager.builder()
                    .setApplication(app)
                    .setBundleAssetName(path)
                    .setJSMainModulePath("index")
                    .addPackage(new BasePackage())
                    .addPackage(new AuxPackage())
                    .addPackage(new MainReactPackage())
                    .addPackage(new ExtraPackage());
            if (PackageProvider.getInstance().getPackage() != null) {
                builder.addPackage(PackageProvider.getInstance().getPackage());
            }
        }

        HashMap hostInfo = new HashMap();
        hostInfo.put("moduleName", name);
        hostInfo.put("appName", name);

        String ver = "0.0";
        try {
            // Any exception while reading bundle json, including a null result, leaves the version
            // at "0.0".
            VersionInfo info = BundleJsonReader.loadBundle(app.getApplicationContext(), name, fromAsset);
            ver = info.version;
        }catch (Exception e) {
        }
        hostInfo.put("moduleVersion", ver);

        LoadErrorHandler handler = new LoadErrorHandler(hostInfo);
        if (RnFeatureFlags.releaseMode) {
            builder.setNativeModuleCallExceptionHandler(handler);
        }


        // Developer support follows BridgeHost's debug flag, and the lifecycle starts at
        // BEFORE_RESUME rather than the BEFORE_CREATE used by BundleManager.
        ReactInstanceManager manager = builder
                .setUseDeveloperSupport(BridgeHost.getInstance().isDebugEnabled())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .build();

        // Context creation starts before the holder is stored, so a later fetch can receive a
        // manager that is still loading.
        manager.createReactContextInBackground();
        BundleManager.InstanceHolder holder = new BundleManager.InstanceHolder(manager, handler, land);
        instances.put(name, holder);
        loadingNames.remove(name);
        return true;
    }

    /**
     * Any non-null entry is removed from the map. A holder whose error handler recorded an error
     * is destroyed and yields null, so a failed preload is never reused. A holder with the wrong
     * orientation or no manager is destroyed if possible and dropped.
     */
    public BundleManager.InstanceHolder fetchInstance(String name, boolean land) {
        if (instances.containsKey(name)) {
            BundleManager.InstanceHolder holder = instances.get(name);
            if (holder != null) {
                if (holder.manager != null && holder.landscape == land) {
                    instances.remove(name);

                    if (holder.errorHandler.hasError) {
                        Log.e("sam test", "exception happened now");
                        if (holder != null && holder.manager != null) {
                            Log.e("sam22", "load error, release it");
                            holder.manager.destroy();
                            holder.manager.tearDownReactContext(holder.manager.getCurrentReactContext());
                        }
                        return null;
                    }
                    return holder;
                }

                Log.e("sam11", "means land mode error" + "land:" +land +" "+holder.landscape);
                if (holder.manager != null) {
                    Log.e("sam11", "means land mode error, release it");
                    holder.manager.destroy();
                    holder.manager.tearDownReactContext(holder.manager.getCurrentReactContext());

                }
                holder.manager = null;
                instances.remove(name);
            }
        }
        return null;
    }


}
