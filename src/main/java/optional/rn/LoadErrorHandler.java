/*
 * Receives exceptions from a React Native instance. It logs each one with the host info, keeps the
 * latest one, and passes it to the page's LoadCallback. When no callback is set yet, or cancel was
 * called, it instead sets ready to mark the error as waiting.
 */
package optional.rn;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

import java.util.HashMap;

/**
 * 接收 RN 实例加载/运行中的异常：保存下来，并交给页面设置的 LoadCallback（取消后不再回调）
 */
public class LoadErrorHandler implements NativeModuleCallExceptionHandler {

    public boolean ready = false;//已有异常、尚未交给回调
    public boolean hasError = false;
    public Exception error;
    private final HashMap hostInfo;
    private LoadCallback loadCallback;
    private boolean cancelled = false;

    public LoadErrorHandler(HashMap hostInfo) {
        this.hostInfo = hostInfo;
    }

    public void setModuleInfo(String version, String name) {
        hostInfo.put("moduleVersion", version);
        hostInfo.put("moduleName", name);
    }

    public void setLoadCallback(LoadCallback callback) {
        this.loadCallback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void handleException(Exception e) {
        RnLogger.error("BundleLoader", hostInfo + " " + e);
        error = e;
        hasError = true;
        // A callback set after an error is not handed that earlier error here; whoever sets the
        // callback has to check ready and error.
        if (loadCallback != null && !cancelled) {
            loadCallback.onLoadError(e);
        } else {
            ready = true;
        }
    }
}
