/*
 * Bridges a JavaScript HTTP call to HttpRequester and settles the JavaScript promise from the
 * requester's callback. sendRequest flattens the params and header maps into string-to-string
 * maps, also passes the whole params map on as JSON text, and brackets the dispatch with begin and
 * end bridge logs.
 */
package com.bytedance.ttgame.module.rn.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import optional.rn.HttpRequester;
import optional.rn.RnBridgeLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class RNHttpRequestModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RNHttpRequestModule";

    private static final String MODULE_NAME = "RNHttpRequestModule";

    public RNHttpRequestModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void sendRequest(final String url, final String type, final ReadableMap params, final ReadableMap header, final int isJson, final Promise promise) {
        // Summary string used only for the bridge and Timber logs, which record the call under the
        // name getRequest.
        String request = "url:" + url + "&type:" + type + "&data:" + params + "&header:" + header + "&isJson:" + isJson;
        RnBridgeLogger.logBridgeBegin(getName() + "-" + "getRequest", request);
        Timber.tag(TAG).i("call native method : getRequest, request" + request);
        Map<String, String> mapData = null;
        JSONObject jsonObject = null;
        // When params is null, mapData stays null and the body passed on is the empty string;
        // otherwise each value is turned into text with toString, so a nested map arrives as its
        // JSON text.
        if (null != params) {
            mapData = new HashMap<String, String>();
            jsonObject = new JSONObject(params.toHashMap());
            Iterator<?> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                try {
                    // A key whose value cannot be read is skipped instead of failing the whole
                    // request.
                    mapData.put(key, jsonObject.get(key).toString());
                } catch (JSONException e) {
                    continue;
                }
            }
        }
        Map<String, String> mapHeader = null;
        // Header values are flattened the same way; a null header map is passed on as null.
        if (null != header) {
            mapHeader = new HashMap<String, String>();
            JSONObject jsonHeader = new JSONObject(header.toHashMap());
            Iterator<?> it = jsonHeader.keys();
            while (it.hasNext()) {
                String key = String.valueOf(it.next());
                try {
                    mapHeader.put(key, jsonHeader.get(key).toString());
                } catch (JSONException e) {
                    continue;
                }
            }
        }
        // The body argument is the full params JSON, or "" when params was null. Success resolves
        // the promise with whatever object the requester returns; any error rejects it with code
        // "-1" and the requester's message.
        HttpRequester.request(url, type, mapData, mapHeader, (null == jsonObject) ? "" : jsonObject.toString(), isJson, new HttpRequester.RequestCallback() {
            @Override
            public void onSuccess(Object res) {
                promise.resolve(res);
            }

            @Override
            public void onError(String msg) {
                promise.reject("-1", msg);
            }
        });
        // Written once HttpRequester.request returns; the log carries no result, which reaches
        // JavaScript only through the promise.
        RnBridgeLogger.logBridgeEnd(getName() + "-" + "getRequest", request);
    }
}
