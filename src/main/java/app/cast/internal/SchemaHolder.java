/*
 * Pairs a factory, created once at class initialisation, with a shared schema instance.
 */
package app.cast.internal;

public abstract class SchemaHolder {
    public static final SchemaFactory factory = new SchemaHolderFactory();

    public static Schema getSchema() {
        return SchemaHolderSchema.INSTANCE;
    }
}
