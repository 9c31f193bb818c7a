/*
 * Stands between an Activity's window and its original Window.Callback, and routes the back key to
 * RN windows through WindowRegistry. An RnWindow reacts only if its getParentWindowCallbackID
 * equals this wrapper's getCallbackId, so windows must record that id to receive back presses. The
 * registry list is read from the end, so the last matching window in the list is asked first.
 * Every other callback goes to the wrapped callback unchanged.
 */
package optional.rn;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.List;

/**
 * 包装宿主 Activity 的 Window.Callback，返回键先交给其上最上层显示的 RN 窗口，其余回调原样转发；callbackId 标识被包装的窗口
 */
public class WindowCallbackWrapper implements Window.Callback {

    private final Window.Callback callback;
    /**
     * Based on the wrapped callback's identity hash, so every wrapper built around the same
     * callback gets the same id.
     */
    private final String callbackId;

    public WindowCallbackWrapper(Window.Callback callback) {
        this.callback = callback;
        this.callbackId = String.valueOf(System.identityHashCode(callback));
    }

    public String getCallbackId() {
        return callbackId;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            List<RnWindow> windows = WindowRegistry.getAllWindows();
            // Walks backwards, so the window added to the registry last is checked first.
            for (int i = windows.size() - 1; i >= 0; i--) {
                RnWindow window = windows.get(i);
                // Hidden windows and windows whose parent is another callback are skipped.
                if (window.isShow() && callbackId.equals(window.getParentWindowCallbackID())) {
                    // 返回键在抬起时交给窗口处理，按下时同样不再传给宿主
                    if (event.getAction() != KeyEvent.ACTION_UP || window.onBackPress()) {
                        return true;
                    }
                    // Only the first matching window is asked; windows below it never get the key.
                    break;
                }
            }
        }
        // Reached for keys other than back, when no window matches, or when the window declines
        // the UP event.
        return callback.dispatchKeyEvent(event);
    }

    /**
     * This and every method below forward to the wrapped callback unchanged, so touch, menu,
     * focus, panel and action-mode handling stay with the host.
     */
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return callback.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return callback.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return callback.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return callback.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return callback.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return callback.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return callback.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return callback.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return callback.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return callback.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        callback.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        callback.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        callback.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        callback.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        callback.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        callback.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return callback.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return callback.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback actionModeCallback) {
        return callback.onWindowStartingActionMode(actionModeCallback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback actionModeCallback, int type) {
        return callback.onWindowStartingActionMode(actionModeCallback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        callback.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        callback.onActionModeFinished(mode);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        callback.onProvideKeyboardShortcuts(data, menu, deviceId);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        callback.onPointerCaptureChanged(hasCapture);
    }
}
