/*
 * Retrofit-style HTTP interface in which each method describes one GET endpoint of the gumiho
 * service and returns a Call for the caller to execute or enqueue. Every method takes two
 * @QueryMap maps, and both are encoded into the query string. The bundle fetcher passes its own
 * per-request parameters in the first map and BridgeHost's shared common parameters in the second.
 */
package optional.rn;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.CommonResponse;
import com.bytedance.ttgame.rn.model.GeckoPackageResponse;
import com.bytedance.ttgame.rn.model.NotifyResponse;

import java.util.Map;

public interface GeckoApi {

    /**
     * 获取常驻bundle信息
     */
    @GET("gumiho/api/v1/front/common")
    Call<CommonResponse> getFrontCommon(
            @QueryMap Map<String, String> queryParams,
            @QueryMap Map<String, Object> queryParamsMap);


    /**
     * 获取活动bundle信息
     */
    @GET("gumiho/api/v1/activity/list")
    Call<ActivityListResponse> getActivityList(
            @QueryMap Map<String, Object> queryParams,
            @QueryMap Map<String, Object> queryParamsMap);

  /**
   * Version 2 of the activity list, decoded into the same ActivityListResponse model as
   * getActivityList.
   */
  @GET("gumiho/api/v1/activity/list/v2")
  Call<ActivityListResponse> getActivityListV2(
      @QueryMap Map<String, Object> queryParams,
      @QueryMap Map<String, Object> queryParamsMap);

  /**
   * Returns the mode and package list that GeckoBundleFetcher.fetchActivityBundleV2 turns into
   * channel lists.
   */
  @GET("gumiho/api/v2/gecko_package")
  Call<GeckoPackageResponse> getGeckoPackage(
      @QueryMap Map<String, Object> queryParams,
      @QueryMap Map<String, Object> queryParamsMap);

    /**
     * get config json
     */
    @GET("gumiho/api/v1/config/get")
    Call<String> getConfig(
            @QueryMap Map<String, String> queryParams,
            @QueryMap Map<String, Object> queryParamsMap);

    /**
     * 获取通知列表
     */
    @GET("gumiho/api/v2/notify/list")
    Call<NotifyResponse> getNotifyList(
            @QueryMap Map<String, Object> queryParams,
            @QueryMap Map<String, Object> queryParamsMap);

    /**
     * 获取bundle规则
     */
    @GET("gumiho/api/v2/rule/list")
    Call<String> getRuleList(
            @QueryMap Map<String, Object> queryParams,
            @QueryMap Map<String, Object> queryParamsMap);
}
