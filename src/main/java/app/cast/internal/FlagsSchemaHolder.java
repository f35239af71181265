/*
 * A static-only holder whose getSchema returns EmptySchema.INSTANCE on each call.
 */
package app.cast.internal;

public abstract class FlagsSchemaHolder {

    public static Schema getSchema() {
        return EmptySchema.INSTANCE;
    }
}
