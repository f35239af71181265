/*
 * Pairs a factory, created once at class initialisation, with a shared schema instance.
 */
package app.cast.internal;

public abstract class SchemaHolderAlt {
    public static final SchemaFactory factory = new SchemaHolderAltFactory();

    public static Schema getSchema() {
        return SchemaHolderAltSchema.INSTANCE;
    }
}
