/*
 * Answers JavaScript queries about the account, device, runtime environment and emulator status.
 * Most methods read SDK services through ModuleManager or static holders, resolve the promise with
 * a map, and wrap the work in bridge begin and end logs. isEmulator instead answers from a
 * secure-service callback. getConstants hands emulator values to JavaScript when the module's
 * constants are requested, with no method call needed.
 */
package com.bytedance.ttgame.module.rn.modules;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.module.rn.RNService;
import com.bytedance.ttgame.module.secure.api.ISecureEmulatorCallback;
import com.bytedance.ttgame.module.secure.api.ISecureService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import optional.rn.BridgeHost;
import optional.rn.RnBridgeLogger;
import optional.rn.AccountPanelHelper;
import optional.rn.RuntimeConfig;
import g.wrapper_applog.AppLogWrapper;
import g.wrapper_device_register.DeviceRegisterWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RNEnvironmentModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "RNEnvironmentModule";

    private static final String IS_EMULATOR = "isEmulator";
    private static final String EMULATOR_BRAND = "emulatorBrand";

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public RNEnvironmentModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The channel is "" when the main service has no SDK config; the token and open id are passed
     * through as returned.
     */
    @ReactMethod
    public void getUserInfo(final Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-getUserInfo", "");

        WritableMap map = Arguments.createMap();
        map.putString("access_token", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken());
        map.putString("sdk_open_id", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId());
        map.putString("channel", ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig() == null ? "" : ModuleManager.INSTANCE.getService(IMainInternalService.class).getSdkConfig().getChannelOp());
        promise.resolve(map);

        RnBridgeLogger.logBridgeEnd(getName() + "-getUserInfo", "");
    }

    /**
     * Starts from the device-register common params, then adds or replaces token, language, did,
     * app id, SDK version and gumiho_version. Keys set after fillCommonParams replace any values
     * of the same name.
     */
    @ReactMethod
    public void getCommonParams(Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-getCommonParams", "");

        Map<String, String> params = new HashMap<>();
        DeviceRegisterWrapper.fillCommonParams(params, false);

        params.put("access_token", ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getAccessToken());
        // Joins language and country with "_": an en-US locale gives "en_US", and a locale with no
        // country gives "en_".
        params.put("sdk_language", Locale.getDefault().getLanguage()+"_"+ Locale.getDefault().getCountry());
        params.put("did", AppLogWrapper.getDid());
        // The app id and version getter both depend on FlavorUtilKt.isCnFlavor, with one constant
        // per flavor.
        params.put("sdk_app_id", String.valueOf(FlavorUtilKt.isCnFlavor()?1781:1782));
        params.put("sdk_version", FlavorUtilKt.isCnFlavor()?ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getSdkVersion()
                :ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getGlobalSdkVersion());
        // 监控版本号
        params.put("gumiho_version", BridgeHost.getInstance().getGumihoVersion());

        // Copied into a Map<String, Object> because Arguments.makeNativeMap takes that type.
        Map<String, Object> result = new HashMap<>();
        result.putAll(params);

        promise.resolve(Arguments.makeNativeMap(result));

        RnBridgeLogger.logBridgeEnd(getName() + "-getCommonParams", "");
    }

    /**
     * Values come straight from RuntimeConfig and may be null. This differs from the prefetch
     * module, which turns empty ids into "".
     */
    @ReactMethod
    public void getGameRoleAndServer(Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-getGameRoleAndServer", "");

        WritableMap map = Arguments.createMap();
        map.putString("server_id", RuntimeConfig.serverId);
        map.putString("role_id", RuntimeConfig.roleId);
        map.putString("role_name", RuntimeConfig.roleName);
        promise.resolve(map);

        RnBridgeLogger.logBridgeEnd(getName() + "-getGameRoleAndServer", "");
    }

    @ReactMethod
    public void isLogin(Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-isLogin", "");

        WritableMap map = Arguments.createMap();
        // TODO: 需要具体设计登录状态
        map.putBoolean("is_login", !TextUtils.isEmpty(ModuleManager.INSTANCE.getService(IGameSdkConfigService.class).getUniqueId()));
        promise.resolve(map);

        RnBridgeLogger.logBridgeEnd(getName() + "-isLogin", "");
    }

    /**
     * hostLocation and serverRegion are both filled from AccountPanelHelper.getHostLocation, so
     * they always carry the same number.
     */
    @ReactMethod
    public void getEnv(Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-getEnv", "");

        WritableMap map = Arguments.createMap();
        map.putString("env", ModuleManager.INSTANCE.getService(IMainInternalService.class).getEnv());
        map.putInt("hostLocation", AccountPanelHelper.getHostLocation());
        map.putInt("serverRegion", AccountPanelHelper.getHostLocation());
        promise.resolve(map);

        RnBridgeLogger.logBridgeEnd(getName() + "-getEnv", "");
    }

    /**
     * The debug menu is posted to the UI thread, and the promise resolves at once with an empty
     * map, before the menu appears. It rejects with "failed" when the context, current activity or
     * catalyst instance is missing.
     */
    @ReactMethod
    public void showDebugOption(Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-showDebugOption", "");
        ReactApplicationContext context = this.getReactApplicationContext();
        Activity activity = getCurrentActivity();
        if (context != null && activity != null) {
            final CatalystInstance catalystInstance = context.getCatalystInstance();
            if (catalystInstance != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        catalystInstance.showDebugOption();
                    }
                });
                WritableMap map = Arguments.createMap();
                promise.resolve(map);
            } else {
                promise.reject("failed");
            }
        } else {
            promise.reject("failed");
        }

        RnBridgeLogger.logBridgeEnd(getName() + "-showDebugOption", "");
    }

    /**
     * The begin event is logged here and the end or error event inside the callback. The result
     * uses the keys "isEmulator" and "brand", unlike the "emulatorBrand" key of getConstants.
     */
    @ReactMethod
    public void isEmulator(final Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-isRealGetModel", "");
        ModuleManager.INSTANCE.getService(ISecureService.class).isEmulatorBackUp(new ISecureEmulatorCallback() {
            @Override
            public void OnSuccess(boolean isEmulator, String emulatorName) {
                if (promise != null) {
                    WritableMap map = Arguments.createMap();
                    map.putBoolean("isEmulator", isEmulator);
                    map.putString("brand", emulatorName);
                    promise.resolve(map);
                }
                RnBridgeLogger.logBridgeEnd(RNEnvironmentModule.this.getName() + "-isRealGetModel", "success");

            }

            @Override
            public void OnFailed(int code, String msg) {
                if (promise != null) {
                    promise.reject("" + code, msg);
                }
                RnBridgeLogger.logBridgeError(RNEnvironmentModule.this.getName() + "-isRealGetModel", "" + code, msg);
            }
        });
    }

    /**
     * Resolves a map with one key, holding AccountPanelHelper's value as is.
     */
    @ReactMethod
    public void getSecretUid(final Promise promise) {
        RnBridgeLogger.logBridgeBegin(getName() + "-getSecretUid", "");
        WritableMap map = Arguments.createMap();
        map.putString("secretUid", AccountPanelHelper.getSecretUid());
        promise.resolve(map);
        RnBridgeLogger.logBridgeEnd(getName() + "-getSecretUid", "");
    }

    /**
     * A null emulator brand becomes "", while the emulator flag from RNService is passed through
     * unchanged.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        constants.put(IS_EMULATOR, RNService.getIsEmulator());
        String emulatorBrand = RNService.getEmulatorBrand();
        constants.put(EMULATOR_BRAND, emulatorBrand == null ? "" : emulatorBrand);
        return constants;
    }
}
