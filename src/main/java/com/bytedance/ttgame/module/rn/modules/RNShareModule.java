/*
 * Exposes sharing to JavaScript: share opens a link-only share panel from title, url, image and
 * desc, and shareContent builds a fuller content model (image, video, web page, Douyin extras,
 * share type) and hands it to the share service either directly or through a panel. getBindCode
 * returns invite and player identifiers. Both share paths validate their input on the calling
 * thread, then build and launch on the activity's UI thread, and settle the promise later from the
 * share service's result callback. The panel id for both comes from the "share" section of the
 * SDK's raw config.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTDYAnchorAppInfo;
import com.bytedance.ttgame.module.share.api.entity.TTDYMicroAppInfo;
import com.bytedance.ttgame.module.share.api.entity.TTShareContentModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareContentType;
import com.bytedance.ttgame.module.share.api.entity.TTShareData;
import com.bytedance.ttgame.module.share.api.entity.TTShareDouYinExtendModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContentBuilder;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import optional.rn.BridgeHost;
import optional.rn.RnBridgeLogger;
import optional.rn.InviteCodeHelper;
import optional.rn.FilePathResolver;
import optional.rn.ReadableMapUtils;
import optional.rn.ShareParams;
import optional.rn.RuntimeConfig;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.json.JSONObject;

import timber.log.Timber;

public class RNShareModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RNShareModule";

    private static final String MODULE_NAME = "RNShareModule";

    public RNShareModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void share(final ReadableMap params, final Promise promise) {
        // A null params map rejects at once with code "-1", before any begin log is written.
        if (params == null) {
            promise.reject("-1", "params is null");
            RnBridgeLogger.logBridgeError(getName() + "-" + "share", "params is null", "");
            return;
        }

        final String request = params.toString();
        RnBridgeLogger.logBridgeBegin(getName() + "-" + "share", request);
        Timber.tag(TAG).i("call native method : share, request:" + request);
        // Without a current activity there is nothing to show a panel on, so the promise is
        // rejected with "-1".
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "share faile");
            return;
        }
        // Building and showing the panel happen on the UI thread; the promise is settled later,
        // either from the callback or from the missing-service branch below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = ReadableMapUtils.getString(params, "title");
                String url = ReadableMapUtils.getString(params, "url");
                String image = ReadableMapUtils.getString(params, "image");
                String desc = ReadableMapUtils.getString(params, "desc");
                TTShareModel model = new TTShareModel.Builder()
                        .setTitle(title)
                        .setLinkUrl(url)
                        .setThumbnailUrl(image)
                        .setText(desc)
                        .setIsOnlyShareH5(true)
                        .setEventCallBack(new TTShareEventCallback.EmptyShareEventCallBack() {
                            @Override
                            public void onShareResultEvent(TTShareResult result) {
                                WritableMap writableMap = Arguments.createMap();
                                if (null != result) {
                                    String shareChannel = TTShareItemType.getChannel(result.shareType);
                                    Timber.tag("gsdk_rn").i("shareType");
                                    Timber.tag(TAG).i(shareChannel);
                                    writableMap.putString("channel", shareChannel);
                                    // Only errorCode 10000 resolves, with the channel name; any
                                    // other code rejects with "-1" and a generic message, and the
                                    // real code and message go only to the bridge error log.
                                    if (result.errorCode == 10000) {
                                        promise.resolve(writableMap);
                                    } else {
                                        RnBridgeLogger.logBridgeError(getName() + "-" + "share", request, "errorcode:" + result.errorCode + "&errorMessage:" + result.errorMsg);
                                        promise.reject("-1", "share fail");
                                    }
                                } else {
                                    // A null result still resolves, with an empty channel.
                                    writableMap.putString("channel", "");
                                    promise.resolve(writableMap);
                                }
                            }
                        }).build();
                // Same lookup as getPanelId: panelId stays null when the config has no "share"
                // object, otherwise it is the panelId string read from that object.
                String panelId = null;
                IMainInternalService service = ModuleManager.INSTANCE.getService(IMainInternalService.class);
                JSONObject dataObject = service.getSdkConfig().rawConfig.optJSONObject("share");
                if (dataObject != null) {
                    panelId = dataObject.optString("panelId");
                }

                TTPanelContent content = new TTPanelContentBuilder(activity)
                        .withShareContent(model)
                        .withPanelId(panelId)
                        .build();

                // When no share service is registered, the prebuilt content is dropped and the
                // promise is rejected from the UI thread.
                IShareService shareService = ModuleManager.INSTANCE.getService(IShareService.class);


                if (shareService != null) {
                    shareService.showPanel(activity, content);
                } else {
                    RnBridgeLogger.logBridgeError(getName() + "-" + "share", request, "not have ShareService");
                    promise.reject("-1", "not have ShareService");
                }
            }
        });
        // Logged as soon as the runnable is posted, before the panel opens or any result arrives.
        RnBridgeLogger.logBridgeEnd(getName() + "-" + "share", request);
    }

    @ReactMethod
    public void getBindCode(Promise promise) {
        // Collects the invite code, the host open id and the stored server and role ids into one
        // map and resolves at once; this method has no reject path.
        RnBridgeLogger.logBridgeBegin(getName() + "getClipCodeInfo", "");

        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("invite_code", InviteCodeHelper.getInviteCode());
        writableMap.putString("host_gsdk_open_id", BridgeHost.getInstance().getGsdkOpenId());
        writableMap.putString("server_id", RuntimeConfig.hostServerId);
        writableMap.putString("role_id", RuntimeConfig.hostRoleId);
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void shareContent(final ReadableMap params, boolean showPanel, final Promise promise) {
        // Checks run in order: params, share service, activity, the shareContentModel entry, then
        // shareType. Each failure rejects, with "-1" only for a missing service, and logs, and
        // nothing is shown.
        if (params == null) {
            promise.reject("-2", "content is null");
            RnBridgeLogger.logBridgeError(getName() + "-" + "shareContent", "", "content is null");
            return;
        }
        final IShareService shareService = ModuleManager.INSTANCE.getService(IShareService.class);
        if (shareService == null) {
            promise.reject("-1", "not support share");
            RnBridgeLogger.logBridgeError(getName() + "-" + "shareContent", "", "not support share");
            return;
        }
        if (getCurrentActivity() == null) {
            promise.reject("-2", "activity is null");
            RnBridgeLogger.logBridgeError(getName() + "-" + "shareContent", "", "activity is null");
            return;
        }

        if (!params.hasKey("shareContentModel")) {
            promise.reject("-2", "content is null");
            RnBridgeLogger.logBridgeError(getName() + "-" + "shareContent", "", "shareContentModel is null");
            return;
        }

        // A key that is present but holds null is rejected the same way as a missing key.
        ReadableMap shareContentModel = params.getMap("shareContentModel");
        if (shareContentModel == null) {
            promise.reject("-2", "content is null");
            RnBridgeLogger.logBridgeError(getName() + "-" + "shareContent", "", "shareContentModel is null");
            return;
        }

        // ShareParams wraps the content model; every field used below is read through its getters.
        final ShareParams shareParams = new ShareParams(shareContentModel);

        // getShareItemType returns null for a type it does not know. Only the no-panel case
        // rejects, since there the type is the sole way to pick a channel.
        if (TTShareItemType.getShareItemType(shareParams.getShareType()) == null) {
            if (showPanel) {
                //展示吊起面板，channel可以为空，否则参数错误
            } else {
                promise.reject("-2", "shareType invalid");
                RnBridgeLogger.logBridgeError(getName() + "-" + "shareContent", "", "shareType invalid");
                return;
            }
        }

        // This captured activity is the one used for runOnUiThread and for resolving the image
        // path.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("-1", "share faile");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String shareContentType = shareParams.getShareContentType();
                TTShareContentModel.Builder builder = new TTShareContentModel.Builder();

                //图片透传，先按照文件path来做，给出容错机制
                if (!TextUtils.isEmpty(shareParams.getImageUrl())) {
                    Uri imageUri = null;
                    try {
                        imageUri = Uri.parse(shareParams.getImageUrl());
                    } catch (Exception e) {}
                    String absolutePath = null;
                    if (imageUri != null && !TextUtils.isEmpty(imageUri.getScheme())) {
                        absolutePath = FilePathResolver.INSTANCE.resolvePath(activity, imageUri);
                    }
                    if (TextUtils.isEmpty(absolutePath)) {
                        absolutePath = shareParams.getImageUrl();
                    }
                    builder.setImageUrl(absolutePath);
                }

                // Each optional field is set only when it is non-empty, leaving the builder's own
                // value otherwise.
                if (!TextUtils.isEmpty(shareParams.getVideoUrl())) {
                    builder.setVideoUrl(shareParams.getVideoUrl());
                }

                if (!TextUtils.isEmpty(shareParams.getTitle())) {
                    builder.setTitle(shareParams.getTitle());
                }

                if (!TextUtils.isEmpty(shareParams.getWebPageUrl())) {
                    builder.setWebPageUrl(shareParams.getWebPageUrl());
                }

                if (!TextUtils.isEmpty(shareParams.getDesc())) {
                    builder.setDesc(shareParams.getDesc());
                }

                if (shareParams.getDouYinExtendModel() != null) {
                    builder.setShareDouYinExtendModel(convertShareDouyinModel(shareParams.getDouYinExtendModel()));
                }

                // Always set; convertShareContentType maps an empty or unknown name to H5.
                builder.setShareContentType(convertShareContentType(shareContentType));

                // With an empty shareType, which is possible only in the panel case, no type is
                // set; an unrecognized non-empty one is set as null.
                if (!TextUtils.isEmpty(shareParams.getShareType())) {
                    builder.setShareType(TTShareItemType.getShareItemType(shareParams.getShareType()));
                }

                TTShareContentModel model = builder.build();

                // setActivity reads the current activity again rather than using the captured one.
                TTShareData.Builder dataBuilder =
                        new TTShareData.Builder()
                                .setActivity(getCurrentActivity())
                                .setShareContentModel(model)
                                .setEventCallback(
                                        new TTShareEventCallback.EmptyShareEventCallBack() {
                                            @Override
                                            public void onShareResultEvent(TTShareResult result) {
                                                WritableMap writableMap = Arguments.createMap();
                                                if (null != result) {
                                                    String shareChannel = TTShareItemType.getChannel(result.shareType);
                                                    Timber.tag("gsdk_rn").i("shareType");
                                                    Timber.tag(TAG).i(shareChannel);
                                                    writableMap.putString("channel", shareChannel);
                                                    // Unlike share, this callback never rejects: success
                                                    // gives code 0, and a failure gives the negated
                                                    // errorCode (10001 becomes -10001) with the detail
                                                    // code and message, so JavaScript must check "code".
                                                    if (result.errorCode == 10000) {
                                                        writableMap.putInt("code", 0);
                                                        promise.resolve(writableMap);
                                                    } else {
                                                        writableMap.putInt("code", -result.errorCode);
                                                        writableMap.putInt("detailErrorCode", result.detailErrorCode);
                                                        writableMap.putString("errorMsg", result.errorMsg);
                                                        RnBridgeLogger.logBridgeError(getName() + "-" + "shareContent", "", "errorcode:" + result.errorCode + "&errorMessage:" + result.errorMsg);
                                                        promise.resolve(writableMap);
                                                    }
                                                } else {
                                                    // A null result resolves with the fixed codes -10003
                                                    // and -9999 and the message "result is null".
                                                    writableMap.putInt("code", -10003);
                                                    writableMap.putInt("detailErrorCode", -9999);
                                                    writableMap.putString("errorMsg", "result is null");
                                                    promise.resolve(writableMap);
                                                }
                                            }
                                        });
                // A panel id is attached only when a panel is requested.
                if (showPanel) {
                    dataBuilder.setPanelId(getPanelId());
                }

                // shareStrategy is read from the outer params, not from shareContentModel, and is
                // set only when present.
                if (ReadableMapUtils.getString(params, "shareStrategy") != null) {
                    dataBuilder.setShareStrategy(ReadableMapUtils.getString(params, "shareStrategy"));
                }

                TTShareData ttShareContentParams = dataBuilder.build();
                // The second argument chooses between panel and direct share; the promise is
                // settled only through the callback above.
                shareService.shareContent(ttShareContentParams, showPanel);
            }
        });

    }


    /**
     * 内容类型转化
     */
    private static TTShareContentType convertShareContentType(String content) {
        // Otherwise matches the exact, case-sensitive enum constant name; any string that is not a
        // constant name throws inside valueOf and falls back to H5.
        if (TextUtils.isEmpty(content)) {
            return TTShareContentType.H5;
        }
        try {
            return TTShareContentType.valueOf(content);
        } catch (Exception e) {
            return TTShareContentType.H5;
        }
    }

    /**
     * 抖音特定分享参数转化
     */
    private static TTShareDouYinExtendModel convertShareDouyinModel(ReadableMap data) {
        // Builds the Douyin extras from three optional keys, hashTag, dyMicroAppInfo and
        // dyAnchorAppInfo; a missing key leaves that part unset.
        TTShareDouYinExtendModel douYinExtendModel = new TTShareDouYinExtendModel();
        //抖音特有的，话题
        ReadableArray hashTag = ReadableMapUtils.getArray(data, "hashTag");
        // Null entries are dropped and the rest are turned into text, so ["a", null, "b"] becomes
        // ["a", "b"].
        if (hashTag != null) {
            ArrayList list = hashTag.toArrayList();
            ArrayList<String> hashList = new ArrayList<>();
            for (Object o : list) {
                if (o != null) {
                    hashList.add(o.toString());
                }
            }
            douYinExtendModel.setHashTag(hashList);
        }
        //抖音特有，互动分享
        if (ReadableMapUtils.getMap(data, "dyMicroAppInfo") != null) {
            // Copies the four micro-app string fields as read.
            TTDYMicroAppInfo info = new TTDYMicroAppInfo();
            ReadableMap readableMap = ReadableMapUtils.getMap(data, "dyMicroAppInfo");
            info.setAppId(ReadableMapUtils.getString(readableMap, "appId"));
            info.setAppTitle(ReadableMapUtils.getString(readableMap, "appTitle"));
            info.setAppUrl(ReadableMapUtils.getString(readableMap, "appUrl"));
            info.setDescription(ReadableMapUtils.getString(readableMap, "description"));
            douYinExtendModel.setDyMicroAppInfo(info);
        }
        if (ReadableMapUtils.getMap(data, "dyAnchorAppInfo") != null) {
            TTDYAnchorAppInfo info = new TTDYAnchorAppInfo();
            ReadableMap readableMap = ReadableMapUtils.getMap(data, "dyAnchorAppInfo");
            // anchorBusinessType defaults to 10 when the key is absent.
            int anchorBusinessType = 10;
            if (readableMap.hasKey("anchorBusinessType")) {
                anchorBusinessType = readableMap.getInt("anchorBusinessType");
            }
            info.setAnchorBusinessType(anchorBusinessType);
            // gameExtra is converted to a JSONObject only when it is present as a map.
            if (ReadableMapUtils.getMap(readableMap, "gameExtra") != null) {
                info.setGameExtra(new JSONObject(ReadableMapUtils.getMap(readableMap, "gameExtra").toHashMap()));
            }
            douYinExtendModel.setDyAnchorAppInfo(info);
        }
        return douYinExtendModel;
    }

    /**
     * 获取分享面板配置
     */
    private static String getPanelId() {
        // Returns null when the SDK config has no "share" object, otherwise the panelId string
        // from it; shareContent calls this only when a panel is requested.
        String panelId = null;
        IMainInternalService service = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        JSONObject dataObject = service.getSdkConfig().rawConfig.optJSONObject("share");
        if (dataObject != null) {
            panelId = dataObject.optString("panelId");
        }
        return panelId;
    }
}
