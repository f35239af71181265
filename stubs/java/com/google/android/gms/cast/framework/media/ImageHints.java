// Stands in for the cast framework's ImageHints (play-services-cast-framework is not served); kept,
// never read.
package com.google.android.gms.cast.framework.media;

public final class ImageHints {
}
