// Stand-in for NoHttp's com.yanzhenjie.nohttp.cache.DiskCacheStore (not served by a registry). It
// only names the cache folder: every cache mode the app sets goes to the network, so nothing is
// cached.
package com.yanzhenjie.nohttp.cache;

public class DiskCacheStore {

    private final String directory;

    public DiskCacheStore(String directory) {
        this.directory = directory;
    }
}
