/*
 * An interface without methods, implemented by the four SchemaHolder factories.
 */
package app.cast.internal;

public interface SchemaFactory {
}
