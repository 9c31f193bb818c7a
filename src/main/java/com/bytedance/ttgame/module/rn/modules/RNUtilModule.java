/*
 * Exposes native helpers to React Native scripts as the "AndroidUtil" module, one bridge method
 * per task: HTTP requests, page and window control, sharing, toasts, session and device
 * parameters, event and monitor reporting, AES encryption and decryption, messages through
 * UnityMessageSender, and a few platform queries. Most methods follow the same path: log the call
 * through RnBridgeLogger, parse the JSON request string with RnConfig into a Map or Bundle, call
 * an SDK service obtained from ModuleManager or a helper, and answer through the Callback with an
 * RnConfig success or error JSON string. Work that touches views is posted to the UI thread of the
 * current activity, so it runs after the bridge method has already returned. The class keeps no
 * mutable state of its own; it reads static RuntimeConfig fields and service getters at the moment
 * of each call.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.framework.module.util.StringUtil;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContentBuilder;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.rn.model.RnLoginBean;
import com.bytedance.ttgame.rn.model.RnRoleAndServerResponse;
import com.bytedance.ttgame.rn.model.RnUserInfo;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.fresco.FrescoModule;
import com.ss.android.common.lib.AppLogNewUtils;

import optional.rn.AccountPanelHelper;
import optional.rn.DouYinAuthHelper;
import optional.rn.BridgeHost;
import optional.rn.HttpRequester;
import optional.rn.InviteCodeHelper;
import optional.rn.NumberParser;
import optional.rn.RnBridgeLogger;
import optional.rn.RnConfig;
import optional.rn.RuntimeConfig;
import optional.rn.UnityMessageSender;
import optional.rn.WindowRegistry;
import g.wrapper_applog.AppLogWrapper;
import g.wrapper_commonmonitor.MonitorWrapper;
import g.wrapper_device_register.DeviceRegisterWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Results reach the script side only through the Callback passed with each call, so a path that
 * returns early must invoke it before returning, as the checks below do.
 */
