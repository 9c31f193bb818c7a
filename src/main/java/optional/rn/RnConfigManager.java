/*
 * Keeps configuration and activity listings for a React Native layer in static caches, filled from
 * network requests and read by lookup methods. A key/value config is saved to SharedPreferences
 * and parsed into configData. Activity lists go into three tables: home_show processes, war_end
 * processes, and per-scene activity maps. Lookups that search across tables check home_show first,
 * then war_end, then the scene maps, and the first match wins. Overlapping config fetches and full
 * bundle pulls are merged by queuing their callbacks behind the fetching flag and bundleStatus,
 * and every queued caller is answered when the one running request ends.
 */
package optional.rn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.ActivityProcess;
import com.bytedance.ttgame.rn.model.NotifyResponse;
import com.bytedance.ttgame.rn.model.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so all callers share one set of caches and one in-flight state
 * for each kind of request.
 */
public class RnConfigManager {
    private static boolean configLoaded = false;

    /**
     * activity key -> activity info
     */
    public static ConcurrentHashMap<String, Scene.ActivityInfo> activitiesByKey = new ConcurrentHashMap<>();

    /**
     * activity ID -> activity info
     */
    public static ConcurrentHashMap<String, Scene.ActivityInfo> activitiesById = new ConcurrentHashMap<>();

    /**
     * home show
     */
    public static Map<String, ActivityProcess> homeShowProcesses = Collections.synchronizedMap(new LinkedHashMap<String, ActivityProcess>());


    /**
     * war end
     */
    public static Map<String, ActivityProcess> warEndProcesses = Collections.synchronizedMap(new LinkedHashMap<String, ActivityProcess>());


    /**
     * map scene Id to all of the activity
     */
    public static Map<String, Map<String, Scene.ActivityInfo>> activitiesByScene =  Collections.synchronizedMap(new LinkedHashMap<String, Map<String, Scene.ActivityInfo>>());

    /**
     * activity keys collected from the activityList response
     */
    public static List<String> activityKeys = new ArrayList<String>();

    /**
     * Replaced as a whole by parseConfigJson or parseConfigObject. It starts as an empty map, so
     * the getters below return an empty string or null until the first parse.
     */
    private static HashMap configData = new HashMap();
    /**
     * True from the start of fetchKvConfig until its response or failure has been handled. While
     * it is set, new callers are queued and no second request is sent.
     */
    private static boolean fetching = false;
    /**
     * Callers waiting for the current key/value fetch. notifyCallbacks drains the queue with the
     * request's outcome.
     */
    private static ArrayList<BoolCallback> pendingCallbacks = new ArrayList<>();
    /**
     * In-memory copy of the saved key/value string. Null means the preferences have not been read
     * yet. After the first read it holds "" when nothing was saved, so the preferences are not
     * read again.
     */
    private static String kvCache = null;
    /**
     * Callers waiting for a full bundle pull, meaning one made with an empty scene.
     * notifyBundleCallbacks drains this list.
     */
    private static List<MapCallback> pendingBundleCallbacks = Collections.synchronizedList(new ArrayList<MapCallback>());
    /**
     * Only full bundle pulls move this value. A pull with a specific scene leaves it unchanged.
     */
    public static int bundleStatus = 0; // 0:not loaded 1:loading 2:finish 3:failed
    /**
     * Cached versionName. While it is empty, getAppVersion asks the PackageManager again on each
     * call.
     */
    private static String appVersion = "";

    /**
     * Restores the last saved config without any network call. It parses only when the cached
     * string is non-empty, so on a first run configData stays empty.
     */
    public static void loadSavedConfig() {
        Context  context = BridgeHost.getInstance().getContext();
        String KVString = getCachedKvString(context);
        if (!TextUtils.isEmpty(KVString)) {
            RnLogger.debug("KV_Config", "parse rn config begin");
            parseConfigJson(KVString);
        }
    }

    /**
     * Get list of activities for a specific scene from RnConfigManager cache
     * This is a lightweight method that only reads cached data without any network requests
     *
     * @param sceneId Scene ID
     * @return Map of activity ID -> Scene.ActivityInfo object, or null if scene not found in cache
     */
    public static Map<String, Scene.ActivityInfo> getActivitiesForScene(String sceneId) {
        if(!TextUtils.isEmpty(sceneId)) {
            return RnConfigManager.activitiesByScene.get(sceneId);
        }

        // An empty or null scene id gives the same null result as a scene that is not in the
        // cache.
        return null;
    }

