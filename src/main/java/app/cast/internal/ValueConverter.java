/*
 * An interface with no methods; StreamSettingsConverter implements it.
 */
package app.cast.internal;

public interface ValueConverter {
}
