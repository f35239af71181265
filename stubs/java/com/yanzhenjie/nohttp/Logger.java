// Stand-in for NoHttp's com.yanzhenjie.nohttp.Logger (not served by a registry): the request
// queue's log, written only in debug mode.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {

    private static boolean debug = false;
    private static String tag = "NoHttp";

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setTag(String logTag) {
        tag = logTag;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
