/*
 * Wraps a status string as the category {status: value} and sends it through
 * BridgeHost.monitorEvent with an empty metric object. The overloads default the extras to an
 * empty object or to {msg: text}.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusEventHelper {
    public static void sendStatus(String eventName, String status, JSONObject extra) {
        JSONObject category = new JSONObject();
        try {
            category.put("status", status);
        } catch (JSONException e) {
        }
        BridgeHost.getInstance().monitorEvent(eventName, category, new JSONObject(), extra);
    }

    public static void sendStatus(String eventName, String status) {
        sendStatus(eventName, status, new JSONObject());
    }

    public static void sendStatusWithMsg(String eventName, String status, String msg) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("msg", msg);
        } catch (JSONException e) {
        }

        sendStatus(eventName, status, extra);
    }
}
