/*
 * An abstract static holder; verifier returns EmptySchema.INSTANCE on each call.
 */
package app.cast.internal;

public abstract class TrackIndexType {

    public static Schema verifier() {
        return EmptySchema.INSTANCE;
    }
}
