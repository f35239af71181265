/*
 * A memberless interface; the schema holders hand out instances of it.
 */
package app.cast.internal;

public interface Schema {
}
