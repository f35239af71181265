/*
 * Only onVolumeChanged is overridden, and it calls the button's updateState; the other
 * Cast.Listener callbacks keep their base behaviour.
 */
package app.cast.internal;

import castapi.Cast;

/** Brings its MuteToggleButton up to date when the session's volume or mute changes. */
public final class MuteStateListener extends Cast.Listener {
    public final MuteToggleButton button;

    public MuteStateListener(MuteToggleButton button) {
        this.button = button;
    }

    @Override
    public void onVolumeChanged() {
        button.updateState();
    }
}
