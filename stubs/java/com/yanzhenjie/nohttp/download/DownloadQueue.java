// Stand-in for NoHttp's com.yanzhenjie.nohttp.download.DownloadQueue (not served by a registry).
// The app never creates one or adds a download to it, so there is nothing to cancel or stop.
package com.yanzhenjie.nohttp.download;

public class DownloadQueue {

    public void cancelAll() {
    }

    public void stop() {
    }
}
