/*
 * Keeps a process-wide, in-memory cache of JSON responses and exposes it to JavaScript as a React
 * Native native module. The static preFetchData collects the configured data entries of one
 * priority and sends their HTTP requests one at a time, with each completion starting the next.
 * Each parsed body is stored under a key joined from url, method and extra, plus the current
 * server and role ids unless the priority is 0. queryOfflineData, saveOfflineData and
 * deleteOfflineData build the same key to read, overwrite and remove entries. preFetchImage
 * separately warms the image cache for configured URLs and reports start and finish to a tracker.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import optional.rn.RnConfig;
import optional.rn.BridgeHost;
import optional.rn.CommonRequestApi;
import optional.rn.ImagePrefetcher;
import optional.rn.ParamReplacer;
import optional.rn.HttpRequester;
import optional.rn.PrefetchTracker;
import optional.rn.RnConfigManager;
import optional.rn.RuntimeConfig;
import optional.rn.JsonMapUtils;
import g.wrapper_net.MediaType;
import g.wrapper_net.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import timber.log.Timber;

public class BRNPreFetchModule extends ReactContextBaseJavaModule {
    private static final String TAG = BRNPreFetchModule.class.getSimpleName();
    /**
     * Static, so it is shared by every module instance and by the static prefetch chain. Values
     * are maps parsed from response bodies or copied from saveOfflineData. Within this class,
     * entries leave the map only through deleteOfflineData.
     */
    private static final HashMap<String, HashMap> mPreloadData = new HashMap<>();

    public BRNPreFetchModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript looks the module up under this name, which is not the class name.
        return "BDRNPreFetchModule";
    }

    /**
     * Resolves with the cached map for the request's url, method, optional extra and optional
     * priority. Rejects with RnConfig's generic error JSON when nothing is stored under that key,
     * and with a "rnRequest is null" error when url or method is missing.
     */
    @ReactMethod
    public void queryOfflineData(ReadableMap request, Promise promise) {
        Timber.tag(TAG).i("call native method : queryOfflineData:" + request);
        if (request == null) {
            promise.reject(RnConfig.toErrorJson("rnRequest is null"));
            return;
        }
        if (request.hasKey("url") && request.hasKey("method")) {
            String url = request.getString("url");
            String method = request.getString("method");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty("method")) {
                String serverId = RuntimeConfig.serverId;
                String roleId = RuntimeConfig.roleId;
                // The default "1" puts the server and role ids into the key; only the exact string
                // "0" leaves them out.
                String priority = "1";
                if (request.hasKey("priority")) {
                    priority = request.getString("priority");
                }

                // Null ids become empty strings, because Java string concatenation would otherwise
                // put the text "null" into the key.
                if (TextUtils.isEmpty(serverId)) {
                    serverId = "";
                }
                if (TextUtils.isEmpty(roleId)) {
                    roleId = "";
                }
                String extra = request.hasKey("extra") ? request.getString("extra") : "";
                if (TextUtils.isEmpty(extra)) {
                    extra = "";
                }
                String key = "";
                // Example: url "u", method "GET", extra "" and priority "0" give the key "uGET".
                // With priority "1", server "s1" and role "r9" the key is "uGETs1r9". The ids are
                // read at query time, so an entry stored while another role was active is not
                // found.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method)) {
                    key = key + url + method + extra;
                    if (!"0".equals(priority)) {
                        key = key + serverId + roleId;
                    }
                    HashMap target = mPreloadData.get(key);
                    if (target == null) {
                        promise.reject(RnConfig.getErrorJson());
                        return;
                    } else {
                        // makeNativeMap turns the stored HashMap into a bridge map that the
                        // promise can carry.
                        promise.resolve(Arguments.makeNativeMap(target));
                    }
                } else {
                    promise.reject(RnConfig.toErrorJson("rnRequest is null"));
                }
            } else {
                promise.reject(RnConfig.toErrorJson("rnRequest is null"));
            }
        } else {
            promise.reject(RnConfig.toErrorJson("rnRequest is null"));
        }
    }

    /**
     * Expects a "key" map (url, method, optional priority and extra) and a "data" map. It stores
     * data.toHashMap() under the derived key, replacing any existing entry, including one filled
     * by preFetch.
     */
    @ReactMethod
    public void saveOfflineData(ReadableMap request, final Promise promise) {
        Timber.tag(TAG).i("call native method : saveOfflineData:" + request);
        if (request == null) {
            promise.reject(RnConfig.toErrorJson("rnRequest is null"));
            return;
        }
        if (!request.hasKey("key")) {
            promise.reject(RnConfig.toErrorJson("rnRequest is null"));
        } else if (!request.hasKey("data")) {
            promise.reject(RnConfig.toErrorJson("rnRequest is null"));
        } else {
            ReadableMap key = request.getMap("key");
            ReadableMap data = request.getMap("data");
            if (key == null || data == null) {
                promise.reject(RnConfig.toErrorJson("rnRequest is null"));
                return;
            }
            if (key.hasKey("url") && key.hasKey("method")) {
                String url = key.getString("url");
                String method = key.getString("method");
                String priority = "1";
                if (key.hasKey("priority")) {
                    priority = key.getString("priority");
                }
                String serverId = RuntimeConfig.serverId;
                String roleId = RuntimeConfig.roleId;
                if (TextUtils.isEmpty(serverId)) {
                    serverId = "";
                }
                if (TextUtils.isEmpty(roleId)) {
                    roleId = "";
                }
                String extra = "";
                if (key.hasKey("extra")) {
                    extra = key.getString("extra");
                }

                String recordKey = "";
                // An empty url or method rejects with "data is null" and stores nothing.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method)) {
                    recordKey = recordKey + url + method + extra;

                    // Same rule as queryOfflineData and preFetch. If the three builders drift
                    // apart, saved or prefetched entries stop being found.
                    if (!"0".equals(priority)) {
                        recordKey = recordKey + serverId + roleId;
                    }
                    mPreloadData.put(recordKey, data.toHashMap());
                    promise.resolve(RnConfig.getSuccessJson());
                } else {
                    promise.reject(RnConfig.toErrorJson("data is null"));
                }
            } else {
                promise.reject(RnConfig.toErrorJson("rnRequest is null"));
            }
        }

    }

    /**
     * Removes the entry under the same key scheme. It resolves success even when no entry existed,
     * since HashMap.remove ignores absent keys.
     */
    @ReactMethod
    public void deleteOfflineData(ReadableMap request, final Promise promise) {
        Timber.tag(TAG).i("call native method : deleteOfflineData:" + request);
        if (request == null) {
            promise.reject(RnConfig.toErrorJson("rnRequest is null"));
            return;
        }
        if (request.hasKey("url") && request.hasKey("method")) {
            String url = request.getString("url");
            String method = request.getString("method");
            String priority = "1";
            if (request.hasKey("priority")) {
                priority = request.getString("priority");
            }
            String serverId = RuntimeConfig.serverId;
            String roleId = RuntimeConfig.roleId;
            if (TextUtils.isEmpty(serverId)) {
                serverId = "";
            }
            if (TextUtils.isEmpty(roleId)) {
                roleId = "";
            }
            String extra = "";
            if (request.hasKey("extra")) {
                extra = request.getString("extra");
            }

            String keyStr = "";
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(method)) {
                keyStr = keyStr + url + method + extra;
                if (!"0".equals(priority)) {
                    keyStr = keyStr + serverId + roleId;
                }
                mPreloadData.remove(keyStr);
                promise.resolve(RnConfig.getSuccessJson());
            } else {
                promise.reject(RnConfig.toErrorJson("data is null"));
            }
        } else {
            promise.reject(RnConfig.toErrorJson("rnRequest is null"));
        }
    }


    /**
     * Entry point for data prefetch. It takes the config entries whose priority equals
     * fetchPriority and hands them to preFetch, which consumes the list one request at a time. A
     * non-empty panelUrl further limits the run to entries with that panel_url.
     */
    public static void preFetchData(int fetchPriority, final String panelUrl) {
        //数据预拉取
        List<HashMap<String, Object>> fetchList = getPreFetchList(fetchPriority);
        preFetch(fetchList, fetchPriority, panelUrl);
    }

    /**
     * Starts an image prefetch for each config entry whose "priority" is an Integer equal to
     * fetchPriority and whose "url" is non-empty. A "store" of 1 selects prefetchToBitmap; any
     * other or missing value selects prefetchToDisk. Images are not recorded in mPreloadData. An
     * exception from one entry is swallowed so the remaining entries still run.
     */
    public static void preFetchImage(final int fetchPriority, final String panelUrl) {
        List<Map<String, Object>> configs = RnConfigManager.getImageConfig();
        if (configs != null) {
            for (final Map<String, Object> config : configs) {
                try {
                    if (!config.containsKey("priority") || !(config.get("priority") instanceof Integer) ||
                            ((Integer) config.get("priority")) != fetchPriority) {
                        continue;
                    }
                    if (config.containsKey("url")) {
                        final String url = config.get("url").toString();
                        if (!TextUtils.isEmpty(url)) {
                            int store = 0;
                            if (config.containsKey("store") && (config.get("store") instanceof Integer)) {
                                store = (Integer) config.get("store");
                            }

                            // Priority-2 entries also need a panel_url equal to panelUrl. When
                            // panelUrl is null, every priority-2 entry is skipped.
                            if (fetchPriority == 2) { //等于2时处理窗口逻辑
                                if (!config.containsKey("panel_url")) {
                                    continue;
                                }
                                String panel_url = config.get("panel_url").toString();
                                if (panelUrl == null || !panelUrl.equals(panel_url)) {
                                    continue;
                                }
                            }
                            // Each start is paired with a finish report carrying 1 on success and
                            // 0 on failure.
                            PrefetchTracker.trackImagePrefetchStart(url, panelUrl, fetchPriority);
                            if (store == 1) {
                                ImagePrefetcher.prefetchToBitmap(url, new ImagePrefetcher.PrefetchCallback() {
                                    @Override
                                    public void onSuccess() {
                                        PrefetchTracker.trackImagePrefetchFinish(url, panelUrl, fetchPriority, 1);
                                    }

                                    @Override
                                    public void onFailure() {
                                        PrefetchTracker.trackImagePrefetchFinish(url, panelUrl, fetchPriority, 0);
                                    }
                                });
                            } else {
                                ImagePrefetcher.prefetchToDisk(url, new ImagePrefetcher.PrefetchCallback() {
                                    @Override
                                    public void onSuccess() {
                                        PrefetchTracker.trackImagePrefetchFinish(url, panelUrl, fetchPriority, 1);
                                    }

                                    @Override
                                    public void onFailure() {
                                        PrefetchTracker.trackImagePrefetchFinish(url, panelUrl, fetchPriority, 0);
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

        }
    }

    /**
     * Returns a new list, so preFetch can remove items from it without changing the list from
     * RnConfigManager; the config maps themselves are shared. An entry whose "priority" is present
     * but not an Integer throws ClassCastException here, and a present-but-null value throws
     * NullPointerException.
     */
    private static List<HashMap<String, Object>> getPreFetchList(int fetchPriority) {
        List<HashMap<String, Object>> configs = RnConfigManager.getDataConfig();
        List<HashMap<String, Object>> fetchList = new ArrayList<HashMap<String, Object>>();
        if (configs == null || configs.size() == 0) {
            return fetchList;
        }
        for (int i = 0; i < configs.size(); i++) {
            HashMap<String, Object> config = configs.get(i);
            if (config.containsKey("priority") && fetchPriority == ((Integer) config.get("priority")).intValue()) {
                fetchList.add(config);
            }
        }
        return fetchList;
    }

    /**
     * Handles the head of the list and recurses on the rest. Paths that skip an entry remove it
     * and recurse at once. Paths that send a request continue the chain from the response
     * callbacks, so each chain has at most one request in flight and the list is emptied as it
     * goes.
     */
    private static void preFetch(final List<HashMap<String, Object>> list, final int fetchPriority, final String panelUrl) {
        if (list == null || list.size() <= 0) {
            return;
        }
        HashMap<String, Object> config = list.get(0);
        String url = (String) config.get("url");
        final String method = (String) config.get("method");
        // Entries without url or method are dropped without any tracking.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(method)) {
            list.remove(0);
            preFetch(list, fetchPriority, panelUrl);
            return;
        }
        try {
            String header = (String) config.get("header");
            String params = (String) config.get("params");
            // The raw header and params strings go through ParamReplacer before they are parsed as
            // JSON.
            header = ParamReplacer.replaceParams(header);
            params = ParamReplacer.replaceParams(params);
            final int priority = (Integer) config.get("priority");
            final String purl = (String) config.get("panel_url");
            final String panel_url = TextUtils.isEmpty(purl) ? "" : purl;

            // An empty panelUrl accepts every entry. Otherwise entries whose panel_url differs are
            // skipped, with a missing panel_url counting as "".
            if (!TextUtils.isEmpty(panelUrl) && !panelUrl.equals(panel_url)) {
                list.remove(0);
                preFetch(list, fetchPriority, panelUrl);
                return;
            }
            Integer expiration = (Integer) config.get("expiration"); //TODO过期处理
            Integer clean_strategy = (Integer) config.get("clean_strategy"); //TODO清理策略
            // String.valueOf turns a missing value into "null". Only a value printing as "1",
            // whether the string "1" or the Integer 1, selects a JSON body.
            final String isJson = String.valueOf(config.get("isJson"));

            String serverId = RuntimeConfig.serverId;
            String roleId = RuntimeConfig.roleId;
            String extra = (String) config.get("extra");
            if (TextUtils.isEmpty(serverId)) {
                serverId = "";
            }
            if (TextUtils.isEmpty(roleId)) {
                roleId = "";
            }
            if (TextUtils.isEmpty(extra)) {
                extra = "";
            }

            // Same key scheme as the bridge methods, but priority is an int here. Example: url
            // "u", method "POST", extra "x", priority 2, server "s1" and role "r9" give
            // "uPOSTxs1r9".
            final String cacheKey = "" + url + method + extra + (priority == 0 ? "" : serverId + roleId);

            // Entries already cached, by an earlier prefetch or by saveOfflineData, are skipped
            // without a request.
            if (mPreloadData.containsKey(cacheKey)) { //已预拉取
                list.remove(0);
                preFetch(list, fetchPriority, panelUrl);
                return;
            }
            List<Header> headers = null;
            // The header JSON becomes a Header list. If jsonToMap returns null, headers stays null
            // and the request goes out with no extra headers.
            if (header != null && !TextUtils.isEmpty(header)) {
                Map<String, String> headersMap = RnConfig.jsonToMap(header);
                if (headersMap != null) {
                    headers = new ArrayList<Header>();
                    for (Map.Entry<String, String> entry : headersMap.entrySet()) {
                        headers.add(new Header(entry.getKey(), entry.getValue()));
                    }
                }
            }

            Map<String, String> paramsMap = null;
            if (!TextUtils.isEmpty(params)) {
                paramsMap = RnConfig.jsonToMap(params);
            }
            // From here paramsMap is never null, so both the form post and the query append get a
            // map.
            if (paramsMap == null) {
                paramsMap = new HashMap<String, String>();
            }

            PrefetchTracker.trackPrefetchStart(url, panel_url, priority);

            // A Retrofit instance is built for each request, from the request url.
            CommonRequestApi service = ModuleManager.INSTANCE.getService(IRetrofitService.class)
                    .createNewRetrofit(url).create(CommonRequestApi.class);
            Call<String> call = null;
            // Only "post" and "POST" select a POST. Any other spelling, such as "Post", goes
            // through the GET branch.
            if ("post".equals(method) || "POST".equals(method)) {
                if (!"1".equals(isJson)) {
                    call = service.postForm(true, url, headers, paramsMap, null, BridgeHost.getInstance().getCommonParams());
                } else {
                    // The JSON branch sends the params string itself as the body, or "" when there
                    // is none; paramsMap is not used on this path.
                    String postBody = params == null || TextUtils.isEmpty(params) ? "" : params;
                    call = service.postJson(true, url, headers, RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            postBody), null, BridgeHost.getInstance().getCommonParams());
                }
            } else {
                // The url is rewritten with the parameters as its query. finalUrl keeps this
                // rewritten form, so tracker events report it.
                url = HttpRequester.appendQuery(url, paramsMap);
                call = service.get(true, url, null, headers, null, BridgeHost.getInstance().getCommonParams());
            }
            try {
                final String finalUrl = url;
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, SsResponse<String> response) {
                        // The next request is started before this body is parsed, so the chain
                        // advances whatever the response holds. Only a non-null parse result is
                        // cached; otherwise the finish is reported as 0 and nothing is stored.
                        list.remove(0);
                        preFetch(list, fetchPriority, panelUrl);
                        HashMap<String, Object> result = JsonMapUtils.parseJsonToMap(response.body());
                        if (result != null) {
                            mPreloadData.put(cacheKey, result);
                            PrefetchTracker.trackPrefetchFinish(finalUrl, panel_url, priority, 1);
                        } else {
                            PrefetchTracker.trackPrefetchFinish(finalUrl, panel_url, priority, 0);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        list.remove(0);
                        preFetch(list, fetchPriority, panelUrl);
                        PrefetchTracker.trackPrefetchFinish(finalUrl, panel_url, priority, 0);
                    }
                });
            } catch (Exception e) {
                // If enqueue throws, the chain continues on the calling thread and the entry is
                // reported as failed.
                list.remove(0);
                preFetch(list, fetchPriority, panelUrl);
                PrefetchTracker.trackPrefetchFinish(url, panel_url, priority, 0);
            }
        } catch (Exception e) {
            // Catches failures such as a non-String field or a missing priority (unboxing null).
            // The head is dropped and the chain continues without a tracker event.
            if (list != null && list.size() > 0) {
                list.remove(0);
                preFetch(list, fetchPriority, panelUrl);
            }
        }
    }

}
