/*
 * Holds a single Schema in INSTANCE, built once when the class initializes.
 */
package app.cast.internal;

public final class SchemaHolderAltSchema implements Schema {
    public static final Schema INSTANCE = new SchemaHolderAltSchema();
}
