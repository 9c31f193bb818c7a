// Stands in for the game SDK's retrofit factory service interface.
package com.bytedance.ttgame.main.internal.net;

import com.bytedance.retrofit2.Retrofit;

public interface IRetrofitService {
    Retrofit createNewRetrofit(String baseUrl);
}
