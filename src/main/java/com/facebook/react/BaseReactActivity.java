/*
 * Hosts one React Native page in a full-screen activity. onCreate reads the launch parameters,
 * either from the intent or, after recreation, from the saved state bundle. It may then drop to a
 * fallback web page, or it builds a page controller that opens the component and supplies the
 * ReactInstanceManager. Lifecycle, key, back, new-intent, activity-result and permission callbacks
 * go to that manager whenever it exists. When autoRotate is not "0", an accelerometer listener
 * feeds a Handler that picks the requested orientation, and the activity also acts as a registered
 * window that can push device events into the running JavaScript context.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import optional.rn.BridgeHost;
import optional.rn.OptionsDialog;
import optional.rn.MagnetViewManager;
import optional.rn.RnWindow;
import optional.rn.WindowStateEvents;
import optional.rn.MagnetView;
import optional.rn.MagnetClickListener;
import optional.rn.RnLoadStatusLogger;
import optional.rn.JwEventLogger;
import optional.rn.RnPageController;
import optional.rn.WindowRegistry;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * Subclasses only have to supply hideBottomUIMenu. The RnWindow methods are answered here with
 * fixed values, except getWindowToken, getRNUrl, getType, getInGameId and sendMessageToRN, which
 * read this activity's state.
 */
