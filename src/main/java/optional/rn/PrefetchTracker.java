/*
 * Builds small JSON payloads describing the start and finish of data and image prefetches, and
 * sends them through JwEventLogger under fixed event names.
 */
package optional.rn;

import android.text.TextUtils;

import org.json.JSONObject;

public class PrefetchTracker {
    public static void trackPrefetchStart(String requestUrl, String url, int priority) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("request_url", requestUrl);
            jsonObject.put("url", emptyToBeNull(url));
            // Priority, and status below, are sent as strings, so a priority of 5 is logged as the
            // string 5.
            jsonObject.put("priority", priority + "");
        } catch (Exception e) {

        }
        // Any exception while filling the object is swallowed, and the event is still sent with
        // whatever fields were set.
        JwEventLogger.sendEvent("jw_start_prefetchdata", jsonObject);
    }

    public static void trackPrefetchFinish(String requestUrl, String url, int priority, int state) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("request_url", requestUrl);
            jsonObject.put("url", emptyToBeNull(url));
            jsonObject.put("priority", priority + "");
            jsonObject.put("status", state + "");
        } catch (Exception e) {

        }
        JwEventLogger.sendEvent("jw_prefetchdata_finish", jsonObject);
    }

  public static void trackImagePrefetchStart(String requestUrl, String url, int priority) {
    JSONObject jsonObject = new JSONObject();
    try {
      // Image events store the requested URL under image_url instead of request_url.
      jsonObject.put("image_url", requestUrl);
      jsonObject.put("url", emptyToBeNull(url));
      jsonObject.put("priority", priority + "");
    } catch (Exception e) {

    }
    JwEventLogger.sendEvent("jw_start_prefetch_image", jsonObject);
  }

  public static void trackImagePrefetchFinish(String requestUrl, String url, int priority, int state) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("image_url", requestUrl);
      jsonObject.put("url", emptyToBeNull(url));
      jsonObject.put("priority", priority + "");
      jsonObject.put("status", state + "");
    } catch (Exception e) {

    }
    JwEventLogger.sendEvent("jw_prefetch_image_finish", jsonObject);
  }

    /**
     * The SDK init event carries an empty payload.
     */
    public static void trackSdkInit() {
        JSONObject jsonObject = new JSONObject();
        JwEventLogger.sendEvent("jw_sdk_init", jsonObject);
    }

    /**
     * Null or empty strings become the marker be_null, so the url field is never blank in the
     * payload.
     */
    public static String emptyToBeNull(String str) {
        return TextUtils.isEmpty(str) ? "be_null" : str;
    }
}
