// Stand-in for NoHttp's com.yanzhenjie.nohttp.InitializationConfig (not served by a registry).
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DiskCacheStore;

public class InitializationConfig {

    private final int connectTimeout;
    private final int readTimeout;
    private final DiskCacheStore cacheStore;
    private final OkHttpNetworkExecutor networkExecutor;

    private InitializationConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        cacheStore = builder.cacheStore;
        // This stub falls back to OkHttpNetworkExecutor; NoHttp's own default is its URLConnection
        // executor.
        networkExecutor = builder.networkExecutor != null ? builder.networkExecutor : new OkHttpNetworkExecutor();
    }

    public static Builder newBuilder(Context context) {
        // The context is dropped here; NoHttp's builder keeps it for its default cache store.
        return new Builder();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public OkHttpNetworkExecutor getNetworkExecutor() {
        return networkExecutor;
    }

    public static class Builder {
        // NoHttp's defaults, in ms.
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private DiskCacheStore cacheStore;
        private OkHttpNetworkExecutor networkExecutor;

        public Builder connectionTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Builder cacheStore(DiskCacheStore store) {
            cacheStore = store;
            return this;
        }

        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            networkExecutor = executor;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
