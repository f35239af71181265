/*
 * Every public method is a thin alias that picks a level and a tag and forwards to one of five
 * private methods, each of which wraps a single android.util.Log call. The only shared state is
 * the static debug flag. It starts true, so verbose, debug and info output is on until
 * setDebug(false) is called. The private verbose, debug and info methods test the flag on each
 * call, so a later setDebug(true) turns them back on.
 */
package app.util;

import android.util.Log;

/**
 * The app's logger over android.util.Log. Calls with two strings take (tag, message); the others
 * log under TAG. setDebug(false) silences everything below warnings.
 */
public class Logger2 {

    private static final String TAG = "DVR";
    private static boolean debug = true;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    private static void v(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }

    private static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    private static void i(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    /**
     * Warnings and errors skip the debug check, so they are written whatever setDebug was given.
     */
    private static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    private static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * From here down, debug, log, logTagged, logWithTag and print all go to Log.d, info goes to
     * Log.i, verbose and trace go to Log.v, and warn and error go to the two levels that always
     * log.
     */
    public static void debug(String msg) {
        d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String msg) {
        d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logTagged(String tag, String msg) {
        d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String msg) {
        d(TAG, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String msg) {
        i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void verbose(String msg) {
        v(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void trace(String msg) {
        v(TAG, msg);
    }

    public static void trace(String tag, String msg) {
        v(tag, msg);
    }

    public static void warn(String msg) {
        w(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String msg) {
        e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