public class RNUtilModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Resolves to "RNUtilModule" and tags every Timber line written by this class.
     */
    private static final String TAG = RNUtilModule.class.getSimpleName();


    /**
     * JS looks the module up by this name; getName returns it and every log label is built from
     * it, e.g. "AndroidUtil-getRequest".
     */
    private static final String UTIL_MODULE_NAME = "AndroidUtil";
    /**
     * Keys read from the getRequest JSON; params and headers hold nested JSON text and isJson
     * holds a number written as a string, all of them cast to String when read.
     */
    private static final String RN_URL_KEY = "url";
    private static final String RN_TYPE_KEY = "type";
    private static final String RN_PARAMS_KEY = "params";
    private static final String RN_CONTENT_TYPE_JSON = "isJson";
    private static final String RN_HEADERS_KEY = "headers";


    /**
     * Registering the listener here is what makes the host-lifecycle callbacks at the end of the
     * class fire.
     */
    public RNUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return UTIL_MODULE_NAME;
    }

    @ReactMethod
    public void getRequest(final String request, final Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-getRequest", request);
        Timber.tag(TAG).i("call native method : getRequest, request"  + request);
        // Null or "" stops here; the same "request is empty" error is also used when the JSON
        // yields no map.
        if (TextUtils.isEmpty(request)) {
            callback.invoke(RnConfig.toErrorJson("request is empty"));
            return;

        }

        Map map = RnConfig.jsonToMap(request);
        if (map == null) {
            callback.invoke(RnConfig.toErrorJson("request is empty"));
            return;
        }
        // Each cast requires the value to be a String or absent; any other value type throws
        // ClassCastException.
        String url = (String) map.get(RN_URL_KEY);
        String type = (String) map.get(RN_TYPE_KEY);
        String paramStr = (String) map.get(RN_PARAMS_KEY);
        String headerStr = (String) map.get(RN_HEADERS_KEY);
        Map params = null;
        // A missing or empty params string leaves params null instead of an empty map; headers
        // below follow the same rule.
        if (!TextUtils.isEmpty(paramStr)) {
            params = RnConfig.jsonToMap(paramStr);
        }

        Map headers = null;
        if (!TextUtils.isEmpty(headerStr)) {
            headers = RnConfig.jsonToMap(headerStr);
        }
        // isJson stays 0 unless the key holds numeric text: "1" gives 1, while "yes" or a null
        // value make parseInt throw NumberFormatException, which is swallowed.
        int isJson = 0;
        if (map.containsKey(RN_CONTENT_TYPE_JSON)) {
            try {
                isJson = Integer.parseInt((String) map.get(RN_CONTENT_TYPE_JSON));
            } catch (NumberFormatException e) {
            }
        }

        // paramStr is handed over in raw form as well as parsed, so the requester receives both
        // representations of the same parameters.
        HttpRequester.request(url, type, params, headers, paramStr, isJson, new HttpRequester.RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                callback.invoke(response);
            }

            @Override
            public void onError(String errMsg) {
                callback.invoke(RnConfig.toErrorJson(errMsg));
            }
        });

        RnBridgeLogger.logBridgeEnd(getName() + "-getRequest", request);
    }

    /**
     * 切换页面
     **/
    @ReactMethod
    public void changePage(final String request, final Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-changePage", request);
        Timber.tag(TAG).i("call native method : changePage, request" + request);

        final Bundle bundle = RnConfig.jsonToBundle(request);
        if (getCurrentActivity() == null || bundle == null) {
            RnBridgeLogger.logBridgeError(getName() + "-changePage", request, "params is null");
            callback.invoke(RnConfig.getErrorJson());
            return;
        }
        // The activity is read again inside the runnable, so the page opens on whichever activity
        // is current when the UI thread runs it.
        getCurrentActivity().runOnUiThread(() -> {
            Activity activity = getCurrentActivity();
            ModuleManager.INSTANCE.getService(IRNService.class).openPage(activity, bundle);
        });

        RnBridgeLogger.logBridgeEnd(getName() + "-changePage", request);
    }

    /**
     * 获取用户信息
     **/
    @ReactMethod
    public void getUserInfo(String request, Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-getUserInfo", request);
        Timber.tag(TAG).i("call native method : getUserInfo, request:" + request);
        RnUserInfo userInfo = new RnUserInfo();
        userInfo.access_token = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken();
        userInfo.sdk_open_id = ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId();

        // getSdkConfig is called twice; a null config yields an empty channel instead of a
        // NullPointerException.
        userInfo.channel =  ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig() == null ? "" : ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().getChannelOp();
        callback.invoke(RnConfig.toSuccessJsonData(userInfo));
        RnBridgeLogger.logBridgeEnd(getName() + "-getUserInfo", request);
    }

    @ReactMethod
    public void toast(final String request, final Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-toast", request);
        Timber.tag(TAG).i("call native method : toast, request:" + request);
        if(TextUtils.isEmpty(request)){
            callback.invoke(RnConfig.toErrorJson("request is empty"));
            return;
        }

        final Activity activity = getCurrentActivity();
        if(activity == null){
            callback.invoke(RnConfig.toErrorJson("activity is null"));
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,request,Toast.LENGTH_SHORT).show();
            }
        });
        // Success is reported as soon as the toast is posted, before the UI thread shows it.
        callback.invoke(RnConfig.toSuccessJson("toast success"));
        RnBridgeLogger.logBridgeEnd(getName() + "-toast", request);
    }

    @ReactMethod
    public void share(final String request, final Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-share", request);
        Timber.tag(TAG).i("call native method : share, request:" + request);
        final Activity activity = getCurrentActivity();
        final Bundle bundle = RnConfig.jsonToBundle(request);
        if(activity == null || bundle == null){
            callback.invoke(RnConfig.toErrorJson("request is empty"));
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTShareModel shareModel = new TTShareModel.Builder()
                        .setTitle(bundle.getString("title"))
                        .setLinkUrl(bundle.getString("url"))
                        .setThumbnailUrl(bundle.getString("image"))
                        .setText(bundle.getString("desc"))
                        .setIsOnlyShareH5(true)
                        .setEventCallBack(new TTShareEventCallback.EmptyShareEventCallBack() {
                            @Override
                            public void onShareResultEvent(TTShareResult result) {
                                // The reply carries only the channel name that TTShareItemType
                                // derives from the result's share type.
                                Map shareResponse = new HashMap<String, String>();
                                if (null != result) {
                                    String shareChannel = TTShareItemType.getChannel(result.shareType);
                                    Timber.tag("gsdk_rn").i("shareType");
                                    Timber.tag(TAG).i(shareChannel);
                                    shareResponse.put("channel", shareChannel);
                                    // Only errorCode 10000 counts as success; any other code
                                    // becomes error text made of errorMsg followed by the code,
                                    // e.g. "cancel" and 2 give "cancel2".
                                    String json = result.errorCode == 10000 ? RnConfig.toSuccessJsonData(shareResponse) : RnConfig.toErrorJson(result.errorMsg + result.errorCode);
                                    callback.invoke(json);
                                    return;
                                }
                                // A null result is still answered, with a plain success carrying
                                // no channel.
                                callback.invoke(RnConfig.getSuccessJson());
                            }
                        })
                        .build();
                // panelId stays null when there is no SDK config or no "share" object, and becomes
                // "" when the object exists without a panelId key, because optString returns ""
                // for a missing key.
                String panelId = null;
                SdkConfig sdkConfig = ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig();
                JSONObject shareObject = sdkConfig == null ? null : sdkConfig.rawConfig.optJSONObject(
                        "share");
                if (shareObject != null) {
                    panelId = shareObject.optString("panelId");
                }
                TTPanelContent panelContent = new TTPanelContentBuilder(activity).withShareContent(
                        shareModel).withPanelId(panelId).build();
                // Without an IShareService no panel opens, so this error is the only reply the
                // script gets.
                if (ModuleManager.INSTANCE.getService(IShareService.class) != null) {
                    ModuleManager.INSTANCE.getService(IShareService.class).showPanel(activity, panelContent);
                } else {
                    callback.invoke(RnConfig.toErrorJson("not have share service"));
                }
            }
        });
        RnBridgeLogger.logBridgeEnd(getName() + "-share", request);
    }

    @ReactMethod
    public void pop(final String request, final Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-pop", request);
        Timber.tag(TAG).i("call native method : pop, request:" + request);
        final Activity activity = getCurrentActivity();
        if(activity == null){
            callback.invoke(RnConfig.toErrorJson("activity is empty"));
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Finishes the activity captured at call time, even if another activity has become
                // current by the time the runnable runs.
                activity.finish();
                callback.invoke(RnConfig.toSuccessJson("pop success"));
            }
        });

        RnBridgeLogger.logBridgeEnd(getName() + "-pop", request);
    }

    /**
     * 获取通用参数
     *
     * @param request
     * @param callback Map(
     *                 access_token            access token,
     *                 sdk_language            sdk的语言,
     *                 did                     did,
     *                 sdk_app_id              sdk appId,
     *                 sdk_version             GSDK 版本号,
     *                 gumiho_version          gumiho 版本号,
     *                 )
     */
    @ReactMethod
    public void getCommonParams(String request, Callback callback) {

        RnBridgeLogger.logBridgeBegin(getName() + "-getCommonParams", request);
        Timber.tag(TAG).i("call native method : getCommonParams, request:" + request);


        Map map = new HashMap<String, String>();
        // It runs first so the puts below win on any shared key, since HashMap.put replaces an
        // existing value.
        DeviceRegisterWrapper.fillCommonParams(map, false);
        map.put("access_token", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken());
        // Joins language and country with an underscore, e.g. a default locale of en-US gives
        // "en_US", and a locale without a country gives "en_".
        map.put("sdk_language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        map.put("did", AppLogWrapper.getDid());
        // The flavor selects the id: 1781 when isCnFlavor is true, otherwise 1782, stored as a
        // string.
        map.put("sdk_app_id", String.valueOf(FlavorUtilKt.isCnFlavor() ? 1781 : 1782));
        // The same flavor check picks which of the two service version getters supplies
        // sdk_version.
        map.put("sdk_version", FlavorUtilKt.isCnFlavor() ?
                ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getSdkVersion() :
                ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getGlobalSdkVersion());
        map.put("gumiho_version", BridgeHost.getInstance().getGumihoVersion());
        callback.invoke(RnConfig.toSuccessJsonData(map));
        RnBridgeLogger.logBridgeEnd(getName() + "-getCommonParams", request);
    }

    /**
     * 获取 role、server 相关参数
     */
    @ReactMethod()
    public void getGameRoleAndServer(String request, Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-getGameRoleAndServer", request);
        Timber.tag(TAG).i("call native method : getGameRoleAndServer, request:" + request);
        RnRoleAndServerResponse response = new RnRoleAndServerResponse();
        response.server_id = RuntimeConfig.serverId;
        response.role_id = RuntimeConfig.roleId;
        response.role_name = RuntimeConfig.roleName;
        response.friend_role_id = RuntimeConfig.hostRoleId;
        response.friend_uid = RuntimeConfig.hostOpenId;
        callback.invoke(RnConfig.toSuccessJsonData(response));
        RnBridgeLogger.logBridgeEnd(getName() + "-getGameRoleAndServer", request);
    }


    /**
     * 打点上报
     *
     * @param request  包含eventName 和params
     */
    @ReactMethod()
    public void trackEvent(final String request, final Callback callback) {
        Timber.tag(TAG).i("call native method : trackEvent, request:" + request);
        try {
            JSONObject jo = new JSONObject(request);
            // eventName must be a string and params a JSON object; a missing key, wrong type or
            // bad JSON throws, and the exception is only printed.
            AppLogNewUtils.onEventV3((String) jo.get("eventName"), (JSONObject) jo.get("params"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(RnConfig.toSuccessJson("trackEvent success"));
    }

    /**
     * 获取登录会话数据
     */
    @ReactMethod()
    public void isLogin(String request, Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-isLogin", request);
        Timber.tag(TAG).i("call native method : isLogin, request:" + request);
        RnLoginBean response = new RnLoginBean();
        response.is_login = !TextUtils.isEmpty(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId());
        callback.invoke(RnConfig.toSuccessJsonData(response));
        RnBridgeLogger.logBridgeEnd(getName() + "-isLogin", request);
    }

    /**
     * 打点上报
     *
     * @param request  包含 service_name category metric extra_log
     */
    @ReactMethod()
    public void monitorEvent(final String request, final Callback callback) {
        Timber.tag(TAG).i("call native method : monitorEvent, request:" + request);
        try {
            JSONObject jo = new JSONObject(request);
            String service = (String) jo.get("service_name");
            JSONObject category = (JSONObject) jo.get("category");
            JSONObject metric = (JSONObject) jo.get("metric");
            JSONObject extra = (JSONObject) jo.get("extra_log");
            MonitorWrapper.reportMonitor(service, category, metric, extra);
            ModuleManager.INSTANCE.getService(ISdkMonitorLogService.class).monitorEvent(service, category, metric, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(RnConfig.toSuccessJson("monitor send success"));
    }

    /**
     * AES加密
     *
     * @param request  需要加密的字段 need_encrypt_data
     */
    @ReactMethod()
    public void aesEncrypt(String request, Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-aesEncrypt", request);
        Timber.tag(TAG).i("call native method : toast, aesEncrypt:" + request);
        final Bundle bundle = RnConfig.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnConfig.toErrorJson("rnRequest is null"));
            return;
        }
        String need_encrypt_data = bundle.getString("need_encrypt_data");
        Map result = new HashMap<String, String>();
        try{
            if (null != need_encrypt_data) {
                result.put("encrypt_data", AesCbcUtils.encrypt(need_encrypt_data));
            }
        }catch (Exception e){
            e.printStackTrace();
            // An encryption failure answers with "encode fail" and returns before the end log is
            // written.
            callback.invoke(RnConfig.toErrorJson("encode fail"));
            return;
        }
        callback.invoke(RnConfig.toSuccessJsonData(result));
        RnBridgeLogger.logBridgeEnd(getName() + "-aesEncrypt", request);
    }

    /**
     * AES解密
     *
     * @param request  需要解密的字段 need_decrypt_data
     */
    @ReactMethod()
    public void aesDecrypt(String request, Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-aesDecrypt", request);
        Timber.tag(TAG).i("call native method : toast, aesDecrypt:" + request);
        final Bundle bundle = RnConfig.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnConfig.toErrorJson("rnRequest is null"));
            return;
        }
        String need_decrypt_data = bundle.getString("need_decrypt_data");
        Map result = new HashMap<String, String>();
        try{
            if (null != need_decrypt_data) {
                result.put("decrypt_data", AesCbcUtils.decrypt(need_decrypt_data));
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.invoke(RnConfig.toErrorJson("decode fail"));
            return;
        }
        callback.invoke(RnConfig.toSuccessJsonData(result));
        RnBridgeLogger.logBridgeEnd(getName() + "-aesDecrypt", request);
    }

    /**
     * 发送消息到unity
     *
     * @param request  action、params、message
     *                 params是个json对象
     */
    @ReactMethod()
    public void sendMessageToUnity(final String request, final Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "-sendMessageToUnity", request);
        Timber.tag(TAG).i("call native method : sendMessageToUnity, request:" + request);
        final Bundle bundle = RnConfig.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnConfig.toErrorJson("rnRequest is null"));
            return;
        }
        String action = bundle.getString("action");
        Map params = RnConfig.jsonToObjectMap(bundle.getString("params"));
        String message = bundle.getString("message");
        // Checked here because runOnMainThread drops its runnable when no activity is current, and
        // the callback would then never be invoked.
        if (getCurrentActivity() == null) {
            callback.invoke(RnConfig.toErrorJson("activity is null"));
            return;
        }
        runOnMainThread(() -> {
            UnityMessageSender.send(
                    UnityMessageSender.buildMessage(action, params, message));
            // The callback is invoked on the UI thread, after UnityMessageSender.send returns.
            callback.invoke(RnConfig.toSuccessJson("sendMessageToUnity success"));
        });
        RnBridgeLogger.logBridgeEnd(getName() + "-sendMessageToUnity", request);
    }


    @ReactMethod()
    public void getSecretUid(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-getSecretUid", request);
        Timber.tag(TAG).i("call native method : getSecretUid, request:" + request);
        Map result  = new HashMap<String, String>();
        result.put("secretUid", AccountPanelHelper.getSecretUid());
        callback.invoke(RnConfig.toSuccessJsonData(result));
        RnBridgeLogger.logBridgeEnd(getName() + "-getSecretUid", request);
    }

    @ReactMethod()
    public void getEnv(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-getEnv", request);
        Timber.tag(TAG).i("call native method : getEnv, request:" + request);
        Map result  = new HashMap<String, String>();
        result.put("env", ModuleManager.INSTANCE.getService(IMainInternalService.class).getEnv());
        result.put("hostLoaction", AccountPanelHelper.getHostLocation());
        result.put("serverRegion", AccountPanelHelper.getHostLocation());
        callback.invoke(RnConfig.toSuccessJsonData(result));
        RnBridgeLogger.logBridgeEnd(getName() + "-getEnv", request);
    }

    @ReactMethod()
    public void openWebView(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-openWebView", request);
        Timber.tag(TAG).i("call native method : openWebView, request:" + request);
        final Bundle bundle = RnConfig.jsonToBundle(request);
        if (bundle == null) {
            callback.invoke(RnConfig.toErrorJson("rnRequest is null"));
            return;
        }
        String title = bundle.getString("title");
        String url = bundle.getString("url");
        Integer orientation = NumberParser.parseInt(bundle.getString("orientation"));
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("from_source", "rn-android");
        paramsBundle.putInt("orientation", orientation);
        // The web view opens only when both the service and a current activity exist; otherwise
        // nothing is shown.
        if (ModuleManager.INSTANCE.getService(IWebViewService.class) != null && getCurrentActivity() != null) {
            ModuleManager.INSTANCE.getService(IWebViewService.class).showWebView(getCurrentActivity(), title, url, paramsBundle);
        }
        RnBridgeLogger.logBridgeEnd(getName() + "-openWebView", request);
    }

    @ReactMethod()
    public void openAccountManagementPanel(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-openAccountManagementPanel", request);
        boolean result = false;
        if(getCurrentActivity() != null){
            result = AccountPanelHelper.openPanel(getCurrentActivity());
        }
        if(result){
            callback.invoke(RnConfig.getSuccessJson());
        }else {
            callback.invoke(RnConfig.getErrorJson());
        }
        RnBridgeLogger.logBridgeEnd(getName() + "-openAccountManagementPanel", request);
    }

    /**
     * The three host-lifecycle callbacks only write log lines.
     */
    @Override
    public void onHostResume() {
        Timber.tag(TAG).i("onHostResume" );
    }

    @Override
    public void onHostPause() {
        Timber.tag(TAG).i( "onHostPause" );
    }

    @Override
    public void onHostDestroy() {
        Timber.tag(TAG).i( "onHostDestroy" );
    }

    /**
     * Posts to the current activity's UI thread and drops the runnable when there is no current
     * activity.
     */
    private void runOnMainThread(Runnable runnable) {
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(runnable);
        }
    }

    /**
     * get Douyin authCode
     */
    @ReactMethod()
    public void getDouYinAuthCode(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-getDouYinAuthCode", request);
        Timber.tag(TAG).i("call native method : getDouYinAuthCode, request:" + request);
        if(DouYinAuthHelper.isSupported()){
            final Bundle bundle = RnConfig.jsonToBundle(request);
            if (bundle == null) {
                RnBridgeLogger.logBridgeError(getName() + "-getDouYinAuthCode", request, "params is null");
                callback.invoke(RnConfig.toErrorJson("rnRequest is null"));
                return;
            }
            String clientKey = bundle.getString("clientKey");
            // A null or empty clientKey falls back to the key RnConfig reads for the current
            // activity.
            if(StringUtil.isNullOrEmpty(clientKey)){
                clientKey = RnConfig.readPlatformKey(getCurrentActivity());
            }
            String scope = bundle.getString("scope");
            String state = bundle.getString("state");
            String successActivity = bundle.getString("successActivity");
            String failActivity = bundle.getString("failActivity");

            Map params = new HashMap<String, String>();
            params.put("clientKey",clientKey);
            params.put("scope",scope);
            params.put("state",state);
            params.put("successActivity",successActivity);
            params.put("failActivity",failActivity);
            DouYinAuthHelper.authorize(getCurrentActivity(), params, new DouYinAuthHelper.AuthCallback() {
                @Override
                public void onSuccess(String authCode) {
                    callback.invoke(RnConfig.toSuccessJsonData(authCode));
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.invoke(RnConfig.toErrorJson(msg));
                }
            });
        }else {
            RnBridgeLogger.logBridgeError(getName() + "-getDouYinAuthCode", request, "not support");
            callback.invoke(RnConfig.toErrorJson("not support"));
        }
        RnBridgeLogger.logBridgeEnd(getName() + "-getDouYinAuthCode", request);
    }

    @ReactMethod()
    public void closeRNWindow(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-closeRNWindow", request);
        Timber.tag(TAG).i("call native method : closeRNWindow");
        runOnMainThread(() -> WindowRegistry.closeWindow(getCurrentActivity(), "", new WindowRegistry.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if(callback != null){
                    callback.invoke(RnConfig.toSuccessJsonData(success));
                }
            }
        }));
        RnBridgeLogger.logBridgeEnd(getName() + "-closeRNWindow", request);
    }

    @ReactMethod()
    public void hideRNWindow(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-hideRNWindow", request);
        Timber.tag(TAG).i("call native method : hideRNWindow");
        String windowId = null;
        // An empty request, unparsable JSON or a missing key leaves windowId null, and null is
        // passed on.
        if (!TextUtils.isEmpty(request)) {
            try {
                JSONObject rnRequest = new JSONObject(request);
                if (rnRequest.has("windowId")) {
                    windowId = rnRequest.getString("windowId");
                }
            } catch (JSONException e) {
            }
        }
        // The lambda needs an effectively final variable, and windowId is reassigned above, so it
        // is copied here.
        final String finalWindowId = windowId;
        runOnMainThread(() -> WindowRegistry.hideWindow(getCurrentActivity(), finalWindowId, new WindowRegistry.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if(callback != null){
                    callback.invoke(RnConfig.toSuccessJsonData(success));
                }
            }
        }));
        RnBridgeLogger.logBridgeEnd(getName() + "-hideRNWindow", request);
    }
    @ReactMethod
    public void showRNWindow(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-showRNWindow", request);
        Timber.tag(TAG).i("call native method : showRNWindow");
        String windowId = null;
        if (!TextUtils.isEmpty(request)) {
            try {
                JSONObject rnRequest = new JSONObject(request);
                if (rnRequest.has("windowId")) {
                    windowId = rnRequest.getString("windowId");
                }
            } catch (JSONException e) {
            }
        }
        final String finalWindowId = windowId;
        runOnMainThread(() -> WindowRegistry.displayWindow(getCurrentActivity(),finalWindowId, new WindowRegistry.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if(callback != null){
                    callback.invoke(RnConfig.toSuccessJsonData(success));
                }
            }
        }));
        RnBridgeLogger.logBridgeEnd(getName() + "-showRNWindow", request);
    }

    @ReactMethod
    public void isEmulator(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "-isRealGetModel", "");
        ModuleManager.INSTANCE.getService(ISecureService.class).isEmulatorBackUp(new ISecureEmulatorCallback() {
            @Override
            public void OnSuccess(boolean isEmulator, String brand) {
                if(callback != null){
                    callback.invoke(RnConfig.toSuccessJsonData(isEmulator));
                }
                RnBridgeLogger.logBridgeEnd(getName() + "-isRealGetModel", "success");
            }

            @Override
            public void OnFailed(int code, String msg) {
                if(callback != null){
                    callback.invoke(RnConfig.toErrorJson(msg));
                }
                RnBridgeLogger.logBridgeError(getName() + "-isRealGetModel", code+"", msg);
            }
        });

    }

    @ReactMethod()
    public void clearFrescoMemory(String request, Callback callback) {
        RnBridgeLogger.logBridgeBegin(getName() + "clearFrescoMemory", "");
        try {
            FrescoModule.clearMemoryCache();
            if (callback != null) {
                callback.invoke(RnConfig.getSuccessJson());
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.invoke(RnConfig.getErrorJson());
            }
        }
    }

    @ReactMethod()
    public void getBindCode(String request, Callback callback){
        RnBridgeLogger.logBridgeBegin(getName() + "getClipCodeInfo", "");
        HashMap map = new HashMap<>();
        map.put("invite_code", InviteCodeHelper.getInviteCode());
        map.put("host_gsdk_open_id", BridgeHost.getInstance().getGsdkOpenId());
        map.put("server_id", RuntimeConfig.hostServerId);
        map.put("role_id",RuntimeConfig.hostRoleId);
        callback.invoke(RnConfig.toSuccessJsonData(map));
    }



}
