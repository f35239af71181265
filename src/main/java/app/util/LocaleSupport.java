/*
 * Holds a single static hook with an empty body; calling it does nothing, and no call order
 * matters.
 */
package app.util;

/**
 * Called by LanguageUtils before it sets a locale list. The framework needs no preparation for it
 * from API 24 on, so there is nothing to do.
 */
public class LocaleSupport {

    public static void prepare() {
    }
}
