/*
 * A final, empty SchemaFactory; it adds nothing to the interface.
 */
package app.cast.internal;

public final class SchemaHolderCFactory implements SchemaFactory {
}
