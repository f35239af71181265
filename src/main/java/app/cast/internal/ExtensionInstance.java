/*
 * Keeps one shared Instance in INSTANCE, created when the class loads.
 */
package app.cast.internal;

public final class ExtensionInstance implements Instance {
    public static final Instance INSTANCE = new ExtensionInstance();
}
