/*
 * Its INSTANCE field holds the one object this class creates itself.
 */
package app.cast.internal;

public final class SchemaHolderSchema implements Schema {
    public static final Schema INSTANCE = new SchemaHolderSchema();
}
