/*
 * A final Schema whose shared instance is created once into INSTANCE.
 */
package app.cast.internal;

public final class SchemaHolderV2Schema implements Schema {
    public static final Schema INSTANCE = new SchemaHolderV2Schema();
}
