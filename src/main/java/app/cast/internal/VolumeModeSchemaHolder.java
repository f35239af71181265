/*
 * getSchema, its only member, returns EmptySchema.INSTANCE on every call.
 */
package app.cast.internal;

public abstract class VolumeModeSchemaHolder {

    public static Schema getSchema() {
        return EmptySchema.INSTANCE;
    }
}
