// Stand-in for Vitamio's VideoView (io.vov.vitamio.widget, not served): a view that draws nothing
// and plays through the MediaPlayer stand-in, with the members Playback2/3/4Activity call. A seek
// asked before the player is prepared is applied once it is. The stand-in never buffers, so it
// reports no info (buffering start/end) events.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
    private MediaPlayer player;
    private boolean prepared;
    private long seekWhenPrepared;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnSeekCompleteListener onSeekComplete;
    private MediaPlayer.OnBufferingUpdateListener onBuffering;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        stopPlayback();
        final MediaPlayer mp = new MediaPlayer(getContext());
        player = mp;
        mp.setOnPreparedListener(m -> {
            prepared = true;
            if (seekWhenPrepared != 0) mp.seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
            if (onPrepared != null) onPrepared.onPrepared(mp);
        });
        mp.setOnErrorListener((m, what, extra) -> onError != null && onError.onError(mp, what, extra));
        mp.setOnSeekCompleteListener(m -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(mp);
        });
        mp.setOnBufferingUpdateListener((m, percent) -> {
            if (onBuffering != null) onBuffering.onBufferingUpdate(mp, percent);
        });
        mp.setDataSource(path);
        mp.prepareAsync();
    }

    /**
     * The size is ignored here, while Vitamio's VideoView hands it to its player as the buffer
     * size.
     */
    public void setBufferSize(int size) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    }

    public void start() {
        // A start asked before preparation is dropped here, while Vitamio's view remembers it and
        // starts playing once the player is prepared.
        if (prepared) player.start();
    }

    /** Resumes playback paused by pause(). */
    public void resume() {
        start();
    }

    public void pause() {
        if (prepared) player.pause();
    }

    public void stopPlayback() {
        if (player != null) player.release();
        player = null;
        prepared = false;
    }

    public void seekTo(long msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isBuffering() {
        return false;
    }
}
