// Stands in for the cast framework's CastSession (play-services-cast-framework is not served): a
// session's state, its media client and the listeners added to it.
package framework;

import java.util.LinkedHashSet;
import java.util.Set;

import app.cast.media.MediaClient;
import castapi.Cast;

public class CastSession {
    public final Set<Cast.Listener> listeners = new LinkedHashSet<>();
    public boolean connected;
    public boolean mute;
    public MediaClient mediaClient;

    public void addListener(Cast.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Cast.Listener listener) {
        listeners.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isMute() {
        return mute;
    }

    public MediaClient getMediaClient() {
        return mediaClient;
    }
}
