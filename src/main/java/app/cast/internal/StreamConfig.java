/*
 * An empty final class; it declares no state and no behaviour.
 */
package app.cast.internal;

public final class StreamConfig {
}
