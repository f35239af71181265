/*
 * Another memberless final SchemaFactory, with nothing declared in its body.
 */
package app.cast.internal;

public final class SchemaHolderV2Factory implements SchemaFactory {
}
