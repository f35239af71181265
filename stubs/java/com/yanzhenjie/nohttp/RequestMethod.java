// Stand-in for NoHttp's com.yanzhenjie.nohttp.RequestMethod (not served by a registry).
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    /**
     * Only GET is declared here, while NoHttp's RequestMethod also has POST and the other HTTP
     * methods.
     */
    GET
}