    /**
     * Find version range (min/max package version) from cached activities and bundles
     * This method searches through homeShowProcesses, warEndProcesses,
     * and activitiesByScene to find a matching sceneId or url, then returns the version range.
     *
     * @param sceneId Scene ID to search for (can be null)
     * @param url Activity URL or Bundle URL to search for (can be null)
     * @return String array with [minVersion, maxVersion] if found, null otherwise
     */
    public static String[] findVersionRange(String sceneId, String url) {
        // Either argument alone is enough to search. An entry matches on sceneId (its inGameId) or
        // on url, and the result has the form [min, max].
        if (TextUtils.isEmpty(sceneId) && TextUtils.isEmpty(url)) {
            return null;
        }

        // 1. Search in homeShowProcesses (ActivityProcess has version info)
        String[] result = findProcessVersionRange(homeShowProcesses, sceneId, url);
        if (result != null) {
            return result;
        }

        // 2. Search in warEndProcesses (ActivityProcess has version info)
        result = findProcessVersionRange(warEndProcesses, sceneId, url);
        if (result != null) {
            return result;
        }


        // 3. Search in all activitiesByScene
        for (String scene : activitiesByScene.keySet()) {
            if(!TextUtils.isEmpty(scene)) {
                result = findActivityVersionRange(activitiesByScene.get(scene), sceneId, url);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Find version range from Scene.ActivityInfo activity
     */
    private static String[] findActivityVersionRange(Map<String, Scene.ActivityInfo> activities, String sceneId, String url) {
        if (activities == null) {
            return null;
        }

        // Each entry is checked for sceneId before url, and the first entry that matches either
        // one is returned. The array elements are null when the activity carries no version
        // fields.
        for (String key : activities.keySet()) {
            Scene.ActivityInfo activity = activities.get(key);
            if (activity != null) {
                // Check if sceneId matches
                if (sceneId != null && sceneId.equals(activity.inGameId)) {
                    // The version strings are returned as stored and are not parsed. For example,
                    // min "1.2.0" and max "2.0.0" give {"1.2.0", "2.0.0"}.
                    return new String[]{activity.minPackageVersion, activity.maxPackageVersion}; // [minVersion, maxVersion]
                }
                // Check if url matches
                if (url != null && url.equals(activity.activityUrl)) {
                    return new String[]{activity.minPackageVersion, activity.maxPackageVersion};
                }
            }
        }
        return null;
    }

    /**
     * Find version range from ActivityProcess (similar to Scene.ActivityInfo but for processes)
     */
    private static String[] findProcessVersionRange(Map<String, ActivityProcess> processes, String sceneId, String url) {
        if (processes == null) {
            return null;
        }
        // Same matching as findActivityVersionRange, but it reads the process fields inGameId,
        // url, min_package_version and max_package_version.
        for (String key : processes.keySet()) {
            ActivityProcess process = processes.get(key);
            if (process != null) {
                // Check if sceneId matches (in_game_id field)
                if (sceneId != null && sceneId.equals(process.inGameId)) {
                    return new String[]{process.min_package_version, process.max_package_version}; // [minVersion, maxVersion]
                }
                // Check if url matches
                if (url != null && url.equals(process.url)) {
                    return new String[]{process.min_package_version, process.max_package_version};
                }
            }
        }
        return null;
    }

    /**
     * 活动缓存中是否有为空的的
     */
    public static boolean isActivityCacheEmpty() {
        // Checks only the three lookup tables. activitiesByKey, activitiesById and activityKeys
        // are not considered, so the result can be true while those still hold entries.
        if (homeShowProcesses.size() == 0 && warEndProcesses.size() == 0 && activitiesByScene.size() == 0) {
            return true;
        }
        return false;
    }


    /**
     * Get activity URL by sceneId from cached activities and bundles
     * This method searches through homeShowProcesses, warEndProcesses,
     * and activitiesByScene to find a matching sceneId and returns its URL.
     *
     * @param sceneId Scene ID to search for
     * @return Activity URL if found, empty string otherwise
     */
    public static String getActivityUrl(String sceneId) {
        // Unlike findVersionRange, this matches on sceneId only and returns "" rather than null
        // when nothing is found.
        if (TextUtils.isEmpty(sceneId)) {
            return "";
        }

        // 1. Search in homeShowProcesses (ActivityProcess has url field)
        String url = findProcessUrl(homeShowProcesses, sceneId);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        // 2. Search in warEndProcesses (ActivityProcess has url field)
        url = findProcessUrl(warEndProcesses, sceneId);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }


        // 3. Search in all activitiesByScene
        for (String scene : activitiesByScene.keySet()) {
            if(!TextUtils.isEmpty(scene)) {
                url = findActivityUrl(activitiesByScene.get(scene), sceneId);
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }

        return "";
    }

    /**
     * Find URL from Scene.ActivityInfo activity
     */
    private static String findActivityUrl(Map<String, Scene.ActivityInfo> activities, String sceneId) {
        if (activities == null) {
            return "";
        }
        for (String key : activities.keySet()) {
            Scene.ActivityInfo activity = activities.get(key);
            // sceneId is non-empty here because getActivityUrl has already returned "" for an
            // empty id, so calling equals on it is valid.
            if (activity != null && sceneId.equals(activity.inGameId) && !TextUtils.isEmpty(activity.activityUrl)) {
                return activity.activityUrl;
            }
        }
        return "";
    }

    /**
     * Find URL from ActivityProcess (similar to Scene.ActivityInfo but for processes)
     */
    private static String findProcessUrl(Map<String, ActivityProcess> processes, String sceneId) {
        if (processes == null) {
            return "";
        }
        // Same rule as findActivityUrl: the first process in insertion order whose inGameId equals
        // sceneId and whose url is non-empty wins.
        for (String key : processes.keySet()) {
            ActivityProcess process = processes.get(key);
            if (process != null && sceneId.equals(process.inGameId) && !TextUtils.isEmpty(process.url)) {
                return process.url;
            }
        }
        return "";
    }

    /**
     * Get URL for a given activity ID from cached activity data
     * This method looks the ID up in the cached activity processes, then in the cached activities
     * @param activityId The activity ID to search for
     * @return The URL if found, empty string otherwise
     */
    public static String getUrlForId(String activityId) {
        // Looks up the activity id as a map key, not the in-game id. The three tables are tried as
        // exclusive branches: war_end first, then home_show, then the scene maps.
        if (TextUtils.isEmpty(activityId)) {
            return "";
        }

        // Search in warEndProcesses (ActivityProcess objects have url field)
        if (warEndProcesses.containsKey(activityId)) {
            // When war_end holds this key, the other tables are not searched, even if the stored
            // value turns out to be null. The url is returned as stored.
            ActivityProcess process = warEndProcesses.get(activityId);
            if (process != null) {
                return process.url;
            }
        } else if (homeShowProcesses.containsKey(activityId)) {
            // Search in homeShowProcesses (ActivityProcess objects have url field)
            ActivityProcess process = homeShowProcesses.get(activityId);
            if (process != null) {
                return process.url;
            }
        } else {
            // Search in activitiesByScene (Scene.ActivityInfo objects have url field)
            for (String scene : activitiesByScene.keySet()) {
                if (!TextUtils.isEmpty(scene)) {
                    Map<String, Scene.ActivityInfo> sceneActivities = activitiesByScene.get(scene);
                    if (sceneActivities.containsKey(activityId)) {
                        Scene.ActivityInfo activity = sceneActivities.get(activityId);
                        if (activity != null) {
                            return activity.activityUrl;
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Reports whether a key/value fetch is in progress, so callers can tell that a callback they
     * pass will be queued.
     */
    public static boolean isFetching() {
        return fetching;
    }

    /**
     * Starts one request when none is running. While one is running, the callback is only queued
     * and will hear the result of the request already under way.
     */
    public static void fetchKvConfig(BoolCallback callback) {
        if(fetching) {
            if(callback != null) {
                pendingCallbacks.add(callback);
            }
            return;
        }
        // Set before any other work, so a call made while this one is building its request queues
        // its callback instead of starting a second fetch.
        fetching = true;

        // Callbacks left in the queue from an earlier round are answered with true here, without
        // waiting for the new request.
        for(BoolCallback cb : pendingCallbacks) {
            cb.onResult(true);
        }
        pendingCallbacks.clear();

        // The new caller is answered by notifyCallbacks once the response arrives.
        if(callback != null) {
            pendingCallbacks.add(callback);
        }

        Context context = BridgeHost.getInstance().getContext();
        HashMap<String, String> params = new HashMap<>();
        // gumiho_version is taken from the host first, then from GeckoVersionHelper, then from the
        // app version. If all three are empty, the parameter is left out.
        String app_version = getAppVersion(context);
        if (!TextUtils.isEmpty(app_version)) {
            params.put("app_version", app_version);
        }
        if (!TextUtils.isEmpty(BridgeHost.getInstance().getGumihoVersion())) {
            params.put("gumiho_version", BridgeHost.getInstance().getGumihoVersion());
        } else if (!TextUtils.isEmpty(GeckoVersionHelper.getGeckoVersion())) {
            params.put("gumiho_version", GeckoVersionHelper.getGeckoVersion());
        } else if (!TextUtils.isEmpty(app_version)) {
            params.put("gumiho_version", app_version);
        }
        params.put("app_id",  BridgeHost.getInstance().getAppId());
        params.put("platform", "android");
        // server_id and role_id are read from RuntimeConfig when the request is made, so values
        // set later do not affect a request already sent.
        params.put("server_id", RuntimeConfig.serverId);
        params.put("role_id", RuntimeConfig.roleId);
        params.put("rn_support", BridgeHost.getInstance().isRnSupported() ? "1" : "0");
        try {
            // The token is the encrypted current time in milliseconds. If encryption throws, the
            // request is still sent, without aes_token.
            String token = BridgeHost.getInstance().aesEncrypt(String.valueOf(System.currentTimeMillis()));
            params.put("aes_token", token);
        } catch (Exception e){
            e.printStackTrace();
        }

        // the request token is kept out of the log
        HashMap<String, String> logParams = new HashMap<>(params);
        // The copy exists so that removing the token for the log leaves it in the params that are
        // sent.
        logParams.remove("aes_token");
        RnLogger.debug("KV_Config", "get kv data from server : map = " + logParams.toString());
        // The call is asynchronous. Control returns at once, and the handlers below do the
        // notifying and clear fetching on every path.
        Call<String> call = BridgeHost.getInstance().createApi(GeckoApi.class).getConfig(params, BridgeHost.getInstance().getCommonParams());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                // A missing response or body counts as failure. Callbacks are notified before
                // fetching is cleared.
                if (response == null || response.body() == null) {
                    notifyCallbacks(false);
                    fetching = false;
                    return;
                }
                JSONObject resObj = null;
                try {
                    // If parsing fails, resObj stays null and the next check takes the failure
                    // path.
                    resObj = new JSONObject(response.body());
                } catch (JSONException e) {
                    RnLogger.debug("KV_Config", "parse exception happened" + e.toString());
                    e.printStackTrace();
                }
                if (resObj == null) {
                    RnLogger.debug("KV_Config", "parse response failed");
                    notifyCallbacks(false);
                    fetching = false;
                    return;
                }

                try {
                    // A missing "code" or "data" field throws JSONException. The catch below
                    // handles it and the request ends as a failure.
                    int code = resObj.getInt("code");
                    if(code == 0) {
                        JSONObject data = resObj.getJSONObject("data");
                        SharedPreferences prefs = context.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE);
                        String KVString = getCachedKvString(context);
                        if(data != null) {
                            // If the server returns exactly the saved text, nothing is written or
                            // re-parsed and callers get true. configData keeps what the last parse
                            // produced.
                            if(!TextUtils.isEmpty(KVString) && KVString.equals(data.toString())) {
                                notifyCallbacks(true);
                                fetching = false;
                                return;
                            } else {
                                //data 有变化
                                SharedPreferences.Editor editor = prefs.edit();
                                // Changed data is written to disk before parsing, so the next
                                // loadSavedConfig sees the new text even if parsing fails. The
                                // "success" flag is written but not read anywhere in this class.
                                editor.putString("KVString", data.toString());
                                editor.putBoolean("success",true);
                                // commit writes synchronously and blocks until the data is on
                                // disk.
                                editor.commit();

                                // The memory cache is updated after parsing, so the next fetch
                                // compares against this response's text.
                                parseConfigObject(data);
                                kvCache = data.toString();
                                notifyCallbacks(true);
                                fetching = false;
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    RnLogger.debug("KV_Config","get data failed " + e.toString());
                    e.printStackTrace();
                }

                // A non-zero code or a JSON error ends here, and every waiting caller gets false.
                notifyCallbacks(false);
                fetching = false;
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                RnLogger.debug("KV_Config", "failed : " + throwable.toString());
                notifyCallbacks(false);
                fetching = false;
                throwable.printStackTrace();
            }
        });

    }

    /**
     * The queue is copied and cleared before any callback runs. A callback that calls
     * fetchKvConfig again adds to the fresh list rather than to the one being iterated.
     */
    private static void notifyCallbacks(boolean success) {
        ArrayList<BoolCallback> callbacks = new ArrayList<>();
        callbacks.addAll(pendingCallbacks);
        pendingCallbacks.clear();
        for(BoolCallback ecb: callbacks) {
            ecb.onResult(success);
        }
    }

    /**
     * Reads the "KVString" key from the "ReactKVConfig" preferences only once. Afterwards the
     * cached value is returned, and fetchKvConfig replaces it when new data is saved.
     */
    public static String getCachedKvString(Context context) {
        if(kvCache == null) {
            SharedPreferences prefs = context.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE);
            kvCache = prefs.getString("KVString","");
        }
        return  kvCache;
    }

    /**
     * A null context or an unknown package returns null without caching anything. A non-empty
     * versionName is cached for later calls.
     */
    public static String getAppVersion(Context context) {
        if(!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        if(context == null){
            return null;
        }
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return appVersion;
    }

    /**
     * Replaces configData with the parsed map, then applies gsdkConfig.bundle_mode and uiFreshMode
     * to the host. Any exception is logged, and configData may already have been replaced when a
     * later step throws. For example, a bundle_mode of "abc" throws NumberFormatException, so
     * uiFreshMode is not applied.
     */
    public static void parseConfigJson(String KVString) {
        try {
            configData = JsonMapUtils.parseJsonToMap(KVString);
            RnLogger.debug("KV_Config", "data parsed :" + configData.size() + "   " + configData.toString());

            if(configData != null && configData.containsKey("gsdkConfig")) {
                // The unchecked cast is erased at runtime. A non-string bundle_mode value fails
                // only when it is read as a String on the next lines.
                Map<String,String> gsdkConfig = (Map<String,String>)configData.get("gsdkConfig");
                if (gsdkConfig.containsKey("bundle_mode")) {
                    String bundleModeStr = gsdkConfig.get("bundle_mode");
                    // bundle_mode arrives as a string and is parsed to an int. For example, "1"
                    // calls setBundleMode(1), which collectActivityKeys later reads.
                    int bundleMode = Integer.parseInt(bundleModeStr);
                    BridgeHost.getInstance().setBundleMode(bundleMode);
                }
            }

            if(configData != null && configData.containsKey("uiFreshMode")) {
                // Unboxing a value that is not a Boolean throws ClassCastException, which the
                // catch below logs.
                boolean uiFreshMode = (boolean)configData.get("uiFreshMode");
                BridgeHost.getInstance().setUiFreshMode(uiFreshMode);
            }

        } catch (Exception e) {
            if(e != null) {
                RnLogger.error("KV_Config", "" + e.toString());
            }
        }

    }

    /**
     * Applies the same steps as parseConfigJson but starts from a JSONObject. fetchKvConfig calls
     * it after saving, so changes to how config is read should be made in both parse methods.
     */
    public static void parseConfigObject(JSONObject data) {
        RnLogger.debug("KV_Config", "parse the data begin");
        try {
            configData = JsonMapUtils.toMap(data);
            RnLogger.debug("KV_Config", "data parsed :" + configData.size() + "   " + configData.toString());

            if(configData != null && configData.containsKey("gsdkConfig")) {
                Map<String,String> gsdkConfig = (Map<String,String>)configData.get("gsdkConfig");
                if (gsdkConfig.containsKey("bundle_mode")) {
                    String bundleModeStr = gsdkConfig.get("bundle_mode");
                    int bundleMode = Integer.parseInt(bundleModeStr);
                    BridgeHost.getInstance().setBundleMode(bundleMode);
                }
            }

            if(configData != null && configData.containsKey("uiFreshMode")) {
                boolean uiFreshMode = (boolean)configData.get("uiFreshMode");
                BridgeHost.getInstance().setUiFreshMode(uiFreshMode);
            }

        } catch (Exception e) {
            if(e != null) {
                RnLogger.error("KV_Config", "" + e.toString());
            }
        }

    }

    /**
     * parse activty list
     */
    public static List<String> parseActivityList(ActivityListResponse model) {
        // The caches are rebuilt only when the response has at least one scene. Otherwise they are
        // left as they were and an empty list is returned. model must not be null, since
        // model.data is read directly.
        if (model.data != null && model.data.scenes != null && model.data.scenes.size() > 0) {
            // Clearing first makes the caches reflect only this response.
            clearActivityCaches();
            List<Scene> scenes = model.data.scenes;
            for (int i = 0; i < scenes.size(); i++) {
                //first layer scenes
                Scene scene = null;
                if (scenes.get(i) != null) {
                    scene = scenes.get(i);
                    if (scene != null && scene.activities != null) {
                        for (int j = 0; j < scene.activities.size(); j++) {
                            //second layer activities
                            Scene.ActivityInfo activityModel = scene.activities.get(j);
                            if (null != activityModel) {
                                // Every activity is indexed by key and by id whatever its scene,
                                // so a duplicate key or id keeps the last one seen.
                                // ConcurrentHashMap rejects null keys and values, so both fields
                                // must be non-null here.
                                activitiesByKey.put(activityModel.activityKey, activityModel);
                                activitiesById.put(activityModel.activityId, activityModel);

                                // Scenes other than home_show and war_end go into a per-scene map
                                // keyed by activityId. Activities from a scene with an empty id
                                // are indexed by key and id only.
                                if (!"home_show".equals(scene.sceneId)
                                        && !"war_end".equals(scene.sceneId)) {
                                    if (!TextUtils.isEmpty(scene.sceneId)) {
                                        Map<String, Scene.ActivityInfo> sceneModels = activitiesByScene.get(scene.sceneId);
                                        if (sceneModels == null) {
                                            sceneModels = new ConcurrentHashMap<>();
                                            activitiesByScene.put(scene.sceneId, sceneModels);
                                        }
                                        sceneModels.put(activityModel.activityId, activityModel);
                                    }
                                } else {
                                    // For home_show and war_end, the activity itself is not kept
                                    // in a scene table. Each of its processes is stored under the
                                    // parent's activityId, so when an activity has two processes,
                                    // only the second one remains.
                                    if (null != activityModel.processes && activityModel.processes.size() > 0) {
                                        for (int k = 0; k < activityModel.processes.size(); k++) {
                                            //third layer activity processes
                                            ActivityProcess process = activityModel.processes.get(k);
                                            if (null != process) {
                                                // The process is stamped with its parent's id so
                                                // that getUrlForId and the bundle path can find it
                                                // by activity id.
                                                process.activityId = activityModel.activityId;
                                                if ("home_show".equals(scene.sceneId)) {
                                                    homeShowProcesses.put(process.activityId, process);
                                                } else if ("war_end".equals(scene.sceneId)) {
                                                    warEndProcesses.put(process.activityId, process);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The returned list is the shared activityKeys field itself, not a copy.
            return collectActivityKeys();
        }
        return new ArrayList<>();
    }

    /**
     * Appends each key not already in the list. "common" is appended unless bundle mode is 1 or an
     * activity is keyed "common". Nothing is added when activitiesByKey is empty.
     */
    private static List<String> collectActivityKeys() {
        if (null != activitiesByKey && activitiesByKey.size() > 0) {
            for (ConcurrentHashMap.Entry<String, Scene.ActivityInfo> entry : activitiesByKey.entrySet()) {
                if (null != entry && null != entry.getValue() && !activityKeys.contains(entry.getValue().activityKey)) {
                    activityKeys.add(entry.getValue().activityKey);
                }
            }
            // An activity keyed "common" has already been added by the loop above, so this check
            // stops the key from appearing twice.
            if (BridgeHost.getInstance().getBundleMode() != 1 && !activitiesByKey.containsKey("common")) {
                activityKeys.add("common");
            }
        }
        return activityKeys;
    }

    /**
     * activityKeys gets a new list rather than being cleared, so a list returned by an earlier
     * parseActivityList call keeps its contents.
     */
    private static void clearActivityCaches() {
        activityKeys = new ArrayList<String>();
        activitiesByKey.clear();
        activitiesByScene.clear();
        if (null != activitiesById) {
            activitiesById.clear();
        }
        if (null != homeShowProcesses) {
            homeShowProcesses.clear();
        }
        if (null != warEndProcesses) {
            warEndProcesses.clear();
        }
    }




    /**
     * Requests the activity list for one scene, "icon_click" when none is given. The callback gets
     * the first scene whose id matches and whose url is non-empty, or null. No cache is changed.
     */
    public static void fetchIconClickScene(final SceneCallback callback, String targetScene, String ruleId) {
        if (TextUtils.isEmpty(targetScene)) {
            targetScene = "icon_click";
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("deployment_type", "online");
        params.put("show_type", -1);
        params.put("role_id", RuntimeConfig.roleId);
        params.put("server_id", RuntimeConfig.serverId);
        params.put("scene_id", targetScene);
        params.put("rn_support", BridgeHost.getInstance().isRnSupported() ? "1" : "0");
        String app_version = getAppVersion(BridgeHost.getInstance().getContext());
        if (!TextUtils.isEmpty(app_version)) {
            params.put("app_version", app_version);
        }
        if (!TextUtils.isEmpty(BridgeHost.getInstance().getGumihoVersion())) {
            params.put("gumiho_version", BridgeHost.getInstance().getGumihoVersion());
        } else if (!TextUtils.isEmpty(GeckoVersionHelper.getGeckoVersion())) {
            params.put("gumiho_version", GeckoVersionHelper.getGeckoVersion());
        } else if (!TextUtils.isEmpty(app_version)) {
            params.put("gumiho_version", app_version);
        }
        if(!TextUtils.isEmpty(ruleId)) {
            params.put("rule_id", ruleId);
        }
        // A final copy is needed because targetScene may be reassigned above, and the anonymous
        // callback can only capture effectively final locals.
        final String requestedScene = targetScene;
        try {
            String token = BridgeHost.getInstance().aesEncrypt(String.valueOf(System.currentTimeMillis()));
            params.put("aes_token", token);
        } catch (Exception e){
            e.printStackTrace();
        }
        Call<ActivityListResponse> call = BridgeHost.getInstance().createApi(GeckoApi.class).getActivityList(params, BridgeHost.getInstance().getCommonParams());
        call.enqueue(new Callback<ActivityListResponse>() {
            @Override
            public void onResponse(Call<ActivityListResponse> call, SsResponse<ActivityListResponse> response) {
                if (response != null && response.body() != null && response.body().code == 0) {
                    RnLogger.debug("gsdk_bundle", "getRedIconClickData activityList");
                    ActivityListResponse.ActivityList bean = response.body().data;
                    if (null != bean && bean.scenes != null) {
                        for(int i = 0;i<bean.scenes.size();i++) {
                            Scene scene = bean.scenes.get(i);
                            if(scene != null && callback != null && requestedScene.equals(scene.sceneId)
                                && !TextUtils.isEmpty(scene.sceneUrl)) {
                                callback.onSceneLoaded(scene);
                                return ;
                            }
                        }

                    }
                }
                // Reached when the request succeeded but no scene matched, or when the response
                // failed. The callback gets null in both cases.
                callback.onSceneLoaded(null);
            }
            @Override
            public void onFailure(Call<ActivityListResponse> call, Throwable throwable) {
                throwable.printStackTrace();
                callback.onSceneLoaded(null);
            }
        });
    }

    /**
     * open face activity check.
     * the face activity channel was divided into two categories.
     * first is the api way, the other is the bundle way.
     */
    public static void openActivityCheck(String targetScene, final SceneListCallback callback, boolean getFromBundle) {
        // Same as openFaceActivityCheck with an empty invite code, which is sent only for the
        // "invite" scene.
        openFaceActivityCheck(targetScene, callback, getFromBundle, "");
    }

    /**
     * open face activity check, with an invite code.
     * the face activity channel was divided into two categories.
     * first is the api way, the other is the bundle way.
     */
    public static void openFaceActivityCheck(String targetScene, final SceneListCallback callback, boolean getFromBundle, String inviteCode) {
        // When getFromBundle is false, it calls the activity-list API and reports scenes directly.
        // Otherwise it goes through pullBundleConfig and its caches.
        if (!getFromBundle) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("deployment_type", "online");
            params.put("show_type", -1);
            params.put("role_id", RuntimeConfig.roleId);
            params.put("server_id", RuntimeConfig.serverId);
            params.put("scene_id", targetScene);
            // invite_code is sent only for the "invite" scene, and a null code is sent as "".
            if ("invite".equals(targetScene)) {
                if (inviteCode == null) {
                    inviteCode = "";
                }
                params.put("invite_code", inviteCode);
            }
            params.put("rn_support", BridgeHost.getInstance().isRnSupported() ? "1" : "0");
            try {
                String token = BridgeHost.getInstance().aesEncrypt(String.valueOf(System.currentTimeMillis()));
                params.put("aes_token", token);
            } catch (Exception e){
                e.printStackTrace();
            }
            String app_version = getAppVersion(BridgeHost.getInstance().getContext());
            if (!TextUtils.isEmpty(app_version)) {
                params.put("app_version", app_version);
            }
            if (!TextUtils.isEmpty(BridgeHost.getInstance().getGumihoVersion())) {
                params.put("gumiho_version", BridgeHost.getInstance().getGumihoVersion());
            } else if (!TextUtils.isEmpty(GeckoVersionHelper.getGeckoVersion())) {
                params.put("gumiho_version", GeckoVersionHelper.getGeckoVersion());
            } else if (!TextUtils.isEmpty(app_version)) {
                params.put("gumiho_version", app_version);
            }
            Call<ActivityListResponse> call = BridgeHost.getInstance().createApi(GeckoApi.class).getActivityList(params, BridgeHost.getInstance().getCommonParams());
            call.enqueue(new Callback<ActivityListResponse>() {
                @Override
                public void onResponse(Call<ActivityListResponse> call, SsResponse<ActivityListResponse> response) {
                    if (response != null && response.body() != null && response.body().code == 0) {
                        RnLogger.debug("gsdk_bundle", "openFaceActivityCheck activityList");
                        ActivityListResponse.ActivityList bean = response.body().data;
                        if (null != bean && bean.scenes != null) {
                            // Each matching scene becomes an ActivityInfo with the scene id as
                            // activityId, the scene url as activityUrl and an empty inGameId. When
                            // nothing matches, the callback gets an empty list, not null.
                            List<Scene.ActivityInfo> activities = new ArrayList<>();
                            for(int i = 0;i<bean.scenes.size();i++) {
                                Scene scene = bean.scenes.get(i);
                                if(scene != null && callback != null && targetScene.equals(scene.sceneId)
                                        && !TextUtils.isEmpty(scene.sceneUrl)) {
                                    Scene.ActivityInfo activity = new Scene.ActivityInfo();
                                    activity.activityId = scene.sceneId;
                                    activity.activityUrl = scene.sceneUrl;
                                    activity.inGameId = "";
                                    activities.add(activity);
                                }
                            }

                            callback.onSceneList(activities);
                        } else {
                            callback.onSceneList(null);
                        }

                    } else {
                        callback.onSceneList(null);
                    }

                }
                @Override
                public void onFailure(Call<ActivityListResponse> call, Throwable throwable) {
                    callback.onSceneList(null);
                    throwable.printStackTrace();
                }
            });

        } else {
            // An empty scene means a full pull. The status is reset to 0 unless a pull is already
            // loading, so a finished or failed pull is requested again. For example, status 2
            // becomes 0, then pullBundleConfig queues the callback and sends a new request.
            if (TextUtils.isEmpty(targetScene)) {
                if (bundleStatus != 1) {
                    bundleStatus = 0;
                }
            }
            pullBundleConfig(targetScene, new MapCallback() {
                @Override
                public void onSuccess(Map result) {
                    // The result's shape depends on the request. home_show and war_end give
                    // process maps, other scenes give activity maps, and a full pull gives the raw
                    // data map. An empty or null result gives null.
                    if (null != result && result.size() != 0) {
                        List<Scene.ActivityInfo> refreshActivities = new ArrayList<>();
                        if("home_show".equals(targetScene) || "war_end".equals(targetScene)) {
                            Set<String> keys = result.keySet();
                            for (String key : keys) {
                                // Fresh ActivityInfo objects carry only url, id and inGameId, so
                                // callers do not get the cached process objects.
                                ActivityProcess process = (ActivityProcess)result.get(key);
                                Scene.ActivityInfo activity = new Scene.ActivityInfo();
                                activity.activityUrl = process.url;
                                activity.activityId = process.activityId;
                                activity.inGameId = process.inGameId;
                                refreshActivities.add(activity);
                            }

                            callback.onSceneList(refreshActivities);
                        } else if(!TextUtils.isEmpty(targetScene)) {
                            Set<String> keys = result.keySet();
                            for (String key : keys) {
                                Scene.ActivityInfo activity = (Scene.ActivityInfo)result.get(key);
                                // Copies the cached activity into a new object with only url, id
                                // and inGameId. The version and notify fields are not passed to
                                // the callback.
                                Scene.ActivityInfo cb_activity = new Scene.ActivityInfo();
                                cb_activity.activityUrl = activity.activityUrl;
                                cb_activity.activityId = activity.activityId;
                                cb_activity.inGameId = activity.inGameId;
                                refreshActivities.add(cb_activity);
                            }

                            callback.onSceneList(refreshActivities);
                        } else {
                            // This is reached for a full pull with a non-empty result. The raw
                            // map's values are not converted, so the callback gets an empty list.
                            callback.onSceneList(refreshActivities);
                        }

                    } else {
                        callback.onSceneList(null);
                    }
                }

                @Override
                public void onError(String error) {
                    callback.onSceneList(null);
                }
            });
        }

    }

    /**
     * Returns a value from the cpConfig map only when it is a String. For
     * {"cpConfig":{"a":"1","b":2}}, "a" gives "1" and "b" gives "", as does any missing key or a
     * missing cpConfig.
     */
    public static String getCpConfig(String key)
    {
        if(TextUtils.isEmpty(key)) {
            return "";
        } else if(configData.containsKey("cpConfig")) {
            Map<String,Object> cpConfig = (HashMap<String,Object>)configData.get("cpConfig");
            if(cpConfig.containsKey(key)) {
                Object cpvalue = cpConfig.get(key);
                if(cpvalue instanceof String) {
                    return (String)cpvalue;
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Returns the stored list itself, so changes made by a caller also change configData. Null
     * means the key is absent.
     */
    public static List<HashMap<String,Object>> getDataConfig()
    {
        if(configData.containsKey("dataConfig")) {
            return (List<HashMap<String,Object>>)configData.get("dataConfig");
        } else {
            return null;
        }
    }

    /**
     * Gives the raw top-level value. Null means the key is absent or its stored value is null.
     */
    public static Object getConfigValue(String key) {
        if(configData.containsKey(key)) {
            return configData.get(key);
        } else {
            return null;
        }
    }

    /**
     * Returns the stored reddotConfig map itself, or null when the key is absent.
     */
    public static HashMap<String,Object> getRedDotConfig()
    {
        if(configData.containsKey("reddotConfig")) {
            return (HashMap<String,Object>)configData.get("reddotConfig");
        } else {
           return null;
        }
    }

    /**
     * The cast checks only that the value is a List. If imageConfig is a map, ClassCastException
     * is caught and null is returned.
     */
    public static List<Map<String,Object>> getImageConfig()
    {
        if(configData.containsKey("imageConfig")) {
            try {
                return (List<Map<String,Object>>)configData.get("imageConfig");
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Like notifyCallbacks, it copies and clears before calling, so callers who queue again during
     * a callback wait for the next pull. On failure every callback gets onError(""), and null
     * entries are skipped.
     */
    private static void notifyBundleCallbacks(boolean success, Map params) {
         ArrayList<MapCallback> callbacks = new ArrayList<>();
         callbacks.addAll(pendingBundleCallbacks);
         pendingBundleCallbacks.clear();
         for(MapCallback ecb: callbacks) {
            if(success) {
                if(ecb != null) {
                    ecb.onSuccess(params);
                }
            } else {
                if(ecb != null) {
                    ecb.onError("");
                }
            }
         }
         callbacks.clear();
    }

    /**
     * Full pulls (empty scene) share one state machine and one callback queue. A scene pull is a
     * separate request whose callback is called directly, and it never touches bundleStatus or the
     * queue.
     */
    public static void pullBundleConfig(String scene, MapCallback callback) {
        if(TextUtils.isEmpty(scene)) {
            // After a finished pull, a new full-pull caller is answered at once with success and a
            // null map, which is only a signal and carries no data. Anyone else still queued is
            // flushed too.
            if(bundleStatus == 2) {
                if(callback != null) {
                    pendingBundleCallbacks.add(callback);
                }
                notifyBundleCallbacks(true, null);
                return ;
            } else if(bundleStatus == 1 || bundleStatus == 0 || bundleStatus == 3) {
                if(callback != null) {
                    pendingBundleCallbacks.add(callback);
                }
                if(bundleStatus == 1) {
                    return ;
                }
            }
        }

        if(TextUtils.isEmpty(scene)) {
            // Marked as loading before the request is built, so full pulls that start meanwhile
            // only queue.
            bundleStatus = 1;
        }

        HashMap<String,Object> params = new HashMap<>();
        params.put("deployment_type", "online");
        // scene_id is sent only for scene pulls, so a full pull asks for every scene.
        if(!TextUtils.isEmpty(scene)) {
            params.put("scene_id", scene);
        }
        params.put("role_id", RuntimeConfig.roleId);
        params.put("server_id", RuntimeConfig.serverId);

        params.put("rn_support", BridgeHost.getInstance().isRnSupported() ? "1" : "0");
        String app_version = getAppVersion(BridgeHost.getInstance().getContext());
        if(!TextUtils.isEmpty(app_version)) {
            params.put("app_version", app_version);
        }

        if (!TextUtils.isEmpty(BridgeHost.getInstance().getGumihoVersion())) {
            params.put("gumiho_version", BridgeHost.getInstance().getGumihoVersion());
        } else if (!TextUtils.isEmpty(GeckoVersionHelper.getGeckoVersion())) {
            params.put("gumiho_version", GeckoVersionHelper.getGeckoVersion());
        } else if (!TextUtils.isEmpty(app_version)) {
            params.put("gumiho_version", app_version);
        }

        try {
            String token = BridgeHost.getInstance().aesEncrypt(String.valueOf(System.currentTimeMillis()));
            params.put("aes_token", token);
        } catch (Exception e){
            e.printStackTrace();
        }

        Call<String> call = BridgeHost.getInstance().createApi(GeckoApi.class).getRuleList(params, BridgeHost.getInstance().getCommonParams());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                JSONObject resObj = null;
                // a missing body is handled like a failed request
                if (response != null && response.body() != null) {
                    try {
                        resObj = new JSONObject(response.body());
                    } catch (JSONException e) {
                        RnLogger.debug("BundlePullAPI", "parse exception happened" + e.toString());
                        e.printStackTrace();
                    }
                }
                // A null resObj, from a missing body or bad JSON, skips to the failure handling at
                // the end.
                if(resObj != null) {
                    try {
                        int code = resObj.getInt("code");
                        if(code == 0) {
                            JSONObject data = resObj.getJSONObject("data");
                            Map<String,Object> result = JsonMapUtils.toMap(data);
                            // Caches are cleared only when the result is non-empty. An empty data
                            // object leaves them as they were but is still reported as success
                            // below.
                            if(result != null && result.size() > 0) {
                                if(TextUtils.isEmpty(scene)) {
                                    //全量更新activity key的缓存
                                    clearActivityCaches();
                                } else if("home_show".equals(scene)) {
                                    RnConfigManager.homeShowProcesses.clear();
                                } else if("war_end".equals(scene)){
                                    RnConfigManager.warEndProcesses.clear();
                                } else {
                                    // The scene map is emptied in place. A map passed to an
                                    // earlier callback is the same object, so it is emptied and
                                    // refilled too.
                                    Map<String,Scene.ActivityInfo> _activities = RnConfigManager.activitiesByScene.get(scene);
                                    if(_activities != null) {
                                        _activities.clear();
                                    }
                                }

                                Set<String> keys = result.keySet();
                                // Each top-level key in data is a scene id whose value is a list
                                // of activity maps. Values that are not an ArrayList are ignored.
                                for(String key: keys) {
                                    Object o = result.get(key);
                                    if(o instanceof ArrayList) {
                                        ArrayList activityList = (ArrayList)o;
                                        if (activityList != null && activityList.size() > 0) {
                                            for(int i = 0;i<activityList.size();i++) {
                                                Map<String, Object> activity_infos = (Map<String, Object>)activityList.get(i);
                                                if(activity_infos != null) {
                                                    Scene.ActivityInfo activity = toActivity(activity_infos);
                                                    // Tables are chosen by the key in the response, not
                                                    // by the requested scene. A scene pull that returns
                                                    // a "home_show" list adds to homeShowProcesses
                                                    // without clearing it first.
                                                    if("home_show".equals(key)|| "war_end".equals(key)) {
                                                        ActivityProcess process = toActivityProcess(activity_infos);
                                                        if(process != null) {
                                                            if ("home_show".equals(key)) {
                                                                RnConfigManager.homeShowProcesses.put(process.activityId, process);

                                                            } else {
                                                                // Processes are stored under their activity_id, so a
                                                                // later entry with the same id replaces an earlier
                                                                // one.
                                                                RnConfigManager.warEndProcesses.put(process.activityId, process);
                                                            }
                                                        }
                                                    } else {
                                                        if(activity != null) {
                                                            Map<String,Scene.ActivityInfo> _activities = RnConfigManager.activitiesByScene.get(key);
                                                            if(_activities == null) {
                                                                // Scene maps created here keep the response order
                                                                // because they are LinkedHashMaps.
                                                                _activities = Collections.synchronizedMap(new LinkedHashMap<String, Scene.ActivityInfo>());
                                                                RnConfigManager.activitiesByScene.put(key, _activities);
                                                            }
                                                            _activities.put(activity.activityId, activity);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A full pull marks the status finished and hands every queued caller
                            // the raw result map, which may be empty.
                            if(TextUtils.isEmpty(scene)) {
                                bundleStatus = 2;
                                notifyBundleCallbacks(true, result);
                            } else if("home_show".equals(scene)) {
                                if(callback != null) {
                                    // Scene pulls get the live cache map rather than a copy, so
                                    // later pulls change what the caller holds.
                                    callback.onSuccess(RnConfigManager.homeShowProcesses);
                                }
                            } else if("war_end".equals(scene)){
                                if(callback != null) {
                                    callback.onSuccess(RnConfigManager.warEndProcesses);
                                }
                            } else {
                                if(callback != null) {
                                    // The result is null when the response had no list for the
                                    // requested scene and no earlier map existed.
                                    callback.onSuccess(RnConfigManager.activitiesByScene.get(scene));
                                }
                            }

                            // Returning here keeps a successful request out of the failure
                            // handling below.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a non-zero code, a JSON error or a missing body. A full pull marks
                // the status failed and notifies every queued caller, while a scene pull reports
                // onError(null) to its own callback.
                if(TextUtils.isEmpty(scene)) {
                    bundleStatus = 3;
                    notifyBundleCallbacks(false, null);
                } else if(callback != null) {
                    callback.onError(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // A transport failure is handled like a failed response: failed status and a queue
                // flush for a full pull, and onError(null) for a scene pull.
                if(TextUtils.isEmpty(scene)) {
                    bundleStatus = 3;
                    notifyBundleCallbacks(false, null);
                } else if(callback != null) {
                    callback.onError(null);
                }
            }
        });

    }

    /**
     * Copies fields by their JSON names. Missing keys leave the fields null, and a non-string
     * value throws ClassCastException at its cast.
     */
    public static ActivityProcess toActivityProcess(Map<String,Object> datamap) {
        if(datamap == null) {return null;}
        ActivityProcess process = new ActivityProcess();
        process.activityId = (String)datamap.get("activity_id");
        process.url = (String)datamap.get("activity_url");
        process.inGameId = (String)datamap.get("in_game_id");
        process.max_package_version = (String) datamap.get("max_package_version");
        process.min_package_version = (String) datamap.get("min_package_version");

        return process;
    }

    public static Scene.ActivityInfo toActivity(Map<String, Object> datamap) {
        if(datamap == null) {return null;}
        Scene.ActivityInfo activity = new Scene.ActivityInfo();
        activity.activityId = (String)datamap.get("activity_id");
        activity.activityUrl =  (String)datamap.get("activity_url");
        activity.inGameId =  (String)datamap.get("in_game_id");
        activity.maxPackageVersion = (String) datamap.get("max_package_version");
        activity.minPackageVersion = (String) datamap.get("min_package_version");
        // skipBundleCheck is set only when always_show_icon is present. Otherwise the field keeps
        // its default.
        if(datamap.containsKey("always_show_icon")){
            activity.skipBundleCheck =  (Boolean)datamap.get("always_show_icon");
        }

        Object notify = datamap.get("notify");
        // Notify data is read only when the value is a HashMap. Its type, count and custom entries
        // are copied as strings.
        if(notify != null && notify instanceof HashMap) {
            HashMap<String, Object> notify_object = (HashMap<String, Object>)notify;
            Scene.Notify gift_notify = new Scene.Notify();
            gift_notify.type = (String)notify_object.get("type");
            gift_notify.count = (String)notify_object.get("count");
            gift_notify.custom = (String)notify_object.get("custom");
            activity.notify = gift_notify;
        }
        return activity;
    }

    /**
     * Fetches the notify list for an optional scene and rule, without caching the result. An
     * absent or empty list gives onNotifyList(null), a non-zero code or missing body gives
     * onError("request failed"), and a transport failure gives onError(null).
     */
    public static void getNotifyList(String sceneId, String ruleId, final NotifyCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("deployment_type", "online");
        if (!TextUtils.isEmpty(sceneId)) {
            params.put("scene_id", sceneId);
        }
        if (!TextUtils.isEmpty(ruleId)) {
            params.put("rule_id", ruleId);
        }
        String app_version = getAppVersion(BridgeHost.getInstance().getContext());
        if (!TextUtils.isEmpty(app_version)) {
            params.put("app_version", app_version);
        }
        if (!TextUtils.isEmpty(BridgeHost.getInstance().getGumihoVersion())) {
            params.put("gumiho_version", BridgeHost.getInstance().getGumihoVersion());
        } else if (!TextUtils.isEmpty(GeckoVersionHelper.getGeckoVersion())) {
            params.put("gumiho_version", GeckoVersionHelper.getGeckoVersion());
        } else if (!TextUtils.isEmpty(app_version)) {
            params.put("gumiho_version", app_version);
        }
        params.put("role_id", RuntimeConfig.roleId);
        params.put("server_id", RuntimeConfig.serverId);
        params.put("rn_support", BridgeHost.getInstance().isRnSupported() ? "1" : "0");
        try {
            String token = BridgeHost.getInstance().aesEncrypt(String.valueOf(System.currentTimeMillis()));
            params.put("aes_token", token);
        } catch (Exception e){
            e.printStackTrace();
        }
        Call<NotifyResponse> call = BridgeHost.getInstance().createApi(GeckoApi.class).getNotifyList(params, BridgeHost.getInstance().getCommonParams());
        call.enqueue(new Callback<NotifyResponse>() {
            @Override
            public void onResponse(Call<NotifyResponse> call, SsResponse<NotifyResponse> response) {
                if (response != null && response.body() != null
                        && response.body().code == 0) {
                    RnLogger.debug("gsdk_bundle", "getNotifyListV3");
                    List bean = response.body().data;
                    if (null == bean || bean.size() == 0) {
                        callback.onNotifyList(null);
                        return;
                    }
                    // The list from the response body is passed on as is, without copying or
                    // filtering.
                    callback.onNotifyList(bean);
                } else {
                    callback.onError("request failed");
                }

            }
            @Override
            public void onFailure(Call<NotifyResponse> call, Throwable throwable) {
                throwable.printStackTrace();
                callback.onError(null);
            }
        });
    }

}
