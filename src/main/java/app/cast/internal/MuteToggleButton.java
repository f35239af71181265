/*
 * Drives a mute toggle image. It stays disabled until a connected session exists, then shows the
 * session's mute state through its selected flag and content description. A listener is registered
 * on the attached session, and on detach it is removed from whichever session is current.
 */
package app.cast.internal;

import android.content.Context;
import android.widget.ImageView;

import app.cast.media.MediaClient;
import app.cast.ui.UiController;
import castapi.Cast;
import framework.CastSession;
import framework.CastStrings;
import framework.CastContext;

public final class MuteToggleButton extends UiController {
    public final ImageView imageView;
    public final Context context;
    public final String muteDescription;
    public final String unmuteDescription;
    public Cast.Listener listener;

    public MuteToggleButton(ImageView imageView, Context context) {
        this.imageView = imageView;
        this.context = context.getApplicationContext();
        this.muteDescription = this.context.getString(CastStrings.cast_mute);
        this.unmuteDescription = this.context.getString(CastStrings.cast_unmute);
        // The button starts disabled; only updateState, run after a session connects or attaches,
        // can enable it.
        imageView.setEnabled(false);
        this.listener = null;
    }

    @Override
    public final void onSessionConnected() {
        this.updateState();
    }

    @Override
    public final void onSessionEnded() {
        this.imageView.setEnabled(false);
    }

    @Override
    public final void onSessionAttached(CastSession session) {
        if (this.listener == null) {
            // The listener is created once and reused, so reattaching registers the same listener
            // object rather than a new one each time.
            this.listener = new MuteStateListener(this);
        }
        session.addListener(this.listener);
        super.onSessionAttached(session);
        this.updateState();
    }

    @Override
    public final void onDetached() {
        this.imageView.setEnabled(false);
        CastSession session = CastContext.forContext(this.context).getSessionManager().getCurrentSession();
        if (this.listener != null && session != null) {
            session.removeListener(this.listener);
        }
        super.onDetached();
    }

    public final void updateState() {
        CastSession session = CastContext.forContext(this.context).getSessionManager().getCurrentSession();
        if (session == null || !session.isConnected()) {
            this.imageView.setEnabled(false);
            return;
        }
        MediaClient mediaClient = getMediaClient();
        // A connected session without a media session still leaves the button disabled, but the
        // mute state below is applied anyway.
        if (mediaClient == null || !mediaClient.hasMediaSession()) {
            this.imageView.setEnabled(false);
        } else {
            this.imageView.setEnabled(true);
        }
        boolean isMute = session.isMute();
        this.imageView.setSelected(isMute);
        // A muted session gets the unmute string, and an unmuted one gets the mute string.
        this.imageView.setContentDescription(isMute ? this.unmuteDescription : this.muteDescription);
    }
}
