/*
 * An empty final class; AtomicHelper's constructor takes one and ignores it.
 */
package app.cast.internal;

public final class HelperMarker {
}
