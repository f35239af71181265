package app.cast.internal;

/**
 * SchemaFactory implementation that declares no members of its own.
 */
public final class EmptySchemaFactory implements SchemaFactory {
}
