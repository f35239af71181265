/*
 * Validates a cast namespace in three ordered checks: it must not be empty, it must be at most 128
 * characters, and it must match the urn:x-cast: pattern; each failure throws
 * IllegalArgumentException.
 */
package cast;

import android.text.TextUtils;

import java.util.regex.Pattern;

public final class CastUtils {
    /** A namespace: the prefix "urn:x-cast:" and a non-empty suffix. */
    public static final Pattern pattern = Pattern.compile("urn:x-cast:.+");

    private CastUtils() {
    }

    public static void checkNamespace(String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("Namespace cannot be null or empty");
        }
        // Length is checked before the pattern, so a 129-character namespace gets the length error
        // even when its prefix is right.
        if (namespace.length() > 128) {
            throw new IllegalArgumentException("Invalid namespace length");
        }
        if (!pattern.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Namespace must begin with the prefix \"urn:x-cast:\" and have a suffix");
        }
    }
}
