/*
 * An interface that declares nothing; implementing it requires no methods.
 */
package app.cast.internal;

public interface Marker {
}
