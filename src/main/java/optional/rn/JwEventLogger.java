/*
 * Builds one JSON payload for each milestone of module, page, bundle and sub-bundle loading and
 * hands it to sendEvent under a fixed "jw_" event name. Page-level events start from
 * buildCommonParams and add status, error, window or timing fields. Bundle, download and
 * sub-bundle events build their own smaller objects. sendEvent drops everything unless
 * RnFeatureFlags.releaseMode is set, and otherwise stamps each payload before passing it to
 * BridgeHost.onEvent. Each JSONException is swallowed: a failing put skips the remaining keys of
 * its block, but the event is still sent.
 */
package optional.rn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JW 监控相关类
 */
public class JwEventLogger {

    /**
     * Reports whether the module was found locally; the int is stored as a string, so 1 becomes
     * "1".
     */
    public static void logLocalExist(String bridgeMethod, String moduleVersion, String moduleName, String url, int localExist) {
        JSONObject json = buildCommonParams(bridgeMethod, moduleVersion, moduleName, url);
        try {
            json.put("status", "" + localExist);
        } catch (JSONException e) {
        }
        sendEvent("jw_local_exist", json);
    }

    /**
     * Sends the same jw_open_url event as logOpenUrlFailed; only the added error fields tell a
     * failure report apart.
     */
    public static void logOpenUrl(String url, String moduleName, String moduleVersion, String bridgeMethod, int result) {
        JSONObject json = buildCommonParams(bridgeMethod, moduleVersion, moduleName, url);
        try {
            json.put("status", "" + result);
        } catch (JSONException e) {
        }
        sendEvent("jw_open_url", json);
    }

    /**
     * The status and errorCode are stringified, so -2 becomes "-2", while errorMsg is stored as
     * given.
     */
    public static void logOpenUrlFailed(String url, String moduleName, String moduleVersion, String bridgeMethod, int resultStatus, int errorCode, String errorMsg) {
        JSONObject json = buildCommonParams(bridgeMethod, moduleVersion, moduleName, url);
        try {
            json.put("status", "" + resultStatus);
            json.put("error_code", "" + errorCode);
            json.put("error_msg", errorMsg);
        } catch (JSONException e) {
        }
        sendEvent("jw_open_url", json);
    }

    /**
     * Ties a failed page load to its window through window_id; unlike the open-url events it
     * carries no status field.
     */
    public static void logLoadFailed(String bridgeMethod, String moduleVersion, String moduleName, String url, String windowId, int errorCode, String errorMsg) {
        JSONObject json = buildCommonParams(bridgeMethod, moduleVersion, moduleName, url);
        try {
            json.put("error_code", "" + errorCode);
            json.put("error_msg", errorMsg);
            json.put("window_id", windowId);
        } catch (JSONException e) {
        }
        sendEvent("jw_load_failed", json);
    }

