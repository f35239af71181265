/*
 * Schema with one shared instance kept in a static field.
 */
package app.cast.internal;

public final class NullSchema implements Schema {
    public static final Schema INSTANCE = new NullSchema();
}
