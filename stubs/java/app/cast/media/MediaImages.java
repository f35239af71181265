// Stands in for the cast framework's media image helper (play-services-cast-framework is not served).
package app.cast.media;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;

public final class MediaImages {
    private MediaImages() {
    }

    /** The item's image at index, or null when it has fewer. */
    public static Uri imageUri(MediaInfo info, int index) {
        return index < info.images.size() ? info.images.get(index) : null;
    }
}
