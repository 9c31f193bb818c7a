/*
 * Process-wide static state for the bundle system: settings, the list of known bundle names, the
 * selected bundle and the loadedFlag/pendingLoad pair. updateBundleList replaces the list and
 * recomputes that pair against currentBundle. onBundleSelected then reads the pair together with
 * bundleMode to decide whether to reload the common bundle or load an instance. Bundle paths are
 * looked up in a debug directory first, then in the cached bundles directory.
 */
package optional.rn;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class RnFeatureFlags {
    public static String bundleName;
    /**
     * The default -1 matches none of the modes 1, 2 and 3 tested in onBundleSelected, so selection
     * does nothing until a mode is set.
     */
    public static int bundleMode = -1;
    public static String defaultBundleName = "common.bundle";
    public static String bundleSuffix = "";
    public static String commonBundleName = "common";
    public static String bundleDirCache;
    public static boolean releaseMode = true;
    public static boolean forceReload = false;
    /**
     * Replaced wholesale by updateBundleList and read by containsBundle and onBundleSelected.
     */
    private static final ArrayList<String> bundleNames = new ArrayList<>();
    /**
     * Empty means no bundle has been selected; it changes only through setCurrentBundle.
     */
    private static String currentBundle = "";
    public static boolean pendingLoad = false;
    public static boolean loadedFlag = false;
    public static boolean pendingReset = false;
    public static boolean enabled = false;
    public static boolean isSplit = true;
    public static boolean allowNoSplit = false;
    public static boolean preloadCommon = true;
    public static boolean preloadBusiness = true;
    public static boolean bundleRequired = true;

    /**
     * Cached lazily; an empty result is not kept, so the runtime config is asked again on the next
     * call.
     */
    public static String getBundleDir() {
        if (TextUtils.isEmpty(bundleDirCache)) {
            bundleDirCache = RnRuntimeConfig.getBundlesDir();
        }
        return bundleDirCache;
    }

    public static boolean containsBundle(String bundleName) {
        if (bundleNames.contains(bundleName)) {
            return true;
        }
        return false;
    }

    /**
     * Also overwrites commonBundleName, so later reads of commonBundleName return the selected
     * bundle. An empty name is ignored.
     */
    public static void setCurrentBundle(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        currentBundle = bundleName;
        commonBundleName = currentBundle;
    }

    /**
     * Looks for filesDir/bundles/debugs/<name> and returns null when it does not exist.
     */
    public static String getDebugBundlePath(String bundleName) {
        File file = new File(
                BridgeHost.getInstance().getContext().getFilesDir(),
                "bundles" + File.separator + "debugs" + File.separator + bundleName);
        if (file.exists()) {
            return file.getPath();
        }

        return null;
    }

    /**
     * A debug copy wins; otherwise the cached bundles directory is searched with the channel key.
     * A miss returns "" rather than null.
     */
    public static String getBundlePath(String bundleName) {
        String debugBundle = getDebugBundlePath(bundleName);
        if (!TextUtils.isEmpty(debugBundle)) {
            return debugBundle;
        }

        File file = new File(getBundleDir());
        String path = BundleFileFinder.findBundlePath(file, RnRuntimeConfig.getChannelKey(), bundleName);
        if (path == null) {
            path = "";
        }
        return path;
    }

    /**
     * A null list is ignored. An empty list clears the names but leaves both flags as they were.
     */
    public static void updateBundleList(ArrayList<String> results) {
        if (results == null) {
            return;
        }
        bundleNames.clear();
        bundleNames.addAll(results);
        if (bundleNames.size() > 0) {
            // With no current bundle, a load is marked pending. Otherwise the current bundle's
            // presence decides the flags: current "a" with names [a, b] gives loadedFlag true and
            // pendingLoad false, while names [b] gives loadedFlag false and pendingLoad true.
            if (TextUtils.isEmpty(currentBundle)) {
                if (loadedFlag) {
                }
                loadedFlag = false;
                pendingLoad = true;
            } else {
                if (bundleNames.contains(currentBundle)) {
                    loadedFlag = true;
                    if (pendingLoad) {
                    }
                    pendingLoad = false;
                } else {
                    if (loadedFlag) {
                    }
                    loadedFlag = false;
                    pendingLoad = true;
                }
            }
        }
    }

    /**
     * Has no effect unless the bundle is in a non-empty known list; it never changes currentBundle
     * itself.
     */
    public static void onBundleSelected(String bundle) {
        if (bundleNames != null && bundleNames.size() > 0) {
            if (!TextUtils.isEmpty(bundle) && bundleNames.contains(bundle)) {
                if (bundle.equals(currentBundle)) {
                    // Reselecting the current bundle reloads the common bundle only when it is
                    // already loaded and the mode is 3.
                    if (loadedFlag && bundleMode == 3) {
                        BundleManager.loadCommonBundle(BridgeHost.getInstance().getContext(), 1, true);
                    }
                } else {
                    // A different bundle loads an instance only when none is current yet, a load
                    // is pending and the mode is 1 or 2.
                    if (TextUtils.isEmpty(currentBundle)) {
                        if (pendingLoad) {
                            if (bundleMode == 1 || bundleMode == 2) {
                                InstanceCache.getInstance().loadInstance(
                                        bundle, BridgeHost.getInstance().getContext(), true);
                            }
                        }
                    }
                }
            }
        }
    }
}
