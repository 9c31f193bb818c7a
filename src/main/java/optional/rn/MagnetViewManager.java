/*
 * Keeps one MagnetViewWrapper per window name and offers show and hide flows over it. It is active
 * only when RnFeatureFlags.releaseMode is off. The lazily created singleton skips building its map
 * when unsupported, and every method returns early in that case. showView creates and shows the
 * wrapper, sets the listener, then attaches it to the window's content layout. hideView undoes
 * this in reverse: it detaches, clears the listener and destroys the entry.
 */
package optional.rn;

import android.view.Window;

import java.util.concurrent.ConcurrentHashMap;

public class MagnetViewManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private volatile static MagnetViewManager instance;
    private ConcurrentHashMap<String, MagnetViewWrapper> viewMap;

    public static MagnetViewManager getInstance() {
        if (instance == null) {
            synchronized (MagnetViewManager.class) {
                if (instance == null) {
                    instance = new MagnetViewManager();
                }
            }
        }

        return instance;
    }

    private MagnetViewManager() {
        // viewMap stays null on this path, which is why every method checks isSupported before
        // touching it.
        if (!isSupported()) {
            return;
        }

        viewMap = new ConcurrentHashMap<>();
    }

    public void attachToWindow(String windowName, Window window) {
        if (!isSupported()) {
            return;
        }

        if (viewMap.get(windowName) == null) {
            return;
        }
        viewMap.get(windowName).attachTo(window);
    }

    public void detachFromWindow(String windowName, Window window) {
        if (!isSupported()) {
            return;
        }

        if (viewMap.get(windowName) == null) {
            return;
        }
        viewMap.get(windowName).detachFrom(window);
    }

    public void createView(String windowName) {
        if (!isSupported()) {
            return;
        }

        if (viewMap.get(windowName) == null) {
            viewMap.put(windowName, new MagnetViewWrapper());
        }

        viewMap.get(windowName).show();
    }

    public void destroyView(String windowName) {
        if (!isSupported()) {
            return;
        }

        if (viewMap.get(windowName) == null) {
            return;
        }

        viewMap.get(windowName).remove();
        // The entry leaves the map at once, while the wrapper's view is taken down later on the
        // main thread.
        viewMap.remove(windowName);
    }

    public void setListener(String windowName, MagnetClickListener listener) {
        if (!isSupported()) {
            return;
        }

        if (viewMap.get(windowName) == null) {
            return;
        }
        viewMap.get(windowName).setListener(listener);
    }

    public void showView(String windowName, Window window, MagnetClickListener listener) {
        createView(windowName);
        setListener(windowName, listener);
        attachToWindow(windowName, window);
    }

    public void hideView(String windowName, Window window) {
        detachFromWindow(windowName, window);
        setListener(windowName, null);
        destroyView(windowName);
    }

    public static boolean isSupported() {
        return !RnFeatureFlags.releaseMode;
    }
}
