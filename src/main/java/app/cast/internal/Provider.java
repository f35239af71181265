/*
 * Single-method interface whose get returns an Object.
 */
package app.cast.internal;

public interface Provider {
   Object get();
}
