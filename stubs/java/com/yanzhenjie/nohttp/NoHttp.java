// Stand-in for NoHttp's com.yanzhenjie.nohttp.NoHttp (not served by a registry): the HTTP work is
// done by OkHttp through OkHttpNetworkExecutor.
package com.yanzhenjie.nohttp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.io.IOException;

import okhttp3.ResponseBody;

public class NoHttp {

    private static InitializationConfig config;

    public static void initialize(InitializationConfig initializationConfig) {
        config = initializationConfig;
    }

    /**
     * As in NoHttp, nothing can be requested before initialize has run.
     */
    public static InitializationConfig getInitializeConfig() {
        if (config == null) {
            throw new IllegalStateException("Please call NoHttp.initialize(InitializationConfig) first");
        }
        return config;
    }

    /**
     * The queue's worker threads are started here.
     */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        RequestQueue queue = new RequestQueue(threadPoolSize);
        queue.start();
        return queue;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parse(ResponseBody body) throws IOException {
                return body.string();
            }
        };
    }

    /**
     * The result is null when the body is not an image.
     */
    public static Request<Bitmap> createImageRequest(String url, RequestMethod method) {
        return new Request<Bitmap>(url, method) {
            @Override
            protected Bitmap parse(ResponseBody body) throws IOException {
                byte[] bytes = body.bytes();
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        };
    }
}
