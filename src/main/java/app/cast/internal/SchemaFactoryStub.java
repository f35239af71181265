/*
 * SchemaFactory implementation that declares no members of its own.
 */
package app.cast.internal;

public final class SchemaFactoryStub implements SchemaFactory {
}
