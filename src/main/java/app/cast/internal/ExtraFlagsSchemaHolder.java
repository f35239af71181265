/*
 * getSchema returns EmptySchema.INSTANCE on every call; the class keeps no state.
 */
package app.cast.internal;

public abstract class ExtraFlagsSchemaHolder {

    public static Schema getSchema() {
        return EmptySchema.INSTANCE;
    }
}
