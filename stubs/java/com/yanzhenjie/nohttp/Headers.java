// Stand-in for NoHttp's com.yanzhenjie.nohttp.Headers (not served by a registry): the response
// headers, of which the callers read the status code.
package com.yanzhenjie.nohttp;

public class Headers {

    private final int responseCode;

    public Headers(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