    /**
     * Bundle events put gameId under module_name and gameVersion under module_version, and take
     * the version as the first argument.
     */
    public static void logJsBundleStart(String gameVersion, String gameId) {
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", gameId);
            json.put("module_version", gameVersion);
        } catch (JSONException e) {
        }
        sendEvent("jw_jsbundle_start_loading", json);
    }

    public static void logJsBundleLoaded(String gameVersion, String gameId, long duration) {
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", gameId);
            json.put("module_version", gameVersion);
            // duration is stored as a number, not as a string like the status and error codes.
            json.put("duration", duration);
        } catch (JSONException e) {
        }
        sendEvent("jw_jsbundle_loaded_finish", json);
    }

    public static void logJsBundlePreload(String gameVersion, String gameId, int isPreload) {
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", gameId);
            json.put("module_version", gameVersion);
            // isPreload is stringified, so 0 or 1 arrives as "0" or "1".
            json.put("is_preload", "" + isPreload);
        } catch (JSONException e) {
        }
        sendEvent("jw_jsbundle_preload_call", json);
    }

    /**
     * The start, finish and time-to-interact events share one shape: the common params plus a
     * numeric duration and the window id. Only the event name differs.
     */
    public static void logStartLoading(String bridgeMethod, String moduleVersion, String moduleName, String url, String windowId, long duration) {
        JSONObject json = buildCommonParams(bridgeMethod, moduleVersion, moduleName, url);
        try {
            json.put("duration", duration);
            json.put("window_id", windowId);
        } catch (JSONException e) {
        }
        sendEvent("jw_start_loading", json);
    }

    /**
     * Same payload as logStartLoading, sent as jw_loaded_finish.
     */
    public static void logLoadedFinish(String bridgeMethod, String moduleVersion, String moduleName, String url, String windowId,long duration) {
        JSONObject json = buildCommonParams(bridgeMethod, moduleVersion, moduleName, url);
        try {
            json.put("duration", duration);
            json.put("window_id", windowId);
        } catch (JSONException e) {
        }
        sendEvent("jw_loaded_finish", json);
    }

    public static void logTimeToInteract(String bridgeMethod, String moduleVersion, String moduleName, String url, String windowId, long duration) {
        JSONObject json = buildCommonParams(bridgeMethod, moduleVersion, moduleName, url);
        try {
            json.put("duration", duration);
            json.put("window_id", windowId);
        } catch (JSONException e) {
        }
        sendEvent("jw_time_to_interact", json);
    }

    /**
     * A page close carries only the common params and the window id, with no timing.
     */
    public static void logClosePage(String bridgeMethod, String moduleVersion, String moduleName, String url, String windowId) {
        JSONObject json = buildCommonParams(bridgeMethod, moduleVersion, moduleName, url);
        try {
            json.put("window_id", windowId);
        } catch (JSONException e) {
        }
        sendEvent("jw_close_page", json);
    }

    /**
     * Shared base for the page-level events; callers add their own keys to the returned object
     * before sending it.
     */
    public static JSONObject buildCommonParams(String bridgeMethod, String moduleVersion, String moduleName, String url) {
        JSONObject json = new JSONObject();
        try {
            // Concatenation always yields a string, so a null bridgeMethod becomes "null" instead
            // of dropping scene. A null version, name or url removes that key, because org.json
            // put with null deletes the mapping.
            json.put("scene", "" + bridgeMethod);
            json.put("module_version", moduleVersion);
            json.put("module_name", moduleName);
            json.put("url", url);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Download events take gameId first, the reverse of the bundle-loading methods.
     */
    public static void logJsbdDownloadStart(String gameId,String gameVersion) {
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", gameId);
            json.put("module_version", gameVersion);
        } catch (JSONException e) {
        }
        sendEvent("jw_jsbd_download_start", json);
    }


    public static void logJsbdDownloadFinish(String gameId,String gameVersion,  long downloadTime) {
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", gameId);
            // downloadTime goes out as the numeric duration field.
            json.put("duration", downloadTime);
            json.put("module_version", gameVersion);
        } catch (JSONException e) {
        }
        sendEvent("jw_jsbd_download_finish", json);
    }

    public static void logJsbdDownloadFailed(String gameId,String gameVersion,  int errorCode, String errorMeg) {
        JSONObject json = new JSONObject();
        try {
            json.put("module_name", gameId);
            json.put("error_code", "" + errorCode);
            json.put("error_msg", errorMeg);
            json.put("module_version", gameVersion);
        } catch (JSONException e) {
        }
        sendEvent("jw_jsbd_download_failed", json);
    }

    /**
     * Every logging method above sends through here; outside release mode it returns without
     * sending anything.
     */
    public static void sendEvent(String event, JSONObject category) {
        if(RnFeatureFlags.releaseMode) {
            if(category != null) {
                try {
                    // Added here rather than in each builder, so every non-null payload gets it,
                    // and it overwrites any gumiho_version key set earlier.
                    category.put("gumiho_version", BridgeHost.getInstance().getGumihoVersion());
                    // is_split is "1" only when RnFeatureFlags.bundleMode equals 3, and "0"
                    // otherwise.
                    category.put("is_split", "" + (RnFeatureFlags.bundleMode == 3 ? 1 : 0));
                } catch (JSONException e) {
                }
            }
            BridgeHost.getInstance().onEvent(event, category);
        }
    }

    /**
     * Sub-bundle events use sub_name and sub_version instead of the module keys.
     */
    public static void logSubbundleStart(String subapp_id, String subapp_version){
        JSONObject json = new JSONObject();
        try {
            json.put("sub_name", subapp_id);
            json.put("sub_version", subapp_version);
        } catch (JSONException e) {
        }
        sendEvent("jw_subbundle_start_loading", json);
    }

    public static void logSubbundleLoaded(String subapp_id, String subapp_version, long duration, int status){
        JSONObject json = new JSONObject();
        try {
            json.put("sub_name", subapp_id);
            json.put("duration", duration);
            json.put("sub_version", subapp_version);
            // status stays a number here, unlike the stringified status of the page events.
            json.put("status", status);
        } catch (JSONException e) {
        }
        sendEvent("jw_subbundle_loaded_finish", json);
    }
}
