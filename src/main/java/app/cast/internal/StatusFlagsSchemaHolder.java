/*
 * Only a static getSchema, which returns EmptySchema.INSTANCE each time it is called.
 */
package app.cast.internal;

public abstract class StatusFlagsSchemaHolder {

    public static Schema getSchema() {
        return EmptySchema.INSTANCE;
    }
}
