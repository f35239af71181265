/*
 * Lists the calls made on a control bar. show(int) takes a timeout, and setMediaPlayer links the
 * bar to the platform MediaPlayerControl it drives.
 */
package media;

import android.view.View;
import android.widget.MediaController;

/**
 * A player's control bar, as videoplayer.VideoController implements it.
 */
public interface MediaControls {
    void show(int timeout);

    void show();

    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);
}
