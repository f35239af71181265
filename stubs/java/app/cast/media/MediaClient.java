// Stands in for the cast framework's RemoteMediaClient (play-services-cast-framework is not
// served): the media item of the session, if one is loaded.
package app.cast.media;

import com.google.android.gms.cast.MediaInfo;

public class MediaClient {
    public MediaInfo mediaInfo;

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
