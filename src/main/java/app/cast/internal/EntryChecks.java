package app.cast.internal;

/**
 * Rejects a null key or value with a NullPointerException that names the pair. The key is checked
 * first, so when both are null the message reports a null key as "null=null".
 */
public abstract class EntryChecks {
    public static void checkKeyValue(Object key, Object value) {
        if (key == null) {
            throw new NullPointerException("null key in entry: null=".concat(String.valueOf(value)));
        } else if (value == null) {
            throw new NullPointerException("null value in entry: " + key.toString() + "=null");
        }
    }
}
