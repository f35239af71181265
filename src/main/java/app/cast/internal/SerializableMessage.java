/*
 * An interface with no methods; implementing it requires nothing at all.
 */
package app.cast.internal;

public interface SerializableMessage {
}
