/*
 * Runs one React Native page from open to close. openPage picks how to get a ReactInstanceManager:
 * a direct activity instance when splitting is off, a cached per-page instance, a preloaded
 * instance that passes a common-version range check, or a newly requested one. startRootView then
 * mounts the component and logs timings. Load errors reach showLoadError either at once, when the
 * holder's handler is already ready, or later through a callback. openPage sets preloadType,
 * isLandscape, pageName and windowId, and onPageDestroy reads them to tear down the instance and
 * start the next preload, so openPage must run first.
 */
package optional.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.react.framework.view.CustomReactRootView;
import com.facebook.react.BaseReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.JavascriptException;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds per-page state, so each page needs its own controller: construct it, call the setters,
 * call openPage, and later call onPageDestroy.
 */
public class RnPageController {
    /**
     * Whichever load path wins stores its manager here; cancelLoading, showDebugMenu and
     * onPageDestroy act on it, and onPageDestroy sets it back to null.
     */
    ReactInstanceManager reactInstanceManager = null;
    private ReactRootView rootView;
    private String h5Url;
    /**
     * Stays -1 in non-split mode; otherwise 0 or 2 means the per-page InstanceCache path, and 1 or
     * 3 means the BundleManager take-or-create path. onPageDestroy uses it to choose which
     * instance to preload next.
     */
    private int preloadType = -1;
    private boolean isCommonMode = false;
    private String pageName;
    /**
     * Starts true; openPage changes it only for a portrait activity subclass or a configuration
     * that reports landscape or portrait, and keeps the previous value for any other orientation.
     */
    private boolean isLandscape = true;
    private boolean isPopup = false;
    private RnWindow popupView;
    /**
     * The error handler whose result is still pending, kept so cancelLoading can cancel it.
     */
    private LoadErrorHandler pendingLoader;
    /**
     * The bundle the page was opened with; showLoadError sends it along with each reported error,
     * and onPageDestroy reads clearModules from it.
     */
    private Bundle extras = null;
    private String sourcePage = "";
    /**
     * Stays -1 unless a caller sets it; openPage then fills in the current time, and
     * time-to-interact is measured from this value.
     */
    private long startTime = -1;
    private long loadStartTime = -1;
    private String hostVersion = "0";
    private String moduleVersion = "0.0";
    /**
     * Default used when the open bundle carries no windowId; it becomes part of the open and close
     * event keys.
     */
    private String windowId = "be_null";

    /**
     * 弹出页面的构造方法
     *
     * @param isPopup   True为以弹窗形式打开，False为不以
     * @param popupView 弹出View，仅在isPopup参数为True时有效
     */
    public RnPageController(boolean isPopup, RnWindow popupView) {
        // isPopup decides whether showLoadError closes popupView or finishes the activity.
        this.isPopup = isPopup;
        this.popupView = popupView;
    }

    /**
     * activity启动的构造方法
     */
    public RnPageController() {

    }

    public void setSourcePage(String sourcePage) {
        // Null is stored as an empty string, so the logger calls always receive a non-null source
        // page.
        if (sourcePage != null) {
            this.sourcePage = sourcePage;
        } else {
            this.sourcePage = "";
        }

    }

    /**
     * 弹窗等页面开启加载的时间
     */
    public void setStartTime(long startTime) {
        // Callers that start timing earlier, such as a popup, pass that moment here so
        // time-to-interact includes the time before openPage.
        this.startTime = startTime;
    }

    /**
     * 设置页面所在宿主的版本号
     */
    public void setHostVersion(String hostVersion) {
        // Null falls back to "0", so the event logs always carry a version string.
        if (hostVersion != null) {
            this.hostVersion = hostVersion;
        } else {
            this.hostVersion = "0";
        }
    }

