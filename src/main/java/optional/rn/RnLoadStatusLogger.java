/*
 * Sends RN load monitoring events through BridgeHost.monitorEvent, and for failures also a raw log
 * through sendLog. Status JSON uses 0 for success and 1 for error, and no event here passes a
 * metric object.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RN 加载状态相关的监控
 */
public class RnLoadStatusLogger {

    /**
     * A failure is sent twice, under the all-status event and the error event, each with status 1
     * and the error code. Both share one extension object that holds the code, message and device
     * id, and the same object is then sent as a log. Example: code 5 gives the category {status 1,
     * error_code 5} on both events.
     */
    public static void logLoadFailed(int errorCode, String errorMsg) {
        final String event = "rn_load_status_all";
        final String error = "rn_load_status_error";
        JSONObject sub = null;
        try {
            sub = buildErrorJson(errorCode, errorMsg, "");
            sendEvent(event, buildStatusJson(1, errorCode), null, sub);
            sendEvent(error, buildStatusJson(1, errorCode), null, sub);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try, so the log is still sent when either monitor call throws.
        sendJson(sub);
    }

    public static void logOpenUrl(String url) {
        final String event = "rn_open_url";

        JSONObject category = null;
        try {
            category = buildUrlJson(0, url);
            sendEvent(event, category, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success counterpart of logLoadFailed: the same all-status event with status 0 and no error
     * code or extensions.
     */
    public static void logLoadAll() {
        final String event = "rn_load_status_all";
        JSONObject category = buildStatus(0);
        sendEvent(event, category, null, null);
    }


    /**
     * {
     *     "status" : 0/1, //成功失败, 1 代表错误
     *     "error_code"
     * }
     * @param isError 是否错误类型, 错误类型 需要传错误码
     */
    private static JSONObject buildStatusJson(int isError, int errorCode) {
        JSONObject category = new JSONObject();
        try {
            category.put("status", isError);
            category.put("error_code", errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return category;
    }

    private static JSONObject buildErrorJson(int errorCode, String errorMsg,String gameId) {
        JSONObject sub = new JSONObject();
        try {
            sub.put("error_code", errorCode);
            sub.put("error_msg", errorMsg);
            // Each error extension carries the device id read from BridgeHost at the moment of the
            // failure.
            sub.put("device_id", BridgeHost.getInstance().getDeviceId());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sub;
    }

    /**
     * {
     *     "status" : 0/1, //成功失败, 1 代表错误
     * }
     * 不需要错误码
     */
    public static JSONObject buildStatus(int isError) {
        JSONObject category = new JSONObject();
        try {
            category.put("status", isError);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return category;
    }

    public static JSONObject buildUrlJson(int status, String url) {
        JSONObject category = new JSONObject();
        try {
            category.put("status", status);
            category.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return category;
    }

    public static void sendEvent(String event, JSONObject category, JSONObject metric, JSONObject extensions) {
        BridgeHost.getInstance().monitorEvent(event, category, metric, extensions);
    }

    public static void sendJson(JSONObject log) {
        BridgeHost.getInstance().sendLog(log);
    }
}
