// Stand-in for NoHttp's com.yanzhenjie.nohttp.rest.CacheMode (not served by a registry). Both modes
// the app sets go to the network and leave no cache.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    ONLY_REQUEST_NETWORK,
    NONE_CACHE_REQUEST_NETWORK
}
