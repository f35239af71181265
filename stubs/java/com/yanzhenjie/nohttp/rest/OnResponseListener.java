// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.OnResponseListener (not served by a registry).
// RequestQueue calls it on the main thread with the what the request was added under.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
