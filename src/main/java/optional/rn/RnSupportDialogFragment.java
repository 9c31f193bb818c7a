/*
 * Wraps a React Native dialog in an androidx DialogFragment and exposes it through RnWindow,
 * mirroring the platform fragment wrapper. newInstance keeps the extras and hands every open
 * parameter to an RnWindowController, which stores them as this fragment's arguments.
 * onCreateDialog later has the controller rebuild the RnDialog from them. Lifecycle callbacks are
 * forwarded to the controller, and each RnWindow method delegates to it. Without a controller,
 * those methods fall back to "", 0 or false.
 */
package optional.rn;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class RnSupportDialogFragment extends DialogFragment implements RnWindow {


  /**
   * The field initializer ties the controller to this fragment before newInstance calls configure,
   * so the arguments land on this fragment.
   */
  private RnWindowController controller = new RnWindowController(this);

  private Bundle extras;

  public static RnSupportDialogFragment newInstance(String url,
      String module, String moduleName, String bundleName,
      String commonBundle,
      Bundle commonInfo,
      int mode,
      Bundle extras, String windowId) {
    RnSupportDialogFragment dialogFragment = new RnSupportDialogFragment();

    // In this class, extras is only read to report the failure in onCreateDialog.
    dialogFragment.extras = extras;
    if (dialogFragment.controller != null) {
      dialogFragment.controller
          .configure(url, module, moduleName, bundleName, commonBundle, commonInfo, mode, extras,
              windowId);
    }

    return dialogFragment;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    if (controller != null) {
      // The controller reads its parameters from the fragment arguments, which lets a recreated
      // fragment rebuild the same page.
      return controller.createDialog(savedInstanceState);
    } else {
      // If there is no controller, the failure is reported, the fragment dismisses itself without
      // state checks, and a plain Dialog is returned to satisfy the non-null contract.
      BridgeHost.getInstance().reportError(new Exception("cannot show"), extras);
      dismissAllowingStateLoss();
      return super.onCreateDialog(savedInstanceState);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (controller != null) {
      // Showing the fragment in super.onStart() brings the dialog back, so the controller hides it
      // again when it was hidden on purpose.
      controller.onStartHost();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (controller != null) {
      controller.onResumeHost();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (controller != null) {
      controller.onPauseHost();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (controller != null) {
      controller.onDestroyHost();
    }
  }


  @Override
  public String getWindowToken() {
    // Without a controller the token is an empty string.
    if (controller != null) {
      return controller.getWindowToken();
    } else {
      return "";
    }
  }

  @Override
  public void sendMessageToRN(String eventName, String data) {
    if (controller != null) {
      controller.sendMessageToRN(eventName, data);
    }
  }

  @Override
  public void showWindow(Activity activity) {
    if (controller != null) {
      controller.showInActivity(activity);
    }
  }

  @Override
  public boolean hide() {
    if (controller != null) {
      controller.hideDialog();
    }
    // True is returned whether or not a dialog was actually hidden.
    return true;
  }

  @Override
  public boolean show() {
    if (controller != null) {
      return controller.showDialog();
    } else {
      return false;
    }
  }

  @Override
  public String getRNUrl() {
    if (controller != null) {
      return controller.getUrl();
    } else {
      return "";
    }
  }

  @Override
  public int getType() {
    if (controller != null) {
      return controller.getSceneType();
    } else {
      return 0;
    }
  }

  @Override
  public boolean isShow() {
    if (controller != null) {
      return controller.isShowing();
    } else {
      return false;
    }
  }

  @Override
  public String getInGameId() {
    if (controller != null) {
      return controller.getInGameId();
    } else {
      return "";
    }
  }

  @Override
  public boolean onBackPress() {
    // The dialog handles back presses itself, so this wrapper never reports one as handled.
    return false;
  }

  @Override
  public String getParentWindowCallbackID() {
    return "";
  }

  @Override
  public void close() {
    if (controller != null) {
      // Dismissal skips state checks, so it works even after the activity saved its state.
      // onDestroy then removes the window from the registry.
      controller.dismissOwner();
    }
  }


}
