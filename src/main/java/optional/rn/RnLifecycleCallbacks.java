/*
 * Passes one activity's lifecycle events on to a React instance and a floating window. bind sets
 * or clears the manager, the window and the activity. RnFloatWindow binds them in openWindow and
 * calls bind(null, null, null) before unregistering. Resume and pause also send RESUME and PAUSE
 * window state events. Destruction closes the window and then destroys the React host.
 */
package optional.rn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactInstanceManager;

public class RnLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

  private ReactInstanceManager manager;
  private RnFloatWindow window;
  private Activity activity;

  public void bind(ReactInstanceManager manager, RnFloatWindow window, Activity activity) {
    this.manager = manager;
    this.window = window;
    this.activity = activity;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    if (this.activity == activity) {
      Log.d("LifecycleManager", "onActivityCreated.");
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    if (this.activity == activity) {
      Log.d("LifecycleManager", "onActivityCreated.");
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Resume uses the window as the back button handler. Once the callbacks are unbound, the null
    // manager stops both the resume and the event.
    if (this.activity == activity) {
      Log.d("LifecycleManager", "onActivityResumed.");
      if (manager != null) {
        manager.onHostResume(activity, window);
        WindowStateEvents
            .sendWindowState(window.getWindowToken(), WindowStateEvents.WindowState.RESUME);
      }
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Pause matches on the React context's current activity, not the bound one, so it follows
    // whichever activity the instance is attached to.
    if (manager != null && manager.getCurrentReactContext() != null
        && manager.getCurrentReactContext()
        .getCurrentActivity() == activity) {
      Log.d("LifecycleManager", "onActivityPaused.");
      WindowStateEvents
          .sendWindowState(window.getWindowToken(), WindowStateEvents.WindowState.PAUSE);
      manager.onHostPause(activity);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    if (this.activity == activity) {
      Log.d("LifecycleManager", "onActivityStopped.");
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    if(activity == null) {
      return;
    }
    // The activity check runs inside the posted runnable. An unbind that happens before it runs
    // therefore makes it a no-op. The window is closed before onHostDestroy.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (RnLifecycleCallbacks.this.activity == activity) {
          Log.d("LifecycleManager", "onActivityDestroyed.");
          if (window != null) {
            window.close();
          }
          if (manager != null) {
            manager.onHostDestroy(activity);
          }
        }
      }
    });
  }
}
