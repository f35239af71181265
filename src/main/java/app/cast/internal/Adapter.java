/*
 * An interface with no methods; implementing it adds no behaviour.
 */
package app.cast.internal;

public interface Adapter {
}
