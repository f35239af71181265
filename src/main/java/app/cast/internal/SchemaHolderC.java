/*
 * Pairs a factory, created once at class initialisation, with the shared EmptySchema instance.
 */
package app.cast.internal;

public abstract class SchemaHolderC {
    public static final SchemaFactory factory = new SchemaHolderCFactory();

    public static Schema getSchema() {
        return EmptySchema.INSTANCE;
    }
}
