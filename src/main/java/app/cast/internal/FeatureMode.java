/*
 * verifier returns EmptySchema.INSTANCE on each call; nothing else is declared.
 */
package app.cast.internal;

public abstract class FeatureMode {

    public static Schema verifier() {
        return EmptySchema.INSTANCE;
    }
}
