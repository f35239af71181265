/*
 * Holds one IjkMediaPlayer at a time. setVideoPath replaces the player and prepares the new one
 * asynchronously. Until the prepared callback sets `prepared`, start and seekTo are only recorded
 * in startWhenPrepared and seekWhenPrepared, and the callback replays them. Queries answer 0 or
 * false meanwhile. stopPlayback clears the prepared state, and release also drops the player.
 */
package com.dfsx.videoijkplayer.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video surface of VideoPlayView: opens a path in an ijkplayer and keeps what is asked before
 * the player is prepared (a start, a seek) until it is.
 */
public class IjkVideoView extends FrameLayout {
    /**
     * Null before the first setVideoPath and again after release.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * Guards every call that needs a prepared player. It is true only from the prepared callback
     * until the next stopPlayback or release.
     */
    private boolean prepared;
    private boolean startWhenPrepared;
    /**
     * 0 means no seek is pending. Only the latest request made before preparation is kept.
     */
    private int seekWhenPrepared;
    private int bufferPercentage;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        // Releasing first stops and frees the previous player and clears the pending seek and
        // buffer level before the new player is created.
        release();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                // The seek is applied before the listener is notified and before starting, so
                // playback begins at the requested position.
                if (seekWhenPrepared != 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                seekWhenPrepared = 0;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    // prepared is already true here, so start() plays at once and clears the
                    // pending flag.
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // A finished clip clears any pending start.
                startWhenPrepared = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                startWhenPrepared = false;
                // When no error listener is set, the player receives false, meaning the error was
                // not handled.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        mediaPlayer.setDataSource(path);
        // Returns at once. The prepared listener above fires later.
        mediaPlayer.prepareAsync();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            startWhenPrepared = false;
        } else {
            // Before any setVideoPath, mediaPlayer is null, so the request is dropped instead of
            // queued.
            startWhenPrepared = mediaPlayer != null;
        }
    }

    public void pause() {
        if (prepared) {
            mediaPlayer.pause();
        }
        // A pending start is cleared even when the video is not yet prepared, so a start followed
        // by a pause before preparation stays paused.
        startWhenPrepared = false;
    }

    public void seekTo(int msec) {
        if (prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // The player's long millisecond value is narrowed to int.
        return prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? (int) mediaPlayer.getDuration() : 0;
    }

    public int getBufferPercentage() {
        // Holds the last buffering percentage reported by the player. release() resets it to 0.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    /** Stops playback; a new path (setVideoPath) plays again. */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        prepared = false;
        startWhenPrepared = false;
    }

    public void release() {
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // With the player set to null, start() no longer queues and getBufferPercentage returns 0.
        mediaPlayer = null;
        seekWhenPrepared = 0;
        bufferPercentage = 0;
    }
}