    /**
     * @param managerName     业务包名
     * @param moduleName      RN模块名，也作为页面名称
     * @param componentName   RN组件名
     * @param channelKey      预加载使用的key
     * @param commonVersion   common版本信息
     * @param pageType        页面加载类型
     * @param activity        当前Activity
     * @param bundle          打开页面的参数
     * @param genComponentTag 启动的RN组件
     */
    public void openPage(String managerName, String moduleName, String componentName, String channelKey, Bundle commonVersion, int pageType, Activity activity, Bundle bundle, String genComponentTag) {
        // A missing bundle becomes an empty one, so the putInt/putBoolean calls below and the
        // later extras lookups need no null checks.
        extras = bundle;

        if (extras == null) {
            extras = new Bundle();
        }
        Bundle finalBundle = extras;


        // When RN is disabled the error is shown and nothing is logged or loaded.
        if (!RnConfig.isEnabled()) {
            showLoadError(activity, new RnDisabledException());
            return;
        }


        // Only in non-split mode on API 23 and above: opens the overlay-permission settings screen
        // if the permission is missing. It does not wait for the user, and loading continues right
        // away.
        if (RnFeatureFlags.isSplit == false) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity != null) {
                    if (!Settings.canDrawOverlays(activity)) {
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                    }
                }
            }
        }

        // Non-split mode stops here after loadBundle. The orientation, preloadType and logging
        // steps below never run, so preloadType stays -1 and onPageDestroy preloads nothing.
        if (RnFeatureFlags.isSplit == false) {
            loadBundle(activity, managerName, moduleName, componentName, commonVersion, finalBundle, genComponentTag);
            return;
        }

        //分包机制
        if (activity instanceof GReactNativeActivityPortrait) {
            // A portrait activity forces portrait whatever the current configuration says.
            isLandscape = false;
        } else {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                isLandscape = false;
            }
        }

        // The module name doubles as the page name for logs and as the InstanceCache key.
        this.pageName = moduleName;

        // 判断是否是通用层的页面
        isCommonMode = pageType == 2;

        // Choosing preloadType, for example: pageType 2 with empty channelKey and allowNoSplit
        // false gives 0, and pageType 2 with a channelKey gives 1. Any other pageType gives 2 when
        // bundleMode is 1 or 2 and channelKey is empty, and 3 otherwise.
        if (isCommonMode) {
            if (RnFeatureFlags.allowNoSplit == false && TextUtils.isEmpty(channelKey)) {
                preloadType = 0;
            } else {
                preloadType = 1;
            }
        } else {
            // A business page needs its bundle file on disk; without it a local-exist result of 0
            // is logged and the error page is shown.
            if (BundleManager.isBundleFileExists(managerName, moduleName, componentName) == false) {
                JwEventLogger.logLocalExist(hostVersion, moduleVersion, pageName, sourcePage, 0);
                showLoadError(activity, new ErrorPage());
                return;
            }
            //业务预加载包
            if (RnFeatureFlags.bundleMode == 1 || RnFeatureFlags.bundleMode == 2) {
                if (!TextUtils.isEmpty(channelKey)) {
                    //加载文件预加载
                    preloadType = 3;
                } else {
                    //加载预加载
                    preloadType = 2;
                }
            } else {
                //加载文件预加载
                preloadType = 3;
            }
        }

        // Read before the open event so the event key carries the caller's window id.
        if (finalBundle != null) {
            moduleVersion = finalBundle.getString("moduleVersion", "0.0");
            this.windowId = finalBundle.getString("windowId", "be_null");
        } else {
            moduleVersion = "0.0";
        }
        // The key joins page name and window id, for example "home" and "w1" give "home&w1";
        // PageCloseTask reports close with the same key.
        BridgeHost.getInstance().reportEvent("rn_page_open", this.pageName + "&" + this.windowId + "");
        //重置一下全局变量
        BridgeHost.getInstance().resetPage();

        //认为是所有页面的起点
        loadStartTime = System.currentTimeMillis();
        // loadStartTime is the base for the loaded durations logged in startRootView, while
        // startTime is the base for time-to-interact.
        if (this.startTime < 0) {
            this.startTime = System.currentTimeMillis();
        }

        //开始加载
        JwEventLogger.logStartLoading(hostVersion, moduleVersion, moduleName, sourcePage, this.windowId, (System.currentTimeMillis() - this.startTime));
        JwEventLogger.logJsBundleStart(moduleVersion, pageName);


        //统一存在cache
        if (preloadType == 0 || preloadType == 2) {
            // The cache is keyed by module name and orientation, so a landscape instance is never
            // handed to a portrait page.
            BundleManager.InstanceHolder instanceHolder = InstanceCache.getInstance().fetchInstance(moduleName, isLandscape);
            if (instanceHolder != null) {
                reactInstanceManager = instanceHolder.manager;
            }
            finalBundle.putInt("buildType", 1);
            // On a cache miss the page falls back to an activity-owned instance through
            // loadBundle.
            if (reactInstanceManager == null) {
                finalBundle.putBoolean("isPreload", false);
                JwEventLogger.logJsBundlePreload(moduleVersion, pageName, 0);
                loadBundle(activity, managerName, moduleName, componentName, commonVersion, finalBundle, genComponentTag);
            } else {
                finalBundle.putBoolean("isPreload", true);
                JwEventLogger.logJsBundlePreload(moduleVersion, pageName, 1);


                Log.e("rnpage", "here get preload package" + moduleName);
                // On a cache hit the component is mounted at once, and error handling is wired
                // afterwards.
                startRootView(reactInstanceManager, activity, managerName, moduleName, componentName, commonVersion, finalBundle, genComponentTag);

                if (instanceHolder != null && instanceHolder.errorHandler != null) {
                    instanceHolder.errorHandler.setModuleInfo(moduleVersion, moduleName);
                    final LoadErrorHandler bundleLoader = instanceHolder.errorHandler;
                    // A ready handler already holds its error, so the error is shown now.
                    // Otherwise the callback shows any later error, and pendingLoader keeps the
                    // handler for cancelLoading.
                    if (bundleLoader.ready) {
                        showLoadError(activity, bundleLoader.error);
                    } else {
                        bundleLoader.setLoadCallback(new LoadCallback() {
                            @Override
                            public void onLoadError(Exception error) {
                                showLoadError(activity, error);
                            }
                        });
                        pendingLoader = bundleLoader;
                    }
                }
            }
        } else if (preloadType == 1 || preloadType == 3) {
            // Takes a preloaded instance for common (mode 0) or file-based business (mode 1)
            // pages.
            finalBundle.putInt("buildType", 2);
            BundleManager.InstanceHolder preloadInstanceHolder = BundleManager.takeInstance(activity.getApplication(), isCommonMode ? 0 : 1, isLandscape);
            boolean startAsset = false;
            // Used only when the holder has a manager and a handler that is not yet ready; any
            // other case leaves startAsset false and requests a fresh instance below.
            if (preloadInstanceHolder != null && preloadInstanceHolder.manager != null && preloadInstanceHolder.errorHandler != null && preloadInstanceHolder.errorHandler.ready == false) {
                ReactInstanceManager preloadReactInstanceManager = preloadInstanceHolder.manager;
                {
                    startAsset = true;
                    // The preloaded common bundle must fall inside the module's allowed common
                    // range.
                    Bundle localBpInfo = preloadReactInstanceManager.getBundleInfo();
                    boolean isValid = true;
                    //对比common是否同一个,如果有宿主包信息和动态包信息
                    if (localBpInfo != null && commonVersion != null) {
                        String localCommon = getCommonVersion(localBpInfo);
                        String[] vals = getBundleVersionRange(commonVersion, moduleName);
                        // "0.0" means unknown: an unknown local common version skips the check.
                        // Bounds come first from commonVersion when its moduleName matches, and
                        // otherwise from the config's dependence entry when either bound is
                        // unknown.
                        if (!"0.0".equals(localCommon)) {
                            String min, max;
                            min = vals[0];
                            max = vals[1];
                            if ("0.0".equals(min) || "0.0".equals(max)) {
                                String[] rets = getModuleVersionRange(activity, managerName, moduleName);
                                min = rets[0];
                                max = rets[1];
                            }

                            // When both bounds are unknown the instance stays valid. Reading
                            // compareVersions like a comparator, local "1.2" with range "1.0" to
                            // "1.5" passes, while "1.6" gives maxRet > 0 and fails.
                            if (!("0.0".equals(min) && "0.0".equals(max))) {
                                //离线包区间
                                int minRet = VersionUtils.compareVersions(localCommon, min);
                                int maxRet = VersionUtils.compareVersions(localCommon, max);
                                isValid = (minRet >= 0 && maxRet <= 0);
                            }
                        }
                    }

                    // An out-of-range instance is destroyed and its context torn down, and
                    // startAsset false sends the flow to a fresh instance.
                    if (!isValid) {
                        startAsset = false;
                        preloadReactInstanceManager.destroy();
                        preloadReactInstanceManager.tearDownReactContext(preloadReactInstanceManager.getCurrentReactContext());
                    } else {
                        // A preloaded instance that has not begun creating its context is not
                        // used, and a fresh one is requested instead.
                        if (preloadReactInstanceManager.hasStartedCreatingInitialContext() == false) {
                            startAsset = false;
                        } else {
                            this.reactInstanceManager = preloadReactInstanceManager;
                            finalBundle.putBoolean("isPreload", true);
                            // The business bundle is loaded on top of the preloaded common
                            // instance; the return below skips the fresh-instance request.
                            loadBundleOnUiThread(preloadReactInstanceManager, managerName, moduleName, componentName, commonVersion, activity, finalBundle, genComponentTag);
                            if (preloadInstanceHolder != null && preloadInstanceHolder.errorHandler != null) {
                                preloadInstanceHolder.errorHandler.setModuleInfo(moduleVersion, moduleName);
                                final LoadErrorHandler bundleLoader = preloadInstanceHolder.errorHandler;
                                if (bundleLoader.ready == true) {
                                    showLoadError(activity, bundleLoader.error);
                                } else {
                                    pendingLoader = bundleLoader;
                                    bundleLoader.setLoadCallback(new LoadCallback() {
                                        public void onLoadError(Exception e) {
                                            RnPageController.this.showLoadError(activity, e);
                                        }
                                    });
                                }
                            }
                            return;
                        }
                    }

                }
            }

            // getInstance may call back later: onInstanceCreated loads and mounts the bundle, and
            // onInstanceDestroyed falls back to H5.
            if (!startAsset) {
                finalBundle.putBoolean("isPreload", false);
                BundleManager.InstanceHolder holder = BundleManager.getInstance(activity.getApplication(), isCommonMode ? 0 : 1, new RnInstanceCallback() {
                    @Override
                    public void onInstanceCreated(ReactInstanceManager instanceManager) {
                        reactInstanceManager = instanceManager;
                        loadBundleOnUiThread(instanceManager, managerName, moduleName, componentName, commonVersion, activity, finalBundle, genComponentTag);
                    }

                    @Override
                    public void onInstanceDestroyed() {
                        fallbackToH5(activity);
                    }
                }, channelKey, commonVersion, isLandscape);

                // A holder returned right away may already carry a manager; onInstanceCreated
                // overwrites it later if it fires.
                if (holder != null) {
                    reactInstanceManager = holder.manager;
                }

                if (holder != null && holder.errorHandler != null) {
                    holder.errorHandler.setModuleInfo(moduleVersion, moduleName);
                    final LoadErrorHandler bundleLoader = holder.errorHandler;
                    if (bundleLoader.ready == true) {
                        showLoadError(activity, bundleLoader.error);
                        return;
                    } else {
                        pendingLoader = bundleLoader;
                        bundleLoader.setLoadCallback(new LoadCallback() {
                            public void onLoadError(Exception e) {
                                RnPageController.this.showLoadError(activity, e);
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * Returns "0.0" for a null or empty bundle or a missing key, which the range check reads as
     * unknown.
     */
    public String getCommonVersion(Bundle bundle) {
        if (bundle == null || bundle.size() == 0) {
            return "0.0";
        }
        return bundle.getString("commonVersion", "0.0");
    }

    /**
     * Walks the config maps modules, then moduleName, then dependence. A range is returned only
     * when dependence has more than one entry and both keys; otherwise both values stay "0.0".
     */
    public String[] getModuleVersionRange(Context context, String managerName, String moduleName) {
        String[] rets = new String[2];
        rets[0] = "0.0";
        rets[1] = "0.0";
        HashMap map = RnConfig.getBundleInfo(context, managerName);
        if (map == null) {
            return rets;
        }

        if (map != null) {
            if (map.containsKey("modules")) {
                HashMap modules = (HashMap) map.get("modules");
                if (modules != null) {
                    if (modules.containsKey(moduleName)) {
                        HashMap module = (HashMap) modules.get(moduleName);
                        if (module != null) {
                            if (module.containsKey("dependence")) {
                                HashMap dependenceObject = (HashMap) module.get("dependence");
                                if (dependenceObject != null && dependenceObject.size() > 1) {
                                    if (dependenceObject.containsKey("minVersion") && dependenceObject.containsKey("maxVersion")) {
                                        String maxVersion = (String) dependenceObject.get("maxVersion");
                                        String minVersion = (String) dependenceObject.get("minVersion");
                                        rets[0] = minVersion;
                                        rets[1] = maxVersion;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return rets;
    }

    /**
     * The second argument is compared with the bundle's moduleName, and openPage passes the module
     * name here. A missing or different name gives {"0.0","0.0"}.
     */
    public String[] getBundleVersionRange(Bundle bundle, String managerName) {
        if (bundle == null) {
            return new String[]{"0.0", "0.0"};
        }
        String moduleName = bundle.getString("moduleName", "");
        if (!TextUtils.isEmpty(moduleName) && moduleName.equals(managerName)) {
            String maxVersion = bundle.getString("maxVersion", "0.0");
            String minVersion = bundle.getString("minVersion", "0.0");
            return new String[]{minVersion, maxVersion};
        }
        return new String[]{"0.0", "0.0"};

    }

    /**
     * Cancels the pending handler and clears the native-module exception handler on the current
     * context, if any.
     */
    public void cancelLoading() {
        if (pendingLoader != null) {
            pendingLoader.cancel();
        }
        if (reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null) {
            reactInstanceManager.getCurrentReactContext().setNativeModuleCallExceptionHandler(null);
        }
    }

    /**
     * Runs on the UI thread. On success it marks the bundle isSplitBundle and mounts the
     * component; if BundleManager.loadBundle returns false it falls back to H5.
     */
    private void loadBundleOnUiThread(final ReactInstanceManager reactInstanceManager, String parent, String moduleName, String componentName, Bundle commonInfo, Activity activityRef, Bundle bundle, String genComponentTag) {
        final String fParent = parent;
        final String fModuleName = moduleName;
        final String fComponentName = componentName;
        final Bundle fCommonInfo = commonInfo;
        final Activity activity = activityRef;
        final Bundle fBundle = bundle;
        final String fGenComponentTag = genComponentTag;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                boolean ret = BundleManager.loadBundle(reactInstanceManager, fParent, fModuleName, fComponentName, fCommonInfo, activity);
                if (ret) {
                    RnLoadStatusLogger.logLoadAll();
                    Bundle myBundle = fBundle;
                    if (myBundle == null) {
                        myBundle = new Bundle();
                    }
                    myBundle.putBoolean("isSplitBundle", true);
                    startRootView(reactInstanceManager, activity, fParent, fModuleName, fComponentName, fCommonInfo, myBundle, fGenComponentTag);
                } else {
                    RnLogger.warn("BRNLayoutInit", "loadScript error");
                    fallbackToH5(activity);
                }
            }
        });
    }

    /**
     * With an h5Url from setH5Url, logs -1, opens the web page and finishes the activity; without
     * one, logs -3 and shows the error page.
     */
    private void fallbackToH5(Activity activity) {
        //降级url
        if (!TextUtils.isEmpty(h5Url)) {
            RnLoadStatusLogger.logLoadFailed(-1, "degrade h5");

            BridgeHost.getInstance().openWebPage(activity, h5Url, "", false);
            activity.finish();
        } else {
            RnLoadStatusLogger.logLoadFailed(-3, "error page");

            showLoadError(activity, new ErrorPage());
        }
    }


    /**
     * A null activity drops the error without reporting it. Unless the bridge is busy, a popup is
     * closed, or a BaseReactActivity is finished; any other activity stays open. The error is
     * reported in every case that reaches the Runnable.
     */
    private void showLoadError(final Activity activity, final Exception error) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!BridgeHost.getInstance().isBusy()) {
                    if (isPopup) {
                        if (popupView != null) {
                            popupView.close();
                        }
                    } else {
                        if (activity instanceof BaseReactActivity) {
                            activity.finish();
                        }
                    }
                }
                BridgeHost.getInstance().reportError(error, extras);
            }
        });
    }

    /**
     * Creates an activity-owned instance. A ready handler means its error is shown and logged with
     * code 2001 and nothing is mounted; otherwise the callback is registered and the root view
     * started. pendingLoader keeps the handler in both cases.
     */
    protected void loadBundle(final Activity activity, final String managerName, final String moduleName, final String componentName, final Bundle commonInfo, final Bundle bundle, final String genComponentTag) {
        BundleManager.InstanceHolder holder = BundleManager.createActivityInstance(activity, managerName, moduleName, componentName, isLandscape);
        if (holder != null) {
            final ReactInstanceManager reactInstanceManager = holder.manager;
            this.reactInstanceManager = reactInstanceManager;

            final LoadErrorHandler bundleLoader = holder.errorHandler;
            if (bundleLoader != null && bundleLoader.ready) {
                showLoadError(activity, bundleLoader.error);
                JwEventLogger.logLoadFailed(hostVersion, moduleVersion, pageName, sourcePage, this.windowId, 2001, "load bundle failed");
            } else {
                bundleLoader.setLoadCallback(new LoadCallback() {
                    public void onLoadError(Exception e) {
                        RnPageController.this.showLoadError(activity, e);
                    }
                });
                startRootView(reactInstanceManager, activity, managerName, moduleName, componentName, commonInfo, bundle, genComponentTag);
            }
            pendingLoader = bundleLoader;
        } else {
            showLoadError(activity, new JavascriptException("Bundle not found"));
        }
    }

    /**
     * Reuses a root view supplied through setRootView and creates one only when none exists.
     */
    protected void startRootView(final ReactInstanceManager reactInstanceManager, Activity activity, String managerName, String moduleName, String componentName, Bundle commonInfo, Bundle bundle, String genComponentTag) {
        //加载完成
        JwEventLogger.logLoadedFinish(hostVersion, moduleVersion, pageName, sourcePage, windowId, System.currentTimeMillis() - loadStartTime);
        JwEventLogger.logJsBundleLoaded(moduleVersion, pageName, System.currentTimeMillis() - loadStartTime);
        if (this.rootView == null) {
            this.rootView = new ReactRootView(activity);
        }

        //禁止rn的黑暗模式支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above the system is kept from force-darkening the RN view.
            this.rootView.setForceDarkAllowed(false);
        }

        //首屏回调
        if (this.rootView instanceof CustomReactRootView) {
            ((CustomReactRootView) this.rootView).setFirstDisplayCallback(new CustomReactRootView.FirstDisplayCallback() {
                @Override
                public void onFirstDisplay() {
                    // Time-to-interact is logged when the custom root view reports its first
                    // display.
                    JwEventLogger.logTimeToInteract(hostVersion, moduleVersion, pageName, sourcePage, windowId, (System.currentTimeMillis() - startTime));

                }
            });

        } else {
            // A plain root view logs time-to-interact on its first pre-draw and then removes the
            // listener, so it is logged once; returning true lets the frame draw.
            this.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    JwEventLogger.logTimeToInteract(hostVersion, moduleVersion, pageName, sourcePage, windowId, (System.currentTimeMillis() - startTime));
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }

        //构造默认参数
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (bundle != null) {
            // These keys overwrite any caller values with the same name and reach the component as
            // its initial props.
            bundle.putString("moduleName", moduleName);
            bundle.putString("isRnModel", BridgeHost.getInstance().isRnSupported() + "");
            bundle.putString("gumiho_version", BridgeHost.getInstance().getGumihoVersion() + "");
        }
        this.rootView.startReactApplication(reactInstanceManager, genComponentTag, bundle);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    /**
     * Returns quietly if the manager, its context or the catalyst instance is missing.
     */
    public void showDebugMenu() {
        if (reactInstanceManager == null) {
            return;
        }
        if (reactInstanceManager.getCurrentReactContext() == null) {
            return;
        }

        if (reactInstanceManager.getCurrentReactContext().getCatalystInstance() == null) {
            return;
        }
        reactInstanceManager.getCurrentReactContext().getCatalystInstance().showDebugOption();
    }

    public void setH5Url(String url) {
        this.h5Url = url;
    }


    /**
     * Lets the host supply its own root view, for example a CustomReactRootView, before openPage;
     * startRootView then uses it.
     */
    public void setRootView(ReactRootView rv) {
        this.rootView = rv;
    }


    public void onPageDestroy(Activity activity) {

        // A disabled RN config meant openPage returned early, so there is nothing to clean up.
        if (!RnConfig.isEnabled()) {
            return;
        }
        BridgeHost.getInstance().resetPage();

        //上报关闭
        Log.e("rnpage destroy", "" + this.pageName);
        JwEventLogger.logClosePage(hostVersion, moduleVersion, pageName, sourcePage, windowId);
        ViewGroup parent;
        // The root view leaves its parent before the instance is taken down.
        if (rootView != null) {
            parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // The pending handler is cancelled before the instance is destroyed.
        cancelLoading();
        if (reactInstanceManager != null) {
            // clearModules为"1"时立刻释放
            boolean clear = extras != null && "1".equals(extras.getString("clearModules", "0"));
            Log.e("rnpage", "destroy1");
            reactInstanceManager.setReleaseRegistry(clear);
            if (clear) {
                reactInstanceManager.tearDownReactContext(reactInstanceManager.getCurrentReactContext());
            }
            reactInstanceManager.detachRootView(rootView);
            reactInstanceManager.onHostDestroy(activity);
            reactInstanceManager.destroy();
            if (clear) {
                reactInstanceManager.releaseResource();
            }
            reactInstanceManager = null;
        }

        // Unmounts the app, drops child views and resets the id before the reference is cleared.
        if (rootView != null) {
            Log.e("rnpage", "destroy2");
            rootView.unmountReactApplication();
            rootView.removeAllViews();
            rootView.setId(View.NO_ID);
            rootView = null;
        }

        // Starts the next preload: 1 gives the common asset (mode 0), 3 gives the common file
        // (mode 1), and 0 or 2 reload this page's cached instance. -1 from non-split mode matches
        // no branch.
        if (preloadType == 1 && RnFeatureFlags.preloadCommon) {
            Log.e("rnpage1", "prelod common asset");
            BundleManager.loadCommonBundle(activity.getApplication(), 0, isLandscape);
        } else if (preloadType == 3 && RnFeatureFlags.preloadCommon) {
            Log.e("rnpage1", "prelod common file");
            BundleManager.loadCommonBundle(activity.getApplication(), 1, isLandscape);
        } else if ((preloadType == 0 || preloadType == 2) && RnFeatureFlags.preloadBusiness) {
            Log.e("rnpage1", "prelod bussines file mLand:" + isLandscape);
            //重新加载本页面的instance
            InstanceCache.getInstance().loadInstance(this.pageName, activity.getApplication(), isLandscape);
        }


        // After 3000 ms a PageCloseTask resets and clears the bridge page state and reports the
        // close with the open event's key; each destroy starts a new Timer.
        new Timer().schedule(new PageCloseTask(this.pageName + "&" + this.windowId + ""), 3000);

    }

    /**
     * Runs on the Timer thread and calls the bridge from there.
     */
    static class PageCloseTask extends TimerTask {
        private String pageKey;

        public PageCloseTask(String pageKey) {
            this.pageKey = pageKey;
        }

        @Override
        public void run() {
            BridgeHost.getInstance().resetPage();
            BridgeHost.getInstance().reportEvent("rn_page_close", this.pageKey);
            BridgeHost.getInstance().clearPage();
        }
    }

}
