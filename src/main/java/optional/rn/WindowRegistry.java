/*
 * Opens React Native screens as floating windows, dialog fragments or routed pages, choosing among
 * them by substrings of the URL. Windows and dialogs are tracked in a synchronized list keyed by a
 * token. openWindow generates the token, stores it as "windowId" in the parameters and returns it;
 * routed pages also get a token but are never added to the list. The close, display and hide
 * methods find a window by token, or take the most recently added one when the token is empty.
 * They run that work on the activity's UI thread and report through ResultCallback.
 */
package optional.rn;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import g.wrapper_smartrouter.SmartRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WindowRegistry {
    /**
     * Kept in insertion order, so the last element is the most recently added window. findWindow
     * relies on this when no token is given.
     */
    private static List<RnWindow> windows = Collections.synchronizedList(new ArrayList<RnWindow>());

    /**
     * Returns null when module or name is null, before anything is opened. url and paramBundle are
     * dereferenced, so they must be non-null.
     */
    public static String openWindow(Activity activity,
                                    String url,
                                    Bundle paramBundle,
                                    String module,
                                    String name,
                                    String bundleName,
                                    String commonBundle,
                                    Bundle commonVeInfo,
                                    int fromWhere) {
        if(module == null || name == null){
            return null;
        }
        String token = null;
        // The token is the elapsed-realtime nanoseconds on API 17 and above, and wall-clock
        // milliseconds on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            token = String.valueOf(SystemClock.elapsedRealtimeNanos());
        } else {
            token = String.valueOf(System.currentTimeMillis());
        }
        paramBundle.putString("windowId",token);

        // "window" is tested first, so a URL containing both "window" and "rndialog" opens a
        // floating window.
        if (url.contains("window")) {
            RnFloatWindow window = new RnFloatWindow( activity);
            window.openWindow(
                    url,
                    module,
                    name,
                    bundleName,
                    commonBundle,
                    commonVeInfo,
                    fromWhere,
                    paramBundle
            );
            window.setWindowToken(token);
            windows.add(window);
            window.showWindow(activity);
        } else if(url.contains("rndialog")){
            // Dialogs get "window" = "1" in their parameters. Floating windows and routed pages do
            // not.
            paramBundle.putString("window", "1");
            RnWindow dialog = null;
            // A FragmentActivity gets the support-library dialog fragment. Any other activity gets
            // the platform fragment.
            if (activity instanceof FragmentActivity) {
                dialog = RnSupportDialogFragment.newInstance(
                        url,
                        module,
                        name,
                        bundleName,
                        commonBundle,
                        commonVeInfo,
                        fromWhere,
                        paramBundle,
                        token
                );
            } else {
                dialog = RnDialogFragment.newInstance(
                        url,
                        module,
                        name,
                        bundleName,
                        commonBundle,
                        commonVeInfo,
                        fromWhere,
                        paramBundle,
                        token
                );
            }
            windows.add(dialog);
            dialog.showWindow(activity);
        } else {
            // Routed pages are not added to the list, so token lookups for them return null.
            SmartRouter.with(activity, url)
                    .put("rnUrl", url)
                    .put("ParamBundle", paramBundle)
                    .put("bundleName", bundleName)
                    .put("commonBundle", commonBundle)
                    .put("fromWhere", fromWhere)
                    .put("commonInfo", commonVeInfo)
                    .go();
        }
        return token;
    }

    /**
     * An empty token selects the last added window. Otherwise an exact token match is required,
     * and the result is null when the list is empty or nothing matches.
     */
    private static RnWindow findWindow(String token) {
        if (TextUtils.isEmpty(token)) {
            if (windows.size() > 0) {
                return windows.get(windows.size() - 1);
            }
        } else {
            return findWindowByToken(token);
        }
        return null;
    }

    /**
     * Removes and returns the window that findWindow selects, or returns null if none is found.
     */
    private static RnWindow detachWindow(String token) {
        RnWindow window = findWindow(token);
        if (window != null) {
            windows.remove(window);
            return window;
        } else {
            return null;
        }
    }

    public static RnWindow findWindowByToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            // Iterating a synchronized list needs a manual lock on it to avoid concurrent
            // modification during the loop.
            synchronized (windows) {
                for (RnWindow window : windows) {
                    if (token.equals(window.getWindowToken())) {
                        return window;
                    }
                }
            }
        }
        return null;
    }

    public static void removeWindow(@NonNull RnWindow window) {
        windows.remove(window);
    }

    /**
     * A window whose token is already listed is not added again. The check and the add share one
     * lock, and the same thread can re-enter it inside findWindowByToken.
     */
    public static void addWindow(@NonNull RnWindow window) {
        synchronized (windows) {
            if (null == findWindowByToken(window.getWindowToken())) {
                windows.add(window);
            }
        }
    }

    public static void sendMessage(String moduleName, String property, String token) {
        RnWindow window = findWindow(token);
        if (window != null) {
            window.sendMessageToRN(moduleName, property);
        }
    }

    /**
     * Returns true once the close is queued on the UI thread, before the window is even looked up.
     * The real outcome arrives through the callback, and the "end" status is sent right after
     * queuing, not after the close.
     */
    public static boolean closeWindow(Activity activity, final String token, final ResultCallback callback) {
        StatusEventHelper.sendStatusWithMsg("rn_page_close", "begin", token);
        if (activity == null) {
            StatusEventHelper.sendStatusWithMsg("rn_page_close", "error", "activiry is null&token:" + token);
            if (callback != null) {
                callback.onResult(false);
            }

            return false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RnWindow window = detachWindow(token);
                if (window != null) {
                    window.close();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
        StatusEventHelper.sendStatusWithMsg("rn_page_close", "end", token);
        return true;
    }

    /**
     * The callback receives the result of window.show(), or false when no window matches. The
     * return value only says whether the work was queued.
     */
    public static boolean displayWindow(Activity activity, final String token, final ResultCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RnWindow window = findWindow(token);
                if (window != null) {
                    boolean rc = window.show();
                    if (callback != null) {
                        callback.onResult(rc);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Mirrors displayWindow but calls hide(). A null activity reports false at once.
     */
    public static boolean hideWindow(Activity activity, final String token, final ResultCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RnWindow window = findWindow(token);
                if (window != null) {
                    boolean rc = window.hide();
                    if (callback != null) {
                        callback.onResult(rc);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Closes each window in a snapshot copy and then clears the shared list. A null activity does
     * nothing.
     */
    public static void closeAllWindows(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (windows != null) {
                        List<RnWindow> all = getAllWindows();
                        for (RnWindow window : all) {
                            window.close();
                        }
                        all.clear();
                        windows.clear();
                    }
                }
            });
        }
    }

    /**
     * Returns a new list, so callers can iterate or clear it without touching the shared list.
     */
    public static List<RnWindow> getAllWindows() {
        List<RnWindow> all = new ArrayList<>();
        all.addAll(windows);
        return all;
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }
}
