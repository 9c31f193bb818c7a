// Plain host implementation of the SDK retrofit service: a retrofit stand-in on the given base URL.
package com.bytedance.ttgame.sdkstub;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;

public class StubRetrofitService implements IRetrofitService {
    @Override
    public Retrofit createNewRetrofit(String baseUrl) {
        return new Retrofit(baseUrl);
    }
}
