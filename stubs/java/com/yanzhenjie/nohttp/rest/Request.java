// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.Request (not served by a registry): a request
// with query parameters, timeouts, priority, cache mode and cancel sign; NoHttp's create methods
// say how the body is parsed.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.Priority;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.ResponseBody;

public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final StringBuilder params = new StringBuilder();
    private int connectTimeout;
    private int readTimeout;
    private Priority priority = Priority.DEFAULT;
    private CacheMode cacheMode;
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile Call call;

    // Set by RequestQueue.add.
    int what;
    OnResponseListener<T> listener;
    int sequence;

    public Request(String url, RequestMethod method) {
        InitializationConfig config = NoHttp.getInitializeConfig();
        this.url = url;
        this.method = method;
        this.connectTimeout = config.getConnectTimeout();
        this.readTimeout = config.getReadTimeout();
    }

    /**
     * The body comes in as OkHttp's ResponseBody, unlike NoHttp's Request, whose parseResponse
     * takes the response headers and the body bytes.
     */
    protected abstract T parse(ResponseBody body) throws IOException;

    /**
     * A null value is left out, as NoHttp does.
     */
    public Request<T> add(String key, String value) {
        if (value != null) {
            if (params.length() > 0) {
                params.append('&');
            }
            try {
                params.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, Integer.toString(value));
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    Priority getPriority() {
        return priority;
    }

    /**
     * Kept for the caller's sake: every mode the app sets goes to the network.
     */
    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    Object getCancelSign() {
        return cancelSign;
    }

    /**
     * The query parameters go after the URL's own: "http://host/?" + custom=1, cmd=3016 gives
     * "http://host/?custom=1&cmd=3016".
     */
    String buildUrl() {
        if (params.length() == 0) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + params;
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    /**
     * This cancel is package-private, so only RequestQueue can cancel a request, while a NoHttp
     * request has a public cancel().
     */
    void cancel() {
        canceled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    boolean isCanceled() {
        return canceled;
    }

    /**
     * Runs the request on the calling thread. Any HTTP status is a success; a failure to connect,
     * read or parse is returned as the exception.
     */
    Response<T> execute() {
        long start = System.currentTimeMillis();
        int code = 0;
        T result = null;
        Exception exception = null;
        try {
            call = NoHttp.getInitializeConfig().getNetworkExecutor()
                    .newCall(buildUrl(), method, connectTimeout, readTimeout);
            if (canceled) {
                call.cancel();
            }
            try (okhttp3.Response response = call.execute()) {
                code = response.code();
                result = parse(response.body());
            }
        } catch (Exception e) {
            exception = e;
        }
        return new Response<>(code, result, exception, System.currentTimeMillis() - start);
    }
}
