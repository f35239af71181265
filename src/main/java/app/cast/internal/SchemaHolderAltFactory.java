/*
 * A final SchemaFactory implementation that declares no fields or methods.
 */
package app.cast.internal;

public final class SchemaHolderAltFactory implements SchemaFactory {
}
