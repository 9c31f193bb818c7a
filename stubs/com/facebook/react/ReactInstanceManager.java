// Stand-in for React Native (ByteDance fork) class com.facebook.react.ReactInstanceManager: no JS engine on the JVM; does the Java side
// (context, native modules, bundle reading, lifecycle, root views). The context is built on the calling thread and set up on the main thread.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.BridgeUtil;
import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final ReactInstanceManagerBuilder mBuilder;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new CopyOnWriteArrayList<>();
    private final DevSupportManager mDevSupportManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile ReactContext mCurrentReactContext;
    private volatile ReactContext mPendingReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private Bundle mBundleInfo;
    private boolean mReleaseRegistry;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mBuilder = builder;
        mCurrentActivity = builder.mCurrentActivity;
        mLifecycleState = builder.mInitialLifecycleState;
        mDevSupportManager = new DevSupportManager(this, builder.mUseDeveloperSupport);
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    // fork: version info of the bundle this instance runs
    public void setBundleInfo(Bundle bundleInfo) {
        mBundleInfo = bundleInfo;
    }

    public Bundle getBundleInfo() {
        return mBundleInfo;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    // The root views started on this instance (ReactRootView.startReactApplication) and not yet detached.
    public List<ReactRootView> getAttachedRootViews() {
        return new ArrayList<>(mAttachedRootViews);
    }

    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        final ReactApplicationContext context = new ReactApplicationContext(mBuilder.mApplication);
        context.setNativeModuleCallExceptionHandler(mBuilder.mNativeModuleCallExceptionHandler);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mBuilder.mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        String file = mBuilder.mJSBundleFile;
        CatalystInstanceImpl instance = new CatalystInstanceImpl(this, context,
                file != null ? file : "assets://" + mBuilder.mJSBundleAssetName, modules);
        context.initializeWithInstance(instance);
        mPendingReactContext = context;
        if (file != null) {
            BridgeUtil.loadScriptFromFile(file, instance, file, false);
        } else {
            BridgeUtil.loadScriptFromAsset(mBuilder.mApplication, instance, mBuilder.mJSBundleAssetName, false);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPendingReactContext != context) {
                    return; // destroyed before it was set up
                }
                mPendingReactContext = null;
                mCurrentReactContext = context;
                if (mLifecycleState == LifecycleState.RESUMED) {
                    context.onHostResume(mCurrentActivity);
                }
                for (ReactInstanceEventListener listener : mListeners) {
                    listener.onReactContextInitialized(context);
                }
            }
        });
    }

    // fork: public; pauses the context if resumed and drops it
    public void tearDownReactContext(ReactContext reactContext) {
        // Unlike React Native, which also clears the attached root views and destroys the context
        // and its catalyst instance, this stub only pauses the context and forgets it.
        if (reactContext == null) {
            return;
        }
        if (mLifecycleState == LifecycleState.RESUMED) {
            reactContext.onHostPause();
        }
        if (mCurrentReactContext == reactContext) {
            mCurrentReactContext = null;
        }
    }

    public void destroy() {
        // React Native's destroy also destroys the current context and its catalyst instance; here
        // the context only gets its pause and destroy lifecycle calls and is then dropped.
        moveToBeforeCreateLifecycleState();
        mPendingReactContext = null;
        mCurrentReactContext = null;
        mHasStartedCreatingInitialContext = false;
        mCurrentActivity = null;
    }

    // fork: whether releaseResource() lets go of what this manager holds
    public void setReleaseRegistry(boolean releaseRegistry) {
        mReleaseRegistry = releaseRegistry;
    }

    public void releaseResource() {
        if (mReleaseRegistry) {
            mBuilder.mPackages.clear();
            mListeners.clear();
            mAttachedRootViews.clear();
        }
    }

    public void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
    }

    public void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        // React Native asserts that this runs on the UI thread; this stub checks no thread.
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        ReactContext context = mCurrentReactContext;
        if (context != null && mLifecycleState != LifecycleState.RESUMED) {
            context.onHostResume(activity);
        }
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        // The activity argument is ignored here, while React Native asserts that it is the current
        // activity.
        mDefaultBackButtonImpl = null;
        ReactContext context = mCurrentReactContext;
        if (context != null && mLifecycleState == LifecycleState.RESUMED) {
            context.onHostPause();
        }
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            moveToBeforeCreateLifecycleState();
            mCurrentActivity = null;
        }
    }

    private void moveToBeforeCreateLifecycleState() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            if (mLifecycleState == LifecycleState.RESUMED) {
                context.onHostPause();
                mLifecycleState = LifecycleState.BEFORE_RESUME;
            }
            if (mLifecycleState == LifecycleState.BEFORE_RESUME) {
                context.onHostDestroy();
            }
        }
        mLifecycleState = LifecycleState.BEFORE_CREATE;
    }

    // RN sends "hardwareBackPress" to JS, which calls the default handler when no JS listener takes it; there is no JS here.
    public void onBackPressed() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        }
        // The default handler runs here every time, even after the event is recorded, because no
        // JS listener can take the event.
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onNewIntent(intent);
        }
    }

    public void showDevOptionsDialog() {
        mDevSupportManager.showDevOptionsDialog();
    }
}
