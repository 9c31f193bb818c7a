/*
 * Reports bridge calls as rn_bridge_call status events through StatusEventHelper. The status is
 * begin, end or error, and the method name goes in the extras.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桥方法的状态监控
 */
public class RnBridgeLogger {

    public static void logBridgeBegin(String apiName, String bridgeParam) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("method", apiName);
            extra.put("params", bridgeParam);
        } catch (JSONException e) {
        }
        StatusEventHelper.sendStatus("rn_bridge_call", "begin", extra);
    }

    public static void logBridgeEnd(String apiName, String apiResultReal) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("method", apiName);
            // The end event stores the call's result under the same params key that the begin
            // event uses for arguments.
            extra.put("params", apiResultReal);
        } catch (JSONException e) {
        }
        StatusEventHelper.sendStatus("rn_bridge_call", "end", extra);
    }

    public static void logBridgeError(String apiName, String apiResultReal, String exception) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("method", apiName);
            extra.put("params", apiResultReal);
            // The error event also uses params for the result and adds msg for the exception text.
            extra.put("msg", exception);
        } catch (JSONException e) {
        }
        StatusEventHelper.sendStatus("rn_bridge_call", "error", extra);
    }
}
