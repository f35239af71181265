/*
 * Connects an IjkVideoView to on-screen controls. The player's prepared, completion and error
 * callbacks go to this view's listeners and to the VideoController. Clicks on the play and
 * full-screen buttons, a release of the seek bar and a touch on the view become calls on the video
 * view, the controller or the activity. Both listener fields start as null, and any event that
 * arrives before they are set is dropped.
 */
package com.dfsx.videoijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dfsx.videoijkplayer.media.IjkVideoView;
import com.svw.dvr.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import videoplayer.VideoController;

/**
 * The player view: an IjkVideoView under the control bar that videoplayer.VideoController shows
 * (a touch shows or hides it) with a play/pause button (pausing there also shows the pause image
 * over the video), a seek bar in percent of the duration and a full-screen button. Errors go to
 * the PlayerController.
 */
public class VideoPlayView extends RelativeLayout {

    /**
     * Receives every player error. The error is reported to the player as handled whether or not
     * this listener is set.
     */
    public interface PlayerController {
        void onError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Called once the video view reports that it is prepared. The player itself is not passed on.
     */
    public interface OnPreparedListener {
        void onPrepared();
    }

    private IjkVideoView videoView;
    private VideoController controller;
    private ImageView playButton;
    private ImageView pauseImage;
    private SeekBar seekBar;
    private PlayerController playerController;
    private OnPreparedListener preparedListener;

    public VideoPlayView(Context context) {
        super(context);
        // The layout must be inflated before any of the findViewById lookups that follow.
        LayoutInflater.from(context).inflate(R.layout.video_play_view, this);
        videoView = (IjkVideoView) findViewById(R.id.main_video);
        controller = new VideoController(context, this);
        playButton = (ImageView) findViewById(R.id.player_btn);
        pauseImage = (ImageView) findViewById(R.id.pause_image);
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // When a clip finishes, the controller puts the play button back to its idle
                // state.
                controller.resetPlayButton();
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (playerController != null) {
                    playerController.onError(mp, what, extra);
                }
                // Returning true marks the error as handled even when no playerController is set.
                // IjkVideoView passes this value back to the player.
                return true;
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button path shows the pause image. pause() on its own changes only the
                // button icon.
                if (isPlaying()) {
                    pause();
                    pauseImage.setVisibility(View.VISIBLE);
                } else {
                    start();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the finger lifts, not while dragging. Example:
                // duration 120000 ms at progress 25 gives 30000 ms. The long multiply keeps the
                // product from overflowing int. Before the video is prepared the duration is 0, so
                // the seek goes to 0.
                seekTo((int) ((long) getDuration() * seekBar.getProgress() / 100));
            }
        });
        findViewById(R.id.full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can request an orientation. With any other context the
                // button does nothing.
                if (getContext() instanceof Activity) {
                    // Any orientation other than landscape, including an undefined one, counts as
                    // portrait and switches to sensor landscape. From landscape the button returns
                    // to sensor portrait.
                    boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
                    ((Activity) getContext()).setRequestedOrientation(portrait
                            ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        });
    }

    /**
     * A touch that no control takes shows or hides the control bar; the touch still goes on to
     * this view's click listener or its parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the bar, so the moves and the up event of the same touch do not
        // toggle it again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setShowController(boolean show) {
        controller.setShowEnabled(show);
    }

    /**
     * true for a clip, false for a live stream, which cannot be sought.
     */
    public void setPlayBack(boolean playBack) {
        // A disabled seek bar takes no drags, so onStopTrackingTouch never fires and no seek is
        // made.
        seekBar.setEnabled(playBack);
    }

    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    /**
     * Opens the URL and plays it once prepared.
     */
    public void play(String url) {
        setVideoPath(url);
        // setVideoPath prepares asynchronously, so IjkVideoView queues this start and runs it once
        // the video is prepared.
        start();
    }

    public void start() {
        videoView.start();
        controller.showStopState();
    }

    public void pause() {
        videoView.pause();
        // The icon becomes the play image. The pause image over the video is left as it is.
        playButton.setImageResource(R.drawable.video_play_btn);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    public int getDuration() {
        // Returns 0 until the video is prepared.
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void stop() {
        // Stops playback but keeps the player. release() frees it.
        videoView.stopPlayback();
    }

    public void release() {
        videoView.release();
    }

    public void destroy() {
        // The player is released first, then the control bar is hidden.
        release();
        controller.hide();
    }

    /**
     * Orientation changed: the screen lays the view out again, so the control bar is hidden.
     */
    public void onOrientationChanged(Configuration newConfig) {
        controller.hide();
    }
}
