/*
 * Holds two extension schemas. The lite one is always built, while the full one is loaded by
 * reflection at class initialisation and may be absent.
 */
package app.cast.internal;

public abstract class ProtobufRuntime {
    public static final ExtensionSchema FULL;
    public static final ExtensionSchema LITE = new LiteExtensionSchema();

    static {
        ExtensionSchema schema;
        try {
            schema = (ExtensionSchema) Class.forName("com.google.protobuf.ExtensionSchemaFull").getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
        } catch (Exception e) {
            schema = null;
        }
        FULL = schema;
    }

    public static ExtensionSchema requireFull() {
        ExtensionSchema schema = FULL;
        if (schema != null) {
            return schema;
        }
        throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
    }

    public static ExtensionSchema getLite() {
        return LITE;
    }
}