public abstract class BaseReactActivity extends Activity implements DefaultHardwareBackBtnHandler,
        PermissionAwareActivity, RnWindow {

    private static final String TAG = BaseReactActivity.class.getSimpleName();

    /**
     * Filled from the "rctModule" extra or saved key, so it can become null. It is passed to
     * openPage both as the component name and as the last argument.
     */
    protected String mComponentName = "";

    /**
     * getIntentData and restoreParamsFromBundle replace a missing bundle with an empty one. It
     * stays null only when the activity was started with no intent, which is why readers still
     * null-check it.
     */
    protected Bundle mComponentParams = null;

    /**
     * ReactRootView对应的容器
     */

    protected ReactRootView mReactRootView;

    /**
     * Cached copy of the page controller's manager. Always read it through
     * getReactInstanceManager, which fills it lazily.
     */
    private ReactInstanceManager mReactInstanceManager;

    private PermissionListener mPermissionListener;
    /**
     * Set when a permission result arrives and consumed and cleared on the next onResume, so the
     * listener runs with the activity resumed.
     */
    private Callback mPermissionsCallback;

    /**
     * Used only in onKeyUp, in debug mode, to detect a double press of R that reloads the
     * JavaScript bundle.
     */
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();

    private RnPageController mPageController;

    // 窗口方向
    private static final String AUTO_ROTATE = "autoRotate";
    // 竖屏
    private static final String AUTO_ROTATE_PORTRAIT = "1";
    // 横屏
    private static final String AUTO_ROTATE_LANDSCAPE = "2";
    // 自动横竖屏切换
    private static final String AUTO_ROTATE_FULL = "3";
    /**
     * "1" keeps the navigation bar visible and any other value hides it. onCreate rereads it from
     * the parameters, and it is reapplied on focus and resume.
     */
    private String showNavigation = "0";
    private ChangeOrientationHandler mChangeOrientationHandler;
    private OrientationSensorListener mOrientationSensorListener;
    private String mRNUrl;

    // 模块化相关
    // RN module 的 bundle name
    private String bundleName;
    // 通用包的 bundle name
    private String commonBundle;
    // RN module 对应的的入口
    private int mode = 1;
    // RN通用信息
    private Bundle commonInfo;
    /**
     * Taken from the "windowId" parameter and normalised to an empty string when missing. The same
     * token keys the magnet view and the window-state events.
     */
    private String mWindowToken = "";

    /**
     * Non-static inner class, so each message reads the outer activity's current mComponentParams
     * rather than a snapshot.
     */
    class ChangeOrientationHandler extends Handler {

        private Activity activity;

        public ChangeOrientationHandler(Activity activity) {
            this.activity = activity;
        }

        /**
         * onDestroy passes null here so that a late message finds no activity and requests
         * nothing.
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // On API level 26 every message is ignored and no orientation is ever requested.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                return;
            }
            // Only messages with what 1008 are acted on, and arg1 is read as an angle in degrees.
            if (msg.what == 1008) {
                if (mComponentParams != null) {
                    String autoRotate = mComponentParams.getString(AUTO_ROTATE, "0");
                    if ("0".equals(autoRotate)) {
                        return;
                    }
                    // All ranges are open, so an angle of exactly 0, 45, 135, 225 or 315 matches
                    // no branch and leaves the orientation alone. Example: arg1 = 90 with
                    // autoRotate "2" or "3" requests reverse landscape, while "1" does nothing.
                    int orientation = msg.arg1;
                    if (orientation > 45 && orientation < 135) {
                        if (AUTO_ROTATE_LANDSCAPE.equals(autoRotate)
                                || AUTO_ROTATE_FULL.equals(autoRotate)) {
                            // Comparing with the current requested orientation avoids asking again
                            // for the orientation already set.
                            if (activity != null && !activity.isFinishing() && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                        }
                    } else if (orientation > 135 && orientation < 225) {
                        // Around 180 degrees the target is reverse portrait, allowed for
                        // autoRotate "1" and "3".
                        if (AUTO_ROTATE_PORTRAIT.equals(autoRotate)
                                || AUTO_ROTATE_FULL.equals(autoRotate)) {
                            if (activity != null && !activity.isFinishing() && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            }
                        }
                    } else if (orientation > 225 && orientation < 315) {
                        // Around 270 degrees the target is plain landscape.
                        if (AUTO_ROTATE_LANDSCAPE.equals(autoRotate)
                                || AUTO_ROTATE_FULL.equals(autoRotate) && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            if (activity != null && !activity.isFinishing()) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        }
                    } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                        // Near 0 or 360 degrees the target is normal portrait, allowed for
                        // autoRotate "1" and "3".
                        if (AUTO_ROTATE_PORTRAIT.equals(autoRotate)
                                || AUTO_ROTATE_FULL.equals(autoRotate)) {
                            if (activity != null && !activity.isFinishing() && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Defaults to an empty string, but becomes null if the launch data lacked "rctModule".
     */
    @Nullable
    protected String getMainComponentName() {
        return mComponentName;
    }

    String getComponentModule() {
        return mComponentModule;
    }

    /**
     * Taken from "rctModuleName". It is also the fallback bundle name when no "bundleName" is
     * given.
     */
    protected String mComponentModule = "";

    /**
     * "1" makes onCreate finish the activity instead of opening the page. An empty or missing
     * value becomes "2".
     */
    protected String degrade = "2";

    /**
     * Opened as a web page on the degrade path and handed to the page controller as its fallback
     * URL.
     */
    protected String mFallBackUrl = "";

    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);

    /**
     * Set on the degrade path so onCreate stops after wiring the layout and close button, before
     * any sensor or page setup.
     */
    private boolean mIsNeedReturnOnCreate = false;

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Immersive flags are reapplied each time the window regains focus, with the same
     * showNavigation value used in onCreate and onResume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setFullScreen(this, showNavigation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag is set before super.onCreate and before any content view
        // exists.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A null saved state means a fresh launch, so the intent is read. On recreation the saved
        // keys are used instead, the open is logged, and rnPageStartTime is restamped, which later
        // becomes the controller's start time.
        if (savedInstanceState == null) {
            getIntentData();
        } else {
            restoreParamsFromBundle(savedInstanceState);
            if (mComponentParams != null) {
                JwEventLogger.logOpenUrl(mRNUrl, getComponentModule(),
                        mComponentParams.getString("moduleVersion"), mComponentParams.getString("rnSceneType", "0.0"), 1);
                long startTime = System.currentTimeMillis();
                mComponentParams.putLong("rnPageStartTime", startTime);
            }
        }
        // Registration happens before the degrade check, so even a degraded activity is
        // registered; onDestroy removes it.
        WindowRegistry.addWindow(this);
        // With degrade "1", a load failure (code -2) is logged and the fallback page opened only
        // when the URL is non-empty. finish() does not return, so the layout below is still set.
        if ("1".equals(degrade)) {
            mIsNeedReturnOnCreate = true;
            if (!TextUtils.isEmpty(mFallBackUrl)) {
                RnLoadStatusLogger.logLoadFailed(-2, "degrade h5");
                BridgeHost.getInstance().openWebPage(this, mFallBackUrl, "", false);
            }
            finish();
        }
        setContentView(R.layout.activity_base_rn);
        // Shows a floating view for this window token, removed again in onDestroy. Tapping it
        // opens an options dialog in which only choice 1 does anything: it opens the controller's
        // debug menu.
        MagnetViewManager.getInstance().showView(getWindowToken(), getWindow(), new MagnetClickListener() {
            @Override
            public void onRemove(MagnetView mMagnetView) {

            }

            @Override
            public void onClick(MagnetView magnetView) {
                OptionsDialog.show(BaseReactActivity.this, new OptionsDialog.OptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int which) {
                        switch (which) {
                            case 1:
                                if (mPageController != null) {
                                    mPageController.showDebugMenu();
                                }
                                break;
                        }
                    }
                });
            }
        });
        // 设置状态栏隐藏
        showNavigation = "0";
        // Missing "showNavigation" defaults to "0", so the navigation bar is hidden unless "1" is
        // passed.
        if (mComponentParams != null) {
            showNavigation = mComponentParams.getString("showNavigation", "0");
        }
        setFullScreen(this, showNavigation);
        mReactRootView = findViewById(R.id.rrv_root);
        // The close button always finishes the activity. Below, it is made visible only when the
        // "ShowClose" parameter is true.
        findViewById(R.id.rn_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Degraded activities stop here and never register a sensor or open a page.
        if (mIsNeedReturnOnCreate) {
            return;
        }
        if (mComponentParams != null) {
            boolean showClose = mComponentParams.getBoolean("ShowClose");
            if (showClose) {
                findViewById(R.id.rn_close_iv).setVisibility(View.VISIBLE);
            }
            String autoRotate = mComponentParams.getString(AUTO_ROTATE, "0");
            // The accelerometer is registered only when rotation is requested. Without a sensor
            // service or accelerometer, the listener stays null and the orientation never changes.
            if (!"0".equals(autoRotate)) {
                mChangeOrientationHandler = new ChangeOrientationHandler(BaseReactActivity.this);
                SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                if (sensorManager != null) {
                    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensor != null) {
                        mOrientationSensorListener = new OrientationSensorListener(mChangeOrientationHandler);
                        sensorManager.registerListener(mOrientationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                    }
                }
            }
        }
        // The controller is configured before openPage. Its start time falls back to the current
        // time when rnPageStartTime was never stamped, for example on a fresh launch.
        mPageController = new RnPageController();
        mPageController.setH5Url(mFallBackUrl);
        mPageController.setRootView(mReactRootView);
        if (mComponentParams != null) {
            mPageController.setSourcePage(mRNUrl);
            mPageController.setHostVersion(mComponentParams.getString("rnSceneType", "0"));
            mPageController.setStartTime(mComponentParams.getLong("rnPageStartTime", System.currentTimeMillis()));
        }
        // The manager is read right after openPage and may still be null here.
        // getReactInstanceManager retries on each later call.
        mPageController.openPage(getMainComponentName(), getComponentModule(), bundleName, commonBundle, commonInfo,
                mode, this, mComponentParams, getMainComponentName());
        mReactInstanceManager = mPageController.getReactInstanceManager();
    }

    /**
     * Lazily copies the controller's manager on first non-null access. It returns null before
     * onCreate, on the degrade path, or while the controller has none.
     */
    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null && mPageController != null) {
            mReactInstanceManager = mPageController.getReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    /**
     * showNavigation "1" keeps the navigation bar and anything else hides it with sticky immersive
     * mode. On API 21+ the window is laid out edge to edge with transparent bars; API 19–20 uses
     * translucent bar flags; API 12–18 can only hide the navigation bar.
     */
    public static void setFullScreen(Activity activity, String showNavigation) {
        Window window = activity.getWindow();
        // These window attributes are written on every API level, before the version-specific
        // decor flags below.
        if (!"1".equals(showNavigation)) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(params);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (!"1".equals(showNavigation)) {
                flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            window.getDecorView().setSystemUiVisibility(flag);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (!"1".equals(showNavigation)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (!"1".equals(showNavigation)) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Reads launch extras with these defaults: degrade "2", window token "", commonBundle "",
     * rnUrl "", mode 1, and bundleName falling back to the module name. A null intent leaves every
     * field at its initial value.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        mComponentName = intent.getStringExtra("rctModule");
        mComponentModule = intent.getStringExtra("rctModuleName");
        // Example: a missing or "" degrade extra gives "2", while "1" triggers the fallback path
        // in onCreate.
        degrade = TextUtils.isEmpty(intent.getStringExtra("degrade")) ? "2" : intent.getStringExtra("degrade");
        mFallBackUrl = intent.getStringExtra("fallbackurl");
        mComponentParams = intent.getBundleExtra("ParamBundle");
        if (mComponentParams == null) {
            mComponentParams = new Bundle();
        }
        mWindowToken = mComponentParams.getString("windowId");
        if (TextUtils.isEmpty(mWindowToken)) {
            mWindowToken = "";
        }
        bundleName = intent.getStringExtra("bundleName");
        if (TextUtils.isEmpty(bundleName)) {
            bundleName = getComponentModule();
        }
        commonBundle = intent.getStringExtra("commonBundle");
        if (TextUtils.isEmpty(commonBundle)) {
            commonBundle = "";
        }
        mode = intent.getIntExtra("fromWhere", 1);
        commonInfo = intent.getBundleExtra("commonInfo");
        mRNUrl = intent.getStringExtra("rnUrl");
        if (mRNUrl == null) {
            mRNUrl = "";
        }
    }

    public abstract void hideBottomUIMenu();

    @Override
    protected void onPause() {
        // The pause event is sent before super.onPause and the resume event after super.onResume,
        // so the event brackets the time the activity is actually in the foreground.
        WindowStateEvents.sendWindowState(getWindowToken(), WindowStateEvents.WindowState.PAUSE);
        super.onPause();
        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowStateEvents.sendWindowState(getWindowToken(), WindowStateEvents.WindowState.RESUME);
        setFullScreen(this, showNavigation);
        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
        // The permission result is delivered here rather than in onRequestPermissionsResult.
        // Clearing the field makes it run once.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    /**
     * The sensor is unregistered only if a listener was created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MagnetViewManager.getInstance().hideView(getWindowToken(), getWindow());
        WindowRegistry.removeWindow(this);
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (sensorManager != null && mOrientationSensorListener != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.unregisterListener(mOrientationSensorListener, sensor);
            }
        }
        // Pending orientation messages are dropped and the handler loses its activity reference,
        // so queued messages cannot act after destruction.
        if (mChangeOrientationHandler != null) {
            mChangeOrientationHandler.removeMessages(1008);
            mChangeOrientationHandler.setActivity(null);
        }

        if (mPageController != null) {
            // The page controller gets the destroyed activity so it can tear down the page it
            // opened.
            mPageController.onPageDestroy(BaseReactActivity.this);
        }
    }



    /**
     * Results go to React Native first, then always to the bridge host, even when no manager
     * exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
        BridgeHost.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
        // In debug mode, tracking the fast-forward key down lets a long press reach onKeyLongPress
        // and open the developer menu.
        if (mReactInstanceManager != null && BridgeHost.getInstance().isDebugEnabled()
                && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
        // Debug only: the menu key opens developer options, and a double R press reloads the
        // JavaScript.
        if (mReactInstanceManager != null && BridgeHost.getInstance().isDebugEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
            boolean didDoubleTapR =
                    Assertions.assertNotNull(mDoubleTapReloadRecognizer)
                            .didDoubleTapR(keyCode, getCurrentFocus());
            if (didDoubleTapR) {
                mReactInstanceManager.getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
        if (mReactInstanceManager != null && BridgeHost.getInstance().isDebugEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                mReactInstanceManager.showDevOptionsDialog();;
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);

    }

    /**
     * With a manager, back is offered to JavaScript, and React Native calls
     * invokeDefaultOnBackPressed when JavaScript does not handle it. Without one, the activity's
     * default back runs directly.
     */
    @Override
    public void onBackPressed() {
        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * With a manager the intent goes only to React Native; otherwise the default handling runs.
     */
    @Override
    public void onNewIntent(Intent intent) {

        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Reads the keys written by onSaveInstanceState, with parameters under "rctModuleParams"
     * rather than the intent's "ParamBundle". A missing "fromWhere" yields 0 here, and an empty
     * bundleName falls back to the module name.
     */
    private void restoreParamsFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        mComponentName = bundle.getString("rctModule");
        mComponentModule = bundle.getString("rctModuleName");
        degrade = TextUtils.isEmpty(bundle.getString("degrade")) ? "2" : bundle.getString("degrade");
        mFallBackUrl = bundle.getString("fallbackurl");
        mComponentParams = bundle.getBundle("rctModuleParams");
        if (mComponentParams == null) {
            mComponentParams = new Bundle();
        }
        mWindowToken = bundle.getString("windowId", "");
        mRNUrl = bundle.getString("rnUrl", "");
        commonInfo = bundle.getBundle("commonInfo");
        mode = bundle.getInt("fromWhere");
        commonBundle = bundle.getString("commonBundle", "");
        bundleName = bundle.getString("bundleName", "");
        if (TextUtils.isEmpty(bundleName)) {
            bundleName = mComponentModule;
        }
    }

    /**
     * Runs after onCreate has already restored from the same bundle, so the fields are simply
     * rewritten with the same values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreParamsFromBundle(savedInstanceState);
    }

    /**
     * Every key here must match what restoreParamsFromBundle reads, or recreation loses that
     * value.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("rctModule", mComponentName);
        outState.putString("rctModuleName", mComponentModule);
        outState.putBundle("rctModuleParams", mComponentParams);
        outState.putString("degrade", degrade);
        outState.putString("fallbackurl", mFallBackUrl);
        outState.putString("windowId", mWindowToken);
        outState.putString("rnUrl", mRNUrl);
        outState.putBundle("commonInfo", commonInfo);
        outState.putInt("fromWhere", mode);
        outState.putString("commonBundle", commonBundle);
        outState.putString("bundleName", bundleName);
        super.onSaveInstanceState(outState);
    }

    /**
     * The listener is stored first, but the system request is made only above API 22. Below that
     * nothing is requested and the listener is never called.
     */
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * The result is only wrapped here and run on the next onResume. The listener is kept unless it
     * returns true.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        mPermissionsCallback = new Callback() {
            @Override
            public void invoke(Object... args) {
                if (mPermissionListener != null &&
                        mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null;
                }
            }
        };
    }
    /**
     * Null or empty input is returned unchanged. If UTF-8 encoding throws, the unencoded string is
     * returned.
     */
    private String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            str= URLEncoder.encode(str, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    @Override
    public void close() {
        finish();
    }


    @Override
    public void showWindow(Activity context) {
        // do nothing
    }

    @Override
    public String getWindowToken() {
        return mWindowToken;
    }

    /**
     * The RnWindow visibility calls are fixed: show and hide report false, and isShow always
     * reports true.
     */
    @Override
    public boolean show() {
        return false;
    }

    @Override
    public boolean hide() {
        return false;
    }

    @Override
    public boolean isShow() {
        return true;
    }

    /**
     * Emits a device event named msg with data as its payload to JavaScript listeners. It silently
     * drops the event while there is no controller, root view, manager or current React context.
     */
    @Override
    public void sendMessageToRN(String msg, String data) {
        if (mPageController == null || mReactRootView == null) {
            return;
        }
        ReactInstanceManager mReactInstanceManager = getReactInstanceManager();
        if (mReactInstanceManager == null) {
            return;
        }
        ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
            reactContext.getJSModule(
                    DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(msg, data);
        }
    }

    @Override
    public String getParentWindowCallbackID() {
        return "";
    }

    @Override
    public String getRNUrl() {
        return mRNUrl;
    }

    /**
     * Parses "rnSceneType" as an integer and returns 0 when it is missing or not an integer.
     * Example: "2" gives 2, while "0.0" or "abc" gives 0.
     */
    @Override
    public int getType() {
        if (mComponentParams != null) {
            String type = mComponentParams.getString("rnSceneType", "0");
            int value = 0;
            try {
                value = Integer.parseInt(type);
            } catch (NumberFormatException e) {
            }
            return value;
        }
        return 0;
    }

    /**
     * Falls back to an empty string when there are no parameters or no "inGameID".
     */
    @Override
    public String getInGameId() {
        if (mComponentParams != null) {
            return mComponentParams.getString("inGameID", "");
        }
        return "";
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

}
