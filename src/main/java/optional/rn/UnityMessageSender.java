/*
 * A static relay from the pages to the game: it builds JSON messages and hands them to the single
 * registered IUnityNotificationListener. Registering again replaces that listener, and send drops
 * the message when none is registered.
 */
package optional.rn;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** Messages from the pages to the game's Unity side. */
public class UnityMessageSender {
    private static IUnityNotificationListener listener;

    public static void registerListener(IUnityNotificationListener l) {
        listener = l;
    }

    /** @return the bundle key (rctModule) of an activity URL, or null */
    public static String getUnityKey(String activityUrl) {
        if (TextUtils.isEmpty(activityUrl)) {
            return null;
        }
        try {
            // Both a parse failure and a missing parameter give null; a URL ending in
            // ?rctModule=abc gives "abc".
            return Uri.parse(activityUrl).getQueryParameter("rctModule");
        } catch (Exception e) {
            return null;
        }
    }

    public static String buildMessage(String action, Map params) {
        return buildMessage(action, params, null);
    }

    /** @return {"action":..,"params":{..},"message":..} */
    public static String buildMessage(String action, Map params, String message) {
        // LinkedHashMap keeps action, params and message in that order. Gson omits null values by
        // default, so a null params or message is left out of the JSON.
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("action", action);
        msg.put("params", params);
        msg.put("message", message);
        return new Gson().toJson(msg);
    }

    public static void send(String message) {
        if (listener != null) {
            listener.onUnityNotification(message);
        }
    }
}
