/*
 * An abstract base with no members; LiteExtensionSchema is its subclass.
 */
package app.cast.internal;

public abstract class ExtensionSchema {
}
