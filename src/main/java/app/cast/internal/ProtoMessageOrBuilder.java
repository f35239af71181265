/*
 * A memberless interface that ItemList and Result both implement.
 */
package app.cast.internal;

public interface ProtoMessageOrBuilder {
}
