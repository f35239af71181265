/*
 * Drives a video player's control bar over an IjkVideoView. show makes the bar visible, starts a
 * once-a-second progress refresh and schedules a five-second fade-out; hide or the fade-out stops
 * them. All timed work goes through one Handler keyed by the message codes below, so it shares the
 * visible and userSeeking flags with the public methods. The constructor must find the bar before
 * bindViews, which looks up the seek bar, time labels and buttons inside it and the overlays in
 * the root view.
 */
package videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dfsx.videoijkplayer.VSeekBar;
import com.dfsx.videoijkplayer.media.IjkVideoView;
import com.svw.dvr.R;

import media.MediaControls;

public class VideoController implements MediaControls {

    // Handler message codes
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int HIDE_PAUSE = 3;
    private static final int SEEK_VIDEO = 4;
    private static final int HIDE_SEEK_TEXT = 5;

    private Handler handler;
    private int savedVolume = -1;
    private float savedBrightness = -1;
    private Context context;
    private View rootView;
    private IjkVideoView videoView;
    private ImageView playButton;
    private ImageView fullscreenButton;
    private ImageView soundButton;
    private ImageView pauseImage;
    private TextView currentTime;
    private TextView totalTime;
    private TextView seekText;
    private RelativeLayout showLayout;
    private View mediaController;
    private SeekBar seekBar;
    /**
     * Minus one means no seek is pending; SEEK_VIDEO applies a value of zero or more and then puts
     * it back to minus one.
     */
    private long pendingSeekPosition = -1;

    private VSeekBar brightnessSeekBar;
    private VSeekBar soundSeekBar;
    private LinearLayout brightnessLayout;
    private LinearLayout soundLayout;

    private boolean visible;
    private boolean userSeeking;
    private boolean enabled;
    /**
     * Last duration read by updateProgress, in the milliseconds the video view reports.
     */
    private long duration;

    public VideoController(Context context, View rootView) {
        // The no-argument Handler binds to the looper of the constructing thread, so every message
        // below and the view calls it makes run on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case FADE_OUT:
                        visible = false;
                        mediaController.setVisibility(View.GONE);
                        break;

                    case SHOW_PROGRESS:
                        updateProgress();

                        // The refresh reschedules itself only while the bar is shown and the user
                        // is not dragging; after a fade-out, a tick already queued runs once more
                        // and then the chain ends.
                        if (!userSeeking && visible) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            sendMessageDelayed(msg, 1000);
                        }
                        break;

                    case HIDE_PAUSE:
                        pauseImage.setVisibility(View.GONE);
                        break;

                    case SEEK_VIDEO:
                        if (pendingSeekPosition >= 0) {
                            videoView.seekTo((int) pendingSeekPosition);
                            pendingSeekPosition = -1;
                        }
                        break;

                    case HIDE_SEEK_TEXT:
                        seekText.setVisibility(View.GONE);
                        brightnessLayout.setVisibility(View.GONE);
                        soundLayout.setVisibility(View.GONE);
                        break;
                }
            }
        };

        this.rootView = rootView;
        // The bar must be found before bindViews, which searches inside it for the seek bar,
        // labels and buttons.
        mediaController = rootView.findViewById(R.id.media_contoller);
        videoView = (IjkVideoView) rootView.findViewById(R.id.main_video);

        mediaController.setVisibility(View.GONE);
        visible = false;
        userSeeking = false;
        enabled = true;

        this.context = context;

        bindViews();
    }

    /**
     * Only schedules the fade-out, in place of any earlier one; it does not make the bar visible.
     */
    @Override
    public void show(int timeout) {
        // Hides the controls after the given timeout
        handler.removeMessages(FADE_OUT);
        handler.sendEmptyMessageDelayed(FADE_OUT, timeout);
    }

    /**
     * Hides the bar whatever the new value; with false, later show() calls return at once until
     * this is called again with true.
     */
    public void setShowEnabled(boolean enabled) {
        this.enabled = enabled;
        visible = false;
        handler.removeMessages(FADE_OUT);
        mediaController.setVisibility(View.GONE);
    }

    public void bindViews() {
        seekBar = (SeekBar) mediaController.findViewById(R.id.seekbar);
        totalTime = (TextView) mediaController.findViewById(R.id.all_time);
        currentTime = (TextView) mediaController.findViewById(R.id.time);
        fullscreenButton = (ImageView) mediaController.findViewById(R.id.full);
        soundButton = (ImageView) mediaController.findViewById(R.id.sound);
        playButton = (ImageView) mediaController.findViewById(R.id.player_btn);
        pauseImage = (ImageView) rootView.findViewById(R.id.pause_image);

        brightnessLayout = (LinearLayout) rootView.findViewById(R.id.brightness_layout);
        brightnessSeekBar = (VSeekBar) rootView.findViewById(R.id.brightness_seek);

        soundLayout = (LinearLayout) rootView.findViewById(R.id.sound_layout);
        soundSeekBar = (VSeekBar) rootView.findViewById(R.id.sound_seek);

        showLayout = (RelativeLayout) rootView.findViewById(R.id.show);

        seekText = (TextView) rootView.findViewById(R.id.seekTxt);
    }

    public void resetPlayButton() {
        playButton.setImageResource(R.drawable.video_play_btn);
        // Sets the bar to 100, the same percentage scale updateProgress uses, and shows the total
        // time as the current time.
        seekBar.setProgress(100);
        currentTime.setText(totalTime.getText());
    }

    private long updateProgress() {
        // While the user drags the seek bar, the labels and bar are left alone and zero is
        // returned in place of a position.
        if (userSeeking) {
            return 0;
        }

        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        this.duration = duration;

        // The total label is rewritten only when its formatted text differs.
        if (!formatTime(duration).equals(totalTime.getText().toString())) {
            totalTime.setText(formatTime(duration));
        }

        if (seekBar != null) {
            // With a duration of zero or less the main progress keeps its old value, but buffering
            // is still applied; position 30000 and duration 120000 give 25.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 100L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(percent);
        }

        String time = formatTime(videoView.getCurrentPosition());
        // A zero duration forces the label to 00:00 whatever position the player reports.
        if (duration == 0) {
            time = formatTime(0);
        }
        currentTime.setText(time);

        return position;
    }

    public void showStopState() {
        pauseImage.setVisibility(View.GONE);
        mediaController.setVisibility(View.GONE);

        playButton.setImageResource(R.drawable.video_stop_btn);
    }

    @Override
    public void setAnchorView(View anchor) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void show() {
        if (!enabled) {
            return;
        }

        visible = true;
        mediaController.setVisibility(View.VISIBLE);
        // Sends the first refresh at once; it then repeats every second while visible.
        handler.sendEmptyMessage(SHOW_PROGRESS);
        show(5000);
    }

    @Override
    public void hide() {
        // Calls while hidden do nothing; otherwise both the refresh chain and the pending fade-out
        // are cancelled.
        if (visible) {
            handler.removeMessages(SHOW_PROGRESS);
            visible = false;
            handler.removeMessages(FADE_OUT);
            mediaController.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        return visible;
    }

    private String formatTime(long msec) {
        // Milliseconds are truncated to whole seconds, and hours appear only when nonzero; 3725000
        // gives 01:02:05 and 65000 gives 01:05.
        int totalSeconds = (int) (msec / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {

    }
}
