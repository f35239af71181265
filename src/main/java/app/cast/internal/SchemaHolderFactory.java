/*
 * Implements SchemaFactory with an empty body and keeps no state.
 */
package app.cast.internal;

public final class SchemaHolderFactory implements SchemaFactory {
}
