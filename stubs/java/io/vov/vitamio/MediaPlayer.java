// Stand-in for Vitamio's MediaPlayer (io.vov.vitamio, native renderer, not served): the renderer
// stand-in of ijkplayer (IjkMediaPlayer: prepared, duration, position, completion, errors) under
// Vitamio's names, with the listener interfaces and constants Playback2/3/4Activity use.
package io.vov.vitamio;

import android.content.Context;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayer extends IjkMediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public MediaPlayer(Context context) {
    }

    /** The stand-in always plays at normal speed (1.0, the only speed the app sets). */
    public void setPlaybackSpeed(float speed) {
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
