/*
 * Holds the logic shared by the two dialog fragment windows. It stores the open parameters in the
 * owning fragment's arguments and builds the RnDialog and its RnPageController from them. It also
 * maps fragment lifecycle and RnWindow calls onto that dialog. The constructor used decides which
 * of fragment and supportFragment is set, and the owner lookups check the platform fragment first.
 * configure has to run before the fragment creates its dialog, since createDialog reads everything
 * back from the arguments. shouldShow records a deliberate hide, so that onStartHost can repeat it
 * after the fragment shows the dialog again.
 */
package optional.rn;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

public class RnWindowController {

  private String windowId;
  private String url;

  private RnPageController rnHost;

  private String moduleName;
  private String module;
  private String bundleName;
  private Bundle commonInfo;
  private String commonBundle;
  private Bundle params;
  private int mode;

  /**
   * True until hideDialog hides a showing dialog. createDialog and showDialog set it back to true.
   */
  private boolean shouldShow = true;

  private RnDialog dialog;

  private RnDialogFragment fragment;
  private RnSupportDialogFragment supportFragment;

  public void configure(String url, String module, String moduleName, String bundleName,
      String commonBundle,
      Bundle commonInfo,
      int mode, Bundle params, String windowId) {
    this.windowId = windowId;
    // createDialog reads every value back from this bundle, so a fragment recreated with its
    // arguments opens the same page.
    Bundle arguments = new Bundle();
    arguments.putString("moduleName", moduleName);
    arguments.putString("module", module);
    arguments.putString("bundleName", bundleName);
    arguments.putString("commonBundle", commonBundle);
    arguments.putBundle("commonInfo", commonInfo);
    arguments.putParcelable("params", params);
    arguments.putInt("mode", mode);
    arguments.putString("windowId", windowId);
    arguments.putString("url", url);
    // url and params are also kept in fields, so getUrl, getSceneType and getInGameId work before
    // the dialog exists.
    this.url = url;
    this.params = params;
    if (fragment != null) {
      fragment.setArguments(arguments);
    } else if (supportFragment != null) {
      supportFragment.setArguments(arguments);
    }

  }

  public RnWindowController(RnDialogFragment fragment) {
    this.fragment = fragment;
  }

  public RnWindowController(RnSupportDialogFragment fragment) {
    this.supportFragment = fragment;
  }


  public RnWindow getWindowOwner() {
    // Gives the platform fragment when set, otherwise the support fragment.
    return (fragment == null) ? supportFragment : fragment;
  }

  public Bundle getOwnerArguments() {
    if (fragment != null) {
      return fragment.getArguments();
    } else if (supportFragment != null) {
      return supportFragment.getArguments();
    } else {
      return null;
    }
  }

  public Activity getOwnerActivity() {
    if (fragment != null) {
      return fragment.getActivity();
    } else if (supportFragment != null) {
      return supportFragment.getActivity();
    } else {
      return null;
    }
  }

