/*
 * Pairs a factory, created once at class initialisation, with a shared schema instance.
 */
package app.cast.internal;

public abstract class SchemaHolderV2 {
    public static final SchemaFactory factory = new SchemaHolderV2Factory();

    public static Schema getSchema() {
        return SchemaHolderV2Schema.INSTANCE;
    }
}
