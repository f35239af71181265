/*
 * Formats and writes Android log messages under one tag, with an optional bracketed prefix. Error,
 * warning and info messages are always written, while debug messages pass through isLoggingEnabled
 * first.
 */
package cast;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

import com.google.android.gms.common.internal.Preconditions;

public class CastLogger {

    public final String tag;
    public final String prefix;
    public final boolean tagValid;
    public boolean forceEnabled;

    public CastLogger(String logTag) {
        this(logTag, null);
    }

    public CastLogger(String logTag, String prefix) {
        Preconditions.checkNotEmpty(logTag,
                "The log tag cannot be null or empty.");

        this.tag = logTag;
        // Log.isLoggable is only asked about tags within Android's 23-character tag limit; a
        // longer tag turns debug output off unless forceEnabled is set.
        this.tagValid = logTag.length() <= 23;
        this.forceEnabled = false;
        // A null or empty prefix is stored as null; otherwise a prefix of "cast" becomes "[cast]
        // ".
        this.prefix = TextUtils.isEmpty(prefix) ? null
                : String.format("[%s] ", prefix);
    }

    public void debug(String format, Object... args) {
        if (!isLoggingEnabled()) return;

        Log.d(tag, formatMessage(format, args));
    }

    public void debugWithCause(Throwable cause, String format, Object... args) {
        if (!isLoggingEnabled()) return;

        Log.d(tag, formatMessage(format, args), cause);
    }

    public void error(String format, Object... args) {
        Log.e(tag, formatMessage(format, args));
    }

    public void errorWithCause(Throwable cause, String format, Object... args) {
        Log.e(tag, formatMessage(format, args), cause);
    }

    public void info(String format, Object... args) {
        Log.i(tag, formatMessage(format, args));
    }

    public void warn(String format, Object... args) {
        Log.w(tag, formatMessage(format, args));
    }

    public void warnWithCause(Throwable cause, String format, Object... args) {
        Log.w(tag, formatMessage(format, args), cause);
    }

    public final String formatMessage(String message, Object... params) {
        // Formatting runs only when arguments are given, so a message with a literal percent sign
        // and no arguments passes through untouched, and Locale.ROOT keeps number output the same
        // on every device. With prefix "[Media] ", formatMessage("id=%d", 7) returns "[Media]
        // id=7".
        if (params.length != 0) {
            message = String.format(Locale.ROOT, message, params);
        }
        if (!TextUtils.isEmpty(prefix)) {
            message = this.prefix + message;
        }
        return message;
    }

    public final boolean isLoggingEnabled() {
        // The checks run in this order, so user builds never write debug output, even with
        // forceEnabled set.
        if (Build.TYPE.equals("user")) {
            return false;
        }
        if (forceEnabled) {
            return true;
        }
        if (!tagValid) {
            return false;
        }
        if (!Log.isLoggable(tag, Log.DEBUG)) {
            return false;
        }
        return true;
    }
}