  public Dialog createDialog(@Nullable Bundle savedInstanceState) {
    if (getOwnerArguments() != null) {
      // 设置参数
      moduleName = getOwnerArguments().getString("moduleName");
      params = getOwnerArguments().getParcelable("params");
      module = getOwnerArguments().getString("module");
      bundleName = getOwnerArguments().getString("bundleName");
      commonBundle = getOwnerArguments().getString("commonBundle");
      commonInfo = getOwnerArguments().getParcelable("commonInfo");
      mode = getOwnerArguments().getInt("mode");
      windowId = getOwnerArguments().getString("windowId");
      url = getOwnerArguments().getString("url");
    }

    // A non-null savedInstanceState means the fragment is being recreated. The open is logged
    // again and the start time reset to now. params must be non-null on this path.
    if (savedInstanceState != null) {
      // 重建
      JwEventLogger.logOpenUrl(url, moduleName, params.getString("moduleVersion"),
          params.getString("rnSceneType", "0.0"), 1);
      params.putLong("rnPageStartTime", System.currentTimeMillis());
    }
    // The page controller has to exist before the dialog, because the RnDialog constructor opens
    // the page through it.
    rnHost = new RnPageController(true, getWindowOwner());
    rnHost.setSourcePage(url);
    rnHost.setStartTime(params.getLong("rnPageStartTime"));
    rnHost.setHostVersion(params.getString("rnSceneType", "0"));
    dialog = new RnDialog(getOwnerActivity(), module, moduleName, bundleName, commonBundle,
        commonInfo, mode,
        params, rnHost);
    // The window is registered each time a dialog is created, and onDestroyHost removes it.
    WindowRegistry.addWindow(getWindowOwner());
    shouldShow = true;
    // With RN_NEED_HIDE the dialog hides itself on its first show and then removes the listener.
    // hideDialog also clears shouldShow, so onStartHost keeps it hidden.
    if (params != null && params.getBoolean("RN_NEED_HIDE", false)) {
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          RnWindowController.this.hideDialog();
          RnWindowController.this.dialog
              .setOnShowListener(null);
        }
      });
    }

    // The magnet button is attached to the dialog's window under this window's token. Option index
    // 1 opens the React debug menu.
    MagnetViewManager
        .getInstance()
        .showView(getWindowToken(),
            dialog.getWindow(),
            new MagnetClickListener() {
              @Override
              public void onClick(MagnetView view) {
                OptionsDialog
                    .show(getOwnerActivity(),
                        new OptionsDialog.OptionsSelectListener() {
                          @Override
                          public void onOptionsSelect(int index) {
                            if (index == 1) {
                              if (rnHost != null) {
                                rnHost.showDebugMenu();
                              }
                            }
                          }
                        });
              }
            });
    return dialog;
  }

  public void sendMessageToRN(String eventName, String data) {
    if (dialog != null) {
      dialog.sendEventToRN(eventName, data);
    }
  }


  public void onResumeHost() {
    // The owner activity is told it has focus before React resumes. The dialog then resumes the
    // React instance and a RESUME event follows.
    if (getOwnerActivity() != null) {
      getOwnerActivity().onWindowFocusChanged(true);
    }
    if (dialog != null) {
      dialog.onHostResume();
      WindowStateEvents.sendWindowState(getWindowToken(), WindowStateEvents.WindowState.RESUME);
    }
  }

  public void onPauseHost() {
    if (dialog != null) {
      // The PAUSE event goes out before the React instance pauses, the reverse of the resume
      // order.
      WindowStateEvents.sendWindowState(getWindowToken(), WindowStateEvents.WindowState.PAUSE);
      dialog.onHostPause();
    }
  }

  public void onDestroyHost() {
    // The registry entry goes first, then the magnet button is removed from the dialog window,
    // then the page is destroyed.
    WindowRegistry.removeWindow(getWindowOwner());
    if (dialog != null) {
      MagnetViewManager.getInstance().hideView(getWindowToken(), dialog.getWindow());
      dialog.destroyView();
    }
  }

  public void onStartHost() {
    if (!shouldShow) {
      hideDialog();
    }
  }

  public String getWindowToken() {
    return windowId;
  }

  public void showInActivity(Activity activity) {
    if (activity != null) {
      // A FragmentActivity with a support fragment uses the support fragment manager; otherwise
      // only a platform fragment is shown. The tag is "window_" plus the token, so the token "abc"
      // gives "window_abc".
      if (activity instanceof FragmentActivity && supportFragment != null) {
        supportFragment.show(((FragmentActivity) activity).getSupportFragmentManager(),
            "window_" + getWindowToken());
      } else if (fragment != null) {
        fragment.show(activity.getFragmentManager(), "window_" + getWindowToken());
      }
    }
  }

  public void dismissOwner() {
    // Dismisses whichever owners are set, without state checks.
    if (fragment != null) {
      fragment.dismissAllowingStateLoss();
    }
    if (supportFragment != null) {
      supportFragment.dismissAllowingStateLoss();
    }

  }

  public boolean showDialog() {
    // Returns true whenever a dialog exists, even one that was already showing, and false before
    // createDialog.
    if (dialog != null) {
      if (!dialog.isShowing()) {
        dialog.show();
      }

      shouldShow = true;
      return true;
    }
    return false;
  }


  public void hideDialog() {
    // shouldShow drops to false only when a showing dialog was actually hidden.
    if (dialog != null && dialog.isShowing()) {
      dialog.hide();
      shouldShow = false;
    }
  }

  public String getUrl() {
    return url;
  }

  public int getSceneType() {
    // rnSceneType "2" gives 2 and a missing key gives 0 via "0". A non-integer such as "2.0" fails
    // to parse and leaves 0.
    int res = 0;
    if (null != params) {
      String rnSceneType = params.getString("rnSceneType", "0");
      try {
        res = Integer.parseInt(rnSceneType);
      } catch (NumberFormatException e) {
        // ignore
      }
    }
    return res;
  }

  public boolean isShowing() {
    return dialog.isShowing();
  }

  public String getInGameId() {
    if (null != params) {
      return params.getString("inGameID", "");
    }
    return "";
  }
}
