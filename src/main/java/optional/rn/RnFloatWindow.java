/*
 * Shows a React Native page as a full-size view added over an activity's content, instead of in a
 * dialog. openWindow creates the root view, starts the page through an RnPageController and builds
 * RnLifecycleCallbacks. attachView then adds the view to the activity window, registers those
 * callbacks, wraps the window callback and shows a magnet button that opens a debug menu. state is
 * 0 before attach and 1 after it. A close() that arrives while state is 0 is recorded in
 * closeRequested and carried out at the end of attachView. close takes everything down and drops
 * the activity reference.
 */
package optional.rn;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.react.framework.view.CustomReactRootView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RnFloatWindow implements DefaultHardwareBackBtnHandler, RnWindow {

  private CustomReactRootView rootView;
  private ViewGroup container;
  private Activity activity;
  private RnPageController host;
  /**
   * 0 means not attached (new or closed), 1 means attached to the activity window. openWindow and
   * close branch on it.
   */
  private Integer state = 0; // 0 初始化 1 show
  private RnLifecycleCallbacks lifecycleCallbacks;
  private String windowToken;
  /**
   * Set by close() while state is 0, reset by openWindow, and read at the end of attachView.
   */
  private boolean closeRequested;

  private String url;
  private Bundle extras;

  public RnFloatWindow(Activity activity) {
    super();
    this.state = 0;
    this.activity = activity;
    // The controller is created once per window and is set to null only in close.
    host = new RnPageController(true, this);
  }

  /**
   * The callbacks hold the manager, window and activity until bind(null, null, null) is called in
   * detachView or close.
   */
  public static RnLifecycleCallbacks createLifecycleCallbacks(Activity activity,
      ReactInstanceManager mManager,
      RnFloatWindow window) {
    RnLifecycleCallbacks callbacks = new RnLifecycleCallbacks();
    callbacks.bind(mManager, window, activity);
    return callbacks;
  }

  public void openWindow(String url, String module, String moduleName, String bundleName,
      String commonBundle,
      Bundle commonInfo,
      int mode,
      Bundle extras) {
    // When a window is already attached, the old root view is removed and its page torn down
    // through detachView before a new one opens. Without a container the call returns early and
    // changes nothing.
    if (state == 1) {
      Log.d("BRNWindowCreator", "已有一个弹窗了");
      if (container == null) {
        return;
      }

      ViewGroup containerParent = (ViewGroup) container.getParent();
      containerParent.removeView(rootView);
      detachView();
      rootView = null;
    }
    // A page is opened only when no root view exists. The url and extras kept here back getRNUrl,
    // getType and getInGameId.
    if (rootView == null) {
      this.url = url;
      this.extras = extras;
      closeRequested = false;
      this.state = 0;
      rootView = new CustomReactRootView(activity.getApplicationContext());
      host.setRootView(rootView);
      host.setSourcePage(url);
      // extras must be non-null here, because the start time and scene type are read without a
      // check. A missing scene type becomes "0".
      host.setStartTime(extras.getLong("rnPageStartTime"));
      host.setHostVersion(extras.getString("rnSceneType", "0"));
      host.openPage(module, moduleName, bundleName, commonBundle, commonInfo, mode, activity,
          extras, module);

      if (host != null) {
        // The lifecycle callbacks are built now but registered only in attachView. The React
        // instance is resumed at once, with this window as the back button handler.
        lifecycleCallbacks = createLifecycleCallbacks(activity, host.getReactInstanceManager(), this);
        if (host.getReactInstanceManager() != null) {
          host.getReactInstanceManager()
              .onHostResume(activity, this);
        }
      }
    }
  }

  public void attachView() {
    if (rootView != null) {
      // Setting state to 1 first means that a close() from here on runs the full teardown instead
      // of being deferred.
      state = 1;
      // The root view is taken out of any earlier parent before addContentView, since a view can
      // have only one parent.
      if (rootView.getParent() != null) {
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
          ((ViewGroup) parent).removeView(rootView);
        }
      }
      activity.getWindow()
          .addContentView(rootView,
              new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                  FrameLayout.LayoutParams.MATCH_PARENT));

      activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
      if (activity.getWindow()
          .getCallback() != null) {
        // The window callback is wrapped only once: the instanceof check stops a wrapper from
        // being wrapped again on a later attach. getParentWindowCallbackID reads its id.
        if (!(activity.getWindow()
            .getCallback() instanceof WindowCallbackWrapper)) {
          activity.getWindow()
              .setCallback(new WindowCallbackWrapper(activity.getWindow()
                  .getCallback()));
        }
      }
      if (host.getReactInstanceManager() != null) {
        host.getReactInstanceManager()
            .onHostResume(activity, this);
      }
      // With RN_NEED_HIDE the window is attached but invisible, so isShow() stays false until
      // show() is called.
      if (extras != null && extras.getBoolean("RN_NEED_HIDE", false)) {
        rootView.setVisibility(View.GONE);
      }

      MagnetViewManager
          .getInstance()
          .showView(getWindowToken(),
              activity.getWindow(), new MagnetClickListener() {
                @Override
                public void onClick(MagnetView view) {
                  OptionsDialog
                      .show(activity,
                          new OptionsDialog.OptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int index) {
                      // Only option index 1 does anything: it opens the React debug menu while the
                      // controller still exists.
                      if(index == 1) {
                        if(host != null) {
                          host.showDebugMenu();

                        }
                      }
                    }
                  });
                }
              });
      // A close requested before the attach runs now, after the view was added, so the teardown
      // finds everything it has to remove.
      if (closeRequested) {
        close();
      }
    }
  }

  /**
   * Ends the page and unregisters the lifecycle callbacks but keeps the rootView reference.
   * openWindow clears that reference after calling this.
   */
  public void detachView() {
    if (host != null) {
      host.onPageDestroy(activity);
    }

    if (container != null) {
      ViewGroup containerParent = (ViewGroup) container.getParent();
      containerParent.removeView(container);
    }
    this.state = 0;
    // Unbinding first means a runnable already posted by onActivityDestroyed no longer matches any
    // activity and does nothing.
    lifecycleCallbacks.bind(null, null, null);
    activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    lifecycleCallbacks = null;
    activity = null;
  }

  public void setWindowToken(String windowToken) {
    this.windowToken = windowToken;
  }

  @Override
  public void sendMessageToRN(String eventName, String data) {
    if (host != null && rootView != null) {
      ReactInstanceManager mReactInstanceManager = host.getReactInstanceManager();
      if (mReactInstanceManager != null) {
        ReactContext context = mReactInstanceManager.getCurrentReactContext();
        if (context != null) {
          context
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit(eventName, data);
        }
      }
    }
  }

  @Override
  public void showWindow(Activity activity) {
    attachView();
  }

  @Override
  public boolean hide() {
    // Only visibility changes and the page keeps running. A PAUSE window state event is sent even
    // when there is no root view.
    if (rootView != null) {
      rootView.setVisibility(View.GONE);
    }
    WindowStateEvents.sendWindowState(getWindowToken(), WindowStateEvents.WindowState.PAUSE);
    return true;
  }

  @Override
  public boolean show() {
    // Returns false when there is no root view, for example after close.
    if (rootView != null) {
      rootView.setVisibility(View.VISIBLE);
      WindowStateEvents.sendWindowState(getWindowToken(), WindowStateEvents.WindowState.RESUME);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String getRNUrl() {
    return url;
  }

  @Override
  public int getType() {
    // rnSceneType is parsed as an integer: "3" gives 3, a missing key gives 0 via "0", and "1.5"
    // fails to parse and leaves 0.
    int res = 0;

    if (null != extras) {
      String rnSceneType = extras.getString("rnSceneType", "0");
      try {
        res = Integer.parseInt(rnSceneType);
      } catch (NumberFormatException e) {
        // ignore
      }
    }
    return res;
  }

  @Override
  public boolean isShow() {
    return null != rootView ? (rootView.getVisibility() == View.VISIBLE) : false;
  }

  @Override
  public String getInGameId() {
    if (null != extras) {
      return extras.getString("inGameID", "");
    }
    return "";
  }



  @Override
  public boolean onBackPress() {
    // Returns true when the React instance takes the press. Otherwise the activity's own back
    // handling runs, if there is an activity, and false is returned.
    if (host != null && host.getReactInstanceManager() != null) {
      host.getReactInstanceManager().onBackPressed();
      return true;
    } else if (activity != null) {
      activity.onBackPressed();
    }
    return false;
  }

  @Override
  public String getParentWindowCallbackID() {
    // An id exists only after attachView has wrapped the window callback; otherwise the result is
    // an empty string.
    if (activity != null && activity.getWindow()
        .getCallback() != null && (activity.getWindow()
        .getCallback() instanceof WindowCallbackWrapper)) {
      return ((WindowCallbackWrapper) activity.getWindow()
          .getCallback()).getCallbackId();
    }
    return "";
  }

  @Override
  public void close() {
    // Not attached yet: remember the request, attachView() closes the window afterwards.
    if (state == 0 && !closeRequested) {
      closeRequested = true;
      return;
    }

    // Teardown order: magnet button, then visibility and its PAUSE event, then the page, the
    // registry entry, the views, and finally the callbacks and the activity reference.
    MagnetViewManager.getInstance().hideView(getWindowToken(), activity.getWindow());
    // state goes to 0 before hide(). isShow() decides whether hide() runs and sends its PAUSE
    // event.
    this.state = 0;
    if (isShow()) {
      hide();
    }
    if (host != null) {
      host.onPageDestroy(activity);
    }
    WindowRegistry.removeWindow(this);
    ViewGroup parent;
    if (rootView != null) {
      parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.removeView(rootView);
      }
      rootView = null;
    }


    if (container != null) {
      parent = (ViewGroup) container.getParent();
      if (parent != null) {
        parent.removeView(container);
      }
    }
    host = null;
    if (lifecycleCallbacks != null) {
      lifecycleCallbacks.bind(null, null, null);
    }
    if (activity != null) {
      activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
    lifecycleCallbacks = null;
    activity = null;
  }

  @Override
  public String getWindowToken() {
    return windowToken;
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    // React calls this when JS leaves a back press unhandled, so an unhandled back press closes
    // the floating window.
    close();
  }
}
