/*
 * Sends one HTTP request to any URL and reports either the response body or an error string
 * through RequestCallback. A new Retrofit instance is built for each call, using the request URL
 * as its base.
 */
package optional.rn;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttgame.framework.module.spi.ModuleManager;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;

import g.wrapper_net.MediaType;
import g.wrapper_net.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequester {

  public static void request(final String reqUrl,
      String httpMethod,
      Map<String, String> queryParams,
      Map<String, String> headers,
      String requestBody,
      int requestJsonType,
      final RequestCallback callback) {

    // Without a callback there is nowhere to report, so the request is not sent at all.
    if (callback == null) {
      return;
    }

    if (TextUtils.isEmpty(reqUrl)) {
      callback.onError("url is empty");
      return;
    }

    // An empty method means GET. Further down, only the exact spellings 'post' and 'POST' select
    // POST; any other value, such as 'Post' or 'put', takes the GET branch.
    if (TextUtils.isEmpty(httpMethod)) {
      httpMethod = "get";
    }

    // A null map becomes an empty one, so both the form post and appendQuery can iterate over it.
    if (queryParams == null) {
      queryParams = new HashMap<>();
    }

    List<Header> headerList = null;
    if (headers != null) {
      headerList = new ArrayList<>();
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        headerList.add(new Header(entry.getKey(), entry.getValue()));
      }
    }

    IRetrofitService retrofitService = ModuleManager.INSTANCE.getService(IRetrofitService.class);
    CommonRequestApi api = retrofitService.createNewRetrofit(reqUrl).create(CommonRequestApi.class);

    Call<String> call;

    if ("post".equals(httpMethod) || "POST".equals(httpMethod)) {
      // requestJsonType 0 sends queryParams through postForm. Any other value sends requestBody as
      // a UTF-8 JSON body, and a null or empty body is sent as an empty string.
      if (requestJsonType == 0) {
        call = api.postForm(true, reqUrl, headerList, queryParams, null, BridgeHost.getInstance().getCommonParams());
      } else {
        if (TextUtils.isEmpty(requestBody)) {
          requestBody = "";
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestJson = RequestBody.create(mediaType, requestBody);
        call = api.postJson(true, reqUrl, headerList, requestJson, null, BridgeHost.getInstance().getCommonParams());
      }
    } else {
      String reqUrlWithParams = appendQuery(reqUrl, queryParams);
      call = api.get(true, reqUrlWithParams , null, headerList, null, BridgeHost.getInstance().getCommonParams());
    }

    try {
      call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, SsResponse<String> response) {
          // Any response reaches onSuccess as its body; no status check happens at this level.
          callback.onSuccess(response.body());
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
          // The Throwable is dropped, so callers see only this fixed message.
          callback.onError("network request error");
        }
      });
    } catch (Exception e) {
      callback.onError("network request error");
    }
  }

  /**
   * Joins the params with '&' when the URL already contains '?', otherwise with '?'. The params
   * are formatted by QueryStringUtils in UTF-8, and a null value becomes the text null through
   * String.valueOf. Example: 'list' with {page=2} becomes 'list?' followed by the formatted
   * page=2.
   */
  public static String appendQuery(String url, Map<String, String> queryParams) {
    StringBuilder sb = new StringBuilder(url);
    if (sb.toString().indexOf('?') < 0) {
      sb.append("?");
    } else {
      sb.append("&");
    }

    List<Pair<String, String>> queryParamList = new ArrayList<>();
    for (Map.Entry<String, String> entry : queryParams.entrySet()) {
      queryParamList.add(new Pair<>(entry.getKey(), String.valueOf(entry.getValue())));
    }
    String queryString = QueryStringUtils.format(queryParamList, "UTF-8");

    sb.append(queryString);


    return sb.toString();

  }

  public interface RequestCallback {
    public void onSuccess(Object result);

    public void onError(String errMsg);
  }

}
