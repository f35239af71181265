// Stand-in for NoHttp's com.yanzhenjie.nohttp.OkHttpNetworkExecutor (nohttp-okhttp, not served by a
// registry): makes the OkHttp 3 calls that the request queue runs.
package com.yanzhenjie.nohttp;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpNetworkExecutor {

    private final OkHttpClient client = new OkHttpClient();

    public Call newCall(String url, RequestMethod method, int connectTimeout, int readTimeout) {
        OkHttpClient requestClient = client.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        return requestClient.newCall(new okhttp3.Request.Builder().url(url).method(method.name(), null).build());
    }
}
