// Stands in for the cast framework's UIController (play-services-cast-framework is not served): the
// hooks a session drives a view controller with, under both sets of names the island's controllers
// override; it keeps the connected session for getMediaClient.
package app.cast.ui;

import app.cast.media.MediaClient;
import framework.CastSession;

public abstract class UiController {
    private CastSession session;

    public MediaClient getMediaClient() {
        return session == null ? null : session.getMediaClient();
    }

    public void onStatusUpdated() {
    }

    public void onSessionConnected() {
    }

    public void onSessionConnected(CastSession session) {
        this.session = session;
    }

    public void onSessionAttached(CastSession session) {
        this.session = session;
    }

    public void onSessionEnded() {
        session = null;
    }

    public void onDetached() {
        session = null;
    }
}
