/*
 * Asks the gumiho server which bundle channels to load and hands the channel names to a
 * ModuleListCallback. Each of the three fetch methods builds its query map the same way, reports
 * begin and end through StatusEventHelper, and then enqueues a request made by BridgeHost's API
 * factory. Results therefore arrive later on the callback rather than as a return value. The V2
 * path also writes shared state into BridgeHost: the gecko mode, registered package channels and
 * the preload channel list.
 */
package optional.rn;

import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.CommonResponse;
import com.bytedance.ttgame.rn.model.GeckoPackage;
import com.bytedance.ttgame.rn.model.GeckoPackageResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 从gecko服务端下载常驻bundle和活动bundle
 */
public class GeckoBundleFetcher implements BundleFetcher {


    @Override
    public void fetchCommonBundle(ModuleListCallback callback) {

        // The 'end' event sent at the bottom only marks that the request was queued. The real
        // outcome is reported later inside the Callback.
        StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "begin", "getCommonBundle");
        HashMap<String,String> params = new HashMap<>();
        params.put("deployment_type", "online");
        // The version from BridgeHost wins, and GeckoVersionHelper is used only when it is empty.
        // If both are empty, the gumiho_version parameter is left out.
        if (!TextUtils.isEmpty(BridgeHost.getInstance().getGumihoVersion())) {
          params.put("gumiho_version",BridgeHost.getInstance().getGumihoVersion());
        } else if(!TextUtils.isEmpty(GeckoVersionHelper.getGeckoVersion())) {
          params.put("gumiho_version", GeckoVersionHelper.getGeckoVersion());
        }
        // aes_token
        try {
          // The token is the current time in milliseconds encrypted by BridgeHost. If encryption
          // throws, the error is reported and the request is still sent, without aes_token.
          String aesToken = BridgeHost.getInstance().aesEncrypt(String.valueOf(System.currentTimeMillis()));
          params.put("aes_token",aesToken);
        } catch (Exception e) {
          StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "error", "getCommonBundle error=aestoken error");
          e.printStackTrace();
        }
        GeckoApi geckoApi = BridgeHost.getInstance().createApi(GeckoApi.class);
        Call<CommonResponse> commonResponseCall = geckoApi.getFrontCommon(params,BridgeHost.getInstance().getCommonParams());
        commonResponseCall.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, SsResponse<CommonResponse> response) {
                // A missing response or body is reported as a failure, so the code below can read
                // body() without a null check.
                if (response == null || response.body() == null) {
                    callback.onFailed("response is null");
                    return;
                }
                // Only server code 0 counts as success; any other code is passed to onFailed as
                // 'code=<n>'.
                if (response.body().code == 0) {
                    CommonResponse commonResponse = response.body();
                    if (commonResponse.data != null) {
                        String bundleName = commonResponse.data.geckoCommonChannelName;
                        List<String> list = new ArrayList<String>();
                        // The common bundle is a single channel, so a non-null data block always
                        // yields a one-element list holding geckoCommonChannelName, even when that
                        // name is null or empty.
                        list.add(bundleName);
                        callback.onSuccess(list);
                    } else {
                        callback.onFailed("data is null");
                    }


                } else {
                    callback.onFailed("code=" + response.body().code);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Transport failures reach onFailed with the throwable's toString and are also
                // reported as an error status.
                callback.onFailed("" + t.toString());
                StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "error", t.toString());
                t.printStackTrace();
            }
        });
        StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "end", "getCommonBundle");
    }

    @Override
    public void fetchActivityBundle(ModuleListCallback callback) {
        StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "begin", "getActivityBundle");
        HashMap<String,Object> params = new HashMap<>();
        params.put("deployment_type", "online");
        // Unlike the common request, the activity list is filtered by show_type -1 and by the role
        // and server ids currently in RuntimeConfig, which are null until something sets them.
        params.put("show_type", -1);
        params.put("role_id", RuntimeConfig.roleId);
        params.put("server_id", RuntimeConfig.serverId);

        if (!TextUtils.isEmpty(BridgeHost.getInstance().getGumihoVersion())) {
          params.put("gumiho_version",BridgeHost.getInstance().getGumihoVersion());
        } else if(!TextUtils.isEmpty(GeckoVersionHelper.getGeckoVersion())) {
          params.put("gumiho_version", GeckoVersionHelper.getGeckoVersion());
        }
        // aes_token
        try {
          String aesToken = BridgeHost.getInstance().aesEncrypt(String.valueOf(System.currentTimeMillis()));
          params.put("aes_token",aesToken);
        } catch (Exception e) {
          StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "error", "getActivityBundle error=aestoken error");
          e.printStackTrace();
        }
        GeckoApi geckoApi = BridgeHost.getInstance().createApi(GeckoApi.class);
        Call<ActivityListResponse> activityListResponseCall = geckoApi.getActivityList(params,BridgeHost.getInstance().getCommonParams());
        activityListResponseCall.enqueue(new Callback<ActivityListResponse>() {
            @Override
            public void onResponse(Call<ActivityListResponse> call, SsResponse<ActivityListResponse> response) {
                if (response == null || response.body() == null) {
                    callback.onFailed("response is null");
                    return;
                }
                if (response.body().code == 0) {
                    RnLogger.info("gsdk_bundle", "pull activity bundles");
                    ActivityListResponse activityListResponse = response.body();
                    // Turning the response into channel names is left to
                    // RnConfigManager.parseActivityList, and its list goes to onSuccess unchanged.
                    List<String> list = RnConfigManager.parseActivityList(activityListResponse);
                    callback.onSuccess(list);
                } else {
                    callback.onFailed("code=" + response.body().code);
                }
            }

            @Override
            public void onFailure(Call<ActivityListResponse> call, Throwable t) {
                callback.onFailed("" + t.toString());
                StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "error", "getActivityBundle error=" + t.toString());
                t.printStackTrace();
            }
        });
        StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "end", "getActivityBundle");
    }

  @Override
  public void fetchActivityBundleV2(ModuleListCallback callback) {
    // Same parameter setup as fetchCommonBundle, but against the gecko_package endpoint, whose
    // reply carries a mode and a package list.
    StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "begin", "getActivityBundleV2");
    HashMap<String,Object> params = new HashMap<>();
    params.put("deployment_type", "online");
    if (!TextUtils.isEmpty(BridgeHost.getInstance().getGumihoVersion())) {
      params.put("gumiho_version",BridgeHost.getInstance().getGumihoVersion());
    } else if(!TextUtils.isEmpty(GeckoVersionHelper.getGeckoVersion())) {
      params.put("gumiho_version", GeckoVersionHelper.getGeckoVersion());
    }
    // aes_token
    try {
      String aesToken = BridgeHost.getInstance().aesEncrypt(String.valueOf(System.currentTimeMillis()));
      params.put("aes_token",aesToken);
    } catch (Exception e) {
      e.printStackTrace();
      StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "error","getActivityBundleV2 error = aestoken error");
    }
    GeckoApi geckoApi = BridgeHost.getInstance().createApi(GeckoApi.class);
    Call<GeckoPackageResponse> geckoPackageCall = geckoApi.getGeckoPackage(params,BridgeHost.getInstance().getCommonParams());
    geckoPackageCall.enqueue(new Callback<GeckoPackageResponse>() {
      @Override
      public void onResponse(Call<GeckoPackageResponse> call,
          SsResponse<GeckoPackageResponse> response) {
        if (response == null || response.body() == null) {
          callback.onFailed("response is null");
          return;
        }
        if (response.body().code == 0) {
          RnLogger.info("gsdk_bundle", "pull activity bundles");
          GeckoPackageResponse geckoPackageResponse = response.body();
          int rn_gecko_mode = 0;
          List<String> allList = new ArrayList<>();
          List<String> preloadList = new ArrayList<String>();
          if (null != geckoPackageResponse) {
            GeckoPackageResponse.GeckoBundle bundle = geckoPackageResponse.data;
            if (null != bundle) {
              // The mode string is parsed as an int and stored on BridgeHost before the packages
              // are read, so later readers of the gecko mode see this response's value.
              rn_gecko_mode = Integer.parseInt(bundle.mode);
              BridgeHost.getInstance().setGeckoMode(rn_gecko_mode);
              List<GeckoPackage> lists = bundle.packages;
              if (null != lists && lists.size() > 0) {
                for (int i = 0; i < lists.size(); i++) {
                  GeckoPackage geckoPackage = lists.get(i);
                  String channel_name = geckoPackage.gecko_channel_name;
                  // Packages with preload 1 join preloadList whatever their channel name, while
                  // allList below takes only non-empty names.
                  if (geckoPackage.preload == 1) {
                    preloadList.add(channel_name);
                  }
                  // A channel is registered only for package_type 1, and only when the mode is
                  // neither 1 nor 2. Example: mode 0 with packages A (preload 1, type 1) and B
                  // (preload 0, type 0) registers A, gives preload [A] and gives all [A, B].
                  if(rn_gecko_mode != 1 && rn_gecko_mode != 2 && geckoPackage.package_type == 1) {
                    BridgeHost.getInstance().registerPackageChannel(channel_name);
                  }
                  if (!TextUtils.isEmpty(channel_name)) {
                    allList.add(channel_name);
                  }
                }
              }
            }
            // The preload list is replaced on every code-0 reply, with an empty list when data or
            // packages are missing.
            BridgeHost.getInstance().setPreloadChannels(preloadList);
          }
          // onSuccess runs whenever the code is 0, so an empty allList means the server listed no
          // usable channels, not that an error occurred.
          callback.onSuccess(allList);
        } else {
          callback.onFailed("code=" + response.body().code);
        }
      }

      @Override
      public void onFailure(Call<GeckoPackageResponse> call, Throwable t) {
        callback.onFailed("" + t.toString());
        // This error status uses getMessage, while onFailed above receives toString.
        StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "error", "getActivityBundleV2 error=" + t.getMessage());
        t.printStackTrace();
      }
    });
    StatusEventHelper.sendStatusWithMsg("rn_gecko_request", "end", "getActivityBundleV2");
  }
}
