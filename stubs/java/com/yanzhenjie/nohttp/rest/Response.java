// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Response (not served by a registry): the result
// of one request, or the exception that ended it.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {

    private final Headers headers;
    private final T result;
    private final Exception exception;
    private final long networkMillis;

    Response(int responseCode, T result, Exception exception, long networkMillis) {
        this.headers = new Headers(responseCode);
        this.result = result;
        this.exception = exception;
        this.networkMillis = networkMillis;
    }

    public T get() {
        return result;
    }

    public Headers getHeaders() {
        return headers;
    }

    public long getNetworkMillis() {
        return networkMillis;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Always false: no request is answered from a cache.
     */
    public boolean isFromCache() {
        return false;
    }
}
