// Stands in for the cast framework's CastMediaOptions (play-services-cast-framework is not served).
package com.google.android.gms.cast.framework.media;

public final class CastMediaOptions {
    /** Called for its side effect only; the stand-in has none. */
    public void o() {
    }
}
