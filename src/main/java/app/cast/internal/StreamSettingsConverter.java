/*
 * A final ValueConverter implementation with no members of its own.
 */
package app.cast.internal;

public final class StreamSettingsConverter implements ValueConverter {
}
