/*
 * The one ExtensionSchema subclass here; it is final and adds no members.
 */
package app.cast.internal;

public final class LiteExtensionSchema extends ExtensionSchema {
}
