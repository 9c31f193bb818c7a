/*
 * Shows a React Native page inside a full-screen dialog and passes host lifecycle, back presses
 * and events on to the page's React instance. The constructor reads the "showNavigation" and
 * "hardwareAccelerated" extras and applies the window and system-UI flags. It then creates a
 * CustomReactRootView and has the RnPageController open the page into it before making it the
 * content view. The same flags are applied again each time the dialog gains focus. Resume and
 * pause reach React only when an outside caller invokes onHostResume and onHostPause. destroyView
 * ends the page and drops the root view and the controller.
 */
package optional.rn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bytedance.react.framework.view.CustomReactRootView;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RnDialog extends Dialog implements DefaultHardwareBackBtnHandler {

  private CustomReactRootView reactRootView;
  private String moduleName;
  private Activity activity;
  private Bundle extras;
  private RnPageController host;
  /**
   * Both settings enable only on the exact string "1". They stay "0" when extras is null or lacks
   * the key.
   */
  private String showNavigation = "0";
  private String hardwareAccelerated = "0";

  public RnDialog(@NonNull Context context, String module, String moduleName, String bundleName,
      String commonBundle,
      Bundle commonInfo,
      int mode,
      Bundle extras, RnPageController host) {
    super(context, R.style.dialogTransparent);
    this.moduleName = moduleName;
    this.extras = extras;
    if (this.extras != null) {
      showNavigation = this.extras.getString("showNavigation", "0");
      hardwareAccelerated = this.extras.getString("hardwareAccelerated", "0");
    }
    // The activity is kept only when the context is an Activity. Otherwise it stays null and is
    // passed as null to the root view and to openPage.
    if (context instanceof Activity) {
      this.activity = (Activity) context;
    }
    this.host = host;
    // "1" adds the hardware acceleration flag and any other value clears it, so a missing extra
    // leads to the flag being cleared.
    if (getWindow() != null) {
      if(hardwareAccelerated.equals("1")) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      } else {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      }
      applySystemUi(this, showNavigation);
    }
    // The root view is registered with the controller before openPage runs, so the controller has
    // a view to start the page in. The view then becomes the dialog content.
    if (reactRootView == null) {
      reactRootView = new CustomReactRootView(activity);
      this.host.setRootView(reactRootView);
      this.host.openPage(module, this.moduleName, bundleName, commonBundle, commonInfo, mode,
          activity, this.extras, module);
    }
    super.setContentView(reactRootView);
  }

  // Applies full-screen window flags; the navigation bar stays visible when showNavigation is "1".
  public static void applySystemUi(Dialog dialog, String showNavigation) {
    Window window = dialog.getWindow();
    // When showNavigation is not "1", the hide-navigation and sticky-immersive bits are also
    // written into the window attributes, ahead of the decor view flags set below.
    if (!"1".equals(showNavigation)) {
      WindowManager.LayoutParams p = window.getAttributes();
      p.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      window.setAttributes(p);
    }
    // On Lollipop and later the window draws the bar backgrounds itself, in transparent colours,
    // instead of using translucent flags. The layout flags let content extend under both bars.
    // Unless showNavigation is "1", the navigation bar is also hidden in sticky-immersive mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) |
          (WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
      int flag = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE) |
          (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) |
          (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      if (!"1".equals(showNavigation)) {
        flag |= (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) | (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }
      window.getDecorView()
          .setSystemUiVisibility(flag);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
          | WindowManager.LayoutParams.FLAG_FULLSCREEN);
      window.setStatusBarColor(Color.TRANSPARENT);
      window.setNavigationBarColor(Color.TRANSPARENT);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window.addFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) |
          (WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) |
          (WindowManager.LayoutParams.FLAG_FULLSCREEN));
      if (!"1".equals(showNavigation)) {
        window.getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      }
    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !"1".equals(showNavigation)) {
      window.getDecorView().setSystemUiVisibility(8);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Emits eventName with data through the RCTDeviceEventEmitter of the current React context. It
   * does nothing after destroyView has cleared the controller or root view, or while the React
   * context does not exist yet.
   */
  public void sendEventToRN(String eventName, String data) {
    if (host != null && reactRootView != null) {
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
  public void show() {
    // The window is non-focusable only while super.show() runs, and focus is restored right after.
    // This is a common way to keep the activity's immersive system-UI state when a dialog appears.
    // The window is then stretched to full size, anchored at the bottom, with no decor padding.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    super.show();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.gravity = Gravity.BOTTOM;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    getWindow().setAttributes(params);
    // Touches outside never cancel the dialog, so it closes only through back handling or its
    // owner.
    setCanceledOnTouchOutside(false);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // On focus gain the acceleration choice is applied again. The software layer type is set only
    // in the disabled case, so the decor view then draws without a hardware layer.
    if (hasFocus) {
      if(hardwareAccelerated.equals("1")) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      } else {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
      applySystemUi(this,showNavigation);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * This dialog is passed as the back button handler, so React can call invokeDefaultOnBackPressed
   * when JS does not handle a back press.
   */
  public void onHostResume() {
    if (host != null) {
      if (host.getReactInstanceManager() != null) {
        host.getReactInstanceManager().onHostResume(activity, this);
      }
    }
  }

  public void onHostPause() {
    if (host != null) {
      if (host.getReactInstanceManager() != null) {
        host.getReactInstanceManager().onHostPause(activity);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Ends the page through the controller, then drops both references. After this call,
   * sendEventToRN, onHostResume and onHostPause do nothing, and back presses fall through to the
   * default dialog handling.
   */
  public void destroyView() {
    if (host != null) {
      host.onPageDestroy(activity);
    }
    reactRootView = null;
    host = null;
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  /**
   * Runs the plain Dialog back handling directly, bypassing the onBackPressed override below, so
   * it cannot loop back into React.
   */
  @Override
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // While a React instance exists, the back press goes to JS first. The instance calls
    // invokeDefaultOnBackPressed if JS leaves it unhandled.
    if (host != null && host.getReactInstanceManager() != null) {
      host.getReactInstanceManager().onBackPressed();
    } else {
      super.onBackPressed();
    }
  }
}
