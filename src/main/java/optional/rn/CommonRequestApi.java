/*
 * Declares three requests for the pages, each to a URL given per call through @Url: a url-encoded
 * form POST, a POST with a ready-made body, and a GET. Each returns the raw response text as a
 * Call<String>. Headers come from @HeaderList, addCommonParams toggles the client's common
 * parameters, and commonParams is an extra query map added beside them.
 */
package optional.rn;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;

import g.wrapper_net.RequestBody;

import java.util.List;
import java.util.Map;

/**
 * RN侧发起的通用请求（表单POST、JSON POST、GET）
 */
public interface CommonRequestApi {

    @FormUrlEncoded
    @POST
    Call<String> postForm(
            @AddCommonParam boolean addCommonParams,
            @Url String url,
            @HeaderList List<Header> headers,
            @FieldMap Map<String, String> fields,
            @ExtraInfo Object extraInfo,
            @QueryMap Map<String, Object> commonParams);

    @POST
    Call<String> postJson(
            @AddCommonParam boolean addCommonParams,
            @Url String url,
            @HeaderList List<Header> headers,
            @Body RequestBody body,
            @ExtraInfo Object extraInfo,
            @QueryMap Map<String, Object> commonParams);

    @GET
    Call<String> get(
            @AddCommonParam boolean addCommonParams,
            @Url String url,
            @QueryMap Map<String, String> queryParams,
            @HeaderList List<Header> headers,
            @ExtraInfo Object extraInfo,
            @QueryMap Map<String, Object> commonParams);
}
