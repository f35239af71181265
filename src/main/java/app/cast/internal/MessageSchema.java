/*
 * An interface with no methods; it places no demands on implementers.
 */
package app.cast.internal;

public interface MessageSchema {
}
