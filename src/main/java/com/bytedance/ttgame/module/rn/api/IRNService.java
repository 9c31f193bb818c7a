/*
 * Declares what the game can call on the React Native module: startup with the SdkConfig, bundle
 * setup, role and game-state reports, opening market pages, face checks and the bind page, config
 * and red-dot queries, and RN windows addressed by token. Most queries and window operations
 * answer through listener interfaces. appOpenMarketUrl and closeRNWindow also return a boolean,
 * and getOpenWindowList returns the windows directly.
 */
package com.bytedance.ttgame.module.rn.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.api.model.RNWindow;
import com.bytedance.ttgame.sdk.module.bridge.ICommonBridgeInterface;

import java.util.List;
import java.util.Map;

/** The React-Native module as the game sees it. */
public interface IRNService {
    void onInit(Context context, SdkConfig sdkConfig);

    void initBundlePackages(Activity context);

    void copyCommonBundle(Context context);

    void registerRNUnityNotificationListener(IUnityNotificationListener listener);

    void registerRNAPI(ICommonBridgeInterface bridge);

    void updateGameConfig(Activity context, GmUploadInfo gmUploadInfo);

    void gameHomeDidLoadWithRoleId(Activity context, GmUploadInfo gmUploadInfo);

    void gameWarDidFinish(Activity context);

    void invitationPreBind(Activity context);

    boolean appOpenMarketUrl(Activity context, String url);

    boolean appOpenMarketUrl(Activity context, String url, String inGameID, IRNPageListener listener);

    /**
     * The wildcard type accepts a map of any value type, for example a Map<String, Integer>,
     * without copying it into a Map<String, Object>.
     */
    boolean appOpenMarketUrl(Activity context, String url, String inGameID, Map<String, ? extends Object> customParams,
            IRNPageListener listener);

    void openPage(Activity context, Bundle rnBundle);

    void openFaceCheck(Activity context, String sceneType, IMarketListener marketListener);

    void openFaceVerify(Activity context, String sceneType, IActivityListener listener);

    void getSceneData(Activity context, String sceneType, ScenseDataListener listener);

    void notifyIconClickSceneDid(Activity context);

    void fetchActivityUrlById(String activityId, IMarketListener marketListener);

    void queryConfigValueByKey(Activity context, String key, IConfigLoadListener configLoadListener);

    void queryActivityNotify(Activity context, IConfigLoadListener notifyLoadListener);

    /**
     * Shares its name and parameter count with the IQueryNotifyListener overload below, so a call
     * with a literal null listener is ambiguous and needs a cast to choose one.
     */
    void queryActivityNotifyById(Activity context, String id, IConfigLoadListener notifyLoadListener);

    /**
     * Paired with the IQueryNotifyListener overload in the same way, so a null listener also needs
     * a cast.
     */
    void queryActivityNotifyByType(Activity context, String notifyType, IConfigLoadListener notifyLoadListener);

    void queryActivityNotifyById(Activity context, String id, IQueryNotifyListener listener);

    void queryActivityNotifyByType(Activity context, String notifyType, IQueryNotifyListener listener);

    void sendEventToRN(Activity context, String eventName, String params, String windowToken);

    boolean closeRNWindow(Activity context, String windowToken, WindowListener windowListener);

    void hideRNWindow(Activity context, String windowToken, IWindowOperationListener listener);

    void showRNWindow(Activity context, String windowToken, IWindowOperationListener listener);

    List<RNWindow> getOpenWindowList();

    void popAllWindow(Activity context);

    void startBind(Activity context, IRNPageListener listener);

    void setRNDebug(boolean rnDebug);

    boolean getRNDebug();
}
