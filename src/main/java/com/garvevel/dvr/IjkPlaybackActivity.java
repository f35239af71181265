/*
 * Plays one video in a full-screen-capable player, either from a remote device over HTTP or from
 * local storage, with its own seek bar, play/pause buttons and layouts for portrait and landscape.
 * onCreate reads the intent extras into fields. Each onResume calls setupViews, which builds a
 * fresh VideoPlayView, and its prepared listener starts playback and begins progressRunnable. That
 * runnable polls the player on the main Handler every 100 ms until the video ends or is paused.
 * The seek bar listener, the poller and the buttons all share playPosition, seekPosition,
 * seekingForward, playing and isEnd. Remote videos can be locked on the device, and the new paths
 * are handed back to the caller on exit; local videos offer editing, sharing and gallery sync
 * instead.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.CCKit;
import com.dfsx.videoijkplayer.VideoPlayView;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import app.device.media.ParseResult;
import app.util.CommandSender;
import app.util.HttpClient;
import app.util.Logger2;
import app.util.MediaSaver;
import app.util.ResponseParser;
import app.util.ShareUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import storage.StoragePaths;
import dialog.ConfirmDialog;

/**
 * Serves as the click listener for every button and for the video area, and as the player's
 * controller, so player errors arrive in onError.
 */
public class IjkPlaybackActivity extends BaseActivity implements View.OnClickListener, VideoPlayView.PlayerController {

    public ImageButton backButton;
    public ImageButton centerButton;
    /**
     * Last position in milliseconds that the poller read from the player. setupViews seeks each
     * newly built player to it, so a resume continues from here.
     */
    public int playPosition = 0;
    public ProgressBar progressBar;
    public SeekBar seekBar;
    public ImageButton playPauseButton;
    /**
     * The play state the UI shows, kept separately from the player. It starts true so that
     * onPrepared starts playback without a click. The pause button sets it false, and so does the
     * poller when playback ends.
     */
    public boolean playing = true;
    /**
     * Set by the poller at end of playback. The next play press then seeks to seekPosition, which
     * the poller has just reset to 0, so playback restarts from the beginning.
     */
    public boolean isEnd = false;
    /**
     * Remote only. Comes from the "lock" extra and later from the lock reply; while it is true the
     * lock button is hidden.
     */
    public boolean locked;
    /**
     * Whether the title and button bars are shown in landscape; each tap on the video area flips
     * it.
     */
    public boolean barsVisible = true;
    public ImageButton cropButton;
    public ImageButton syncButton;
    public TextView shareButton;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public TextView resolutionView;
    public TextView sizeView;
    public TextView eventTimeView;
    public TextView galleryView;

    public RelativeLayout titleBar;
    public LinearLayout buttonBar;
    public VideoPlayView videoPlayer;
    /**
     * True while the spinner shows. The poller clears it and hides the spinner once the player
     * reports a nonzero position.
     */
    public boolean loading = false;
    /**
     * Target of the last user seek in milliseconds. The poller keeps the seek bar still until the
     * player catches up to it, and from then on keeps it equal to playPosition.
     */
    public int seekPosition;
    public String resolutionText = "";
    public String videoWidthText = "";
    public String videoHeightText = "";
    public String sizeText = "";
    public String log = "";
    /**
     * Device-side path that is sent with the lock command and returned to the caller, while path
     * is what the player opens.
     */
    public String remotePath;
    /**
     * True when the "mode" extra is 0; the video is then played from the device and the lock
     * button replaces crop, sync and share.
     */
    public boolean remote = false;
    public String path;
    public String eventTimeText = "";
    /**
     * Set by onUserLeaveHint. The next play press clears it and seeks to playPosition before
     * starting.
     */
    public boolean homePressed = false;
    /**
     * Cleared in onPause. While it is true, the poller stops quietly when it finds the player idle
     * at position 0.
     */
    public boolean active = true;
    /**
     * Direction of the last user seek relative to playPosition; it chooses which catch-up test the
     * poller applies.
     */
    public boolean seekingForward = true;
    /**
     * Copy of the lock result. When it is true, leaving through the back button or the Back key
     * returns RESULT_OK with the new paths.
     */
    public boolean lockAdded = false;
    public boolean initialized = false;
    /**
     * The caller's list index from the "pos" extra, echoed back with the lock result so the caller
     * can update that entry.
     */
    public int listPosition = 0;
    public FrameLayout videoLayout;
    public RelativeLayout playLayout;
    /**
     * Created with the activity on the main thread, so the poller it runs may update views
     * directly.
     */
    public Handler handler = new Handler();
    public int localIndex;
    public int localSize;
    /**
     * Local mode: absolute paths of the regular files in the local video directory, filled in
     * onCreate; localIndex is path's place in this list and localSize its length.
     */
    public List localFiles = new ArrayList(1);
    /**
     * Latest dialog shown, kept so that onConfigurationChanged can dismiss it.
     */
    public ConfirmDialog dialog = null;
    /**
     * Last configuration passed to onConfigurationChanged; isPortrait reads it in preference to
     * the resources.
     */
    public Configuration newConfig = null;
    public boolean touchLocked = false;
    public ImageButton invisibleButton;
    public ImageButton lockButton;
    /**
     * Runs once the player has the video ready. It fills in the total time, starts playback unless
     * the user paused earlier, and begins polling.
     */
    public VideoPlayView.OnPreparedListener preparedListener = new VideoPlayView.OnPreparedListener(){

        @Override
        public void onPrepared() {
            IjkPlaybackActivity.this.totalTimeView.setText(IjkPlaybackActivity.this.formatTime(IjkPlaybackActivity.this.videoPlayer.getDuration()));
            // playing is still true unless the user paused before preparation finished, in which
            // case the video stays paused on its first frame.
            if (IjkPlaybackActivity.this.playing) {
                IjkPlaybackActivity.this.videoPlayer.start();
                IjkPlaybackActivity.this.playing = true;
                IjkPlaybackActivity.this.isEnd = false;
                if (!IjkPlaybackActivity.this.isPortrait()) {
                    IjkPlaybackActivity.this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                } else {
                    IjkPlaybackActivity.this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                }
            }
            // The maximum equals the duration in milliseconds, so seek bar progress, playPosition
            // and seekTo all use the same unit.
            IjkPlaybackActivity.this.seekBar.setMax(IjkPlaybackActivity.this.videoPlayer.getDuration());
            // The first poll comes 300 ms after preparation; each poll then schedules the next one
            // itself.
            IjkPlaybackActivity.this.scheduleProgressUpdate();
        }

    };
    // Polls the player every 100 ms to keep the seek bar and time label in sync and to detect the end of playback.
    public Runnable progressRunnable = new Runnable(){

        @Override
        public void run() {
            // Once onDestroy has set the player to null, this just reschedules without reading
            // anything.
            if (IjkPlaybackActivity.this.videoPlayer != null) {
                IjkPlaybackActivity.this.playPosition = IjkPlaybackActivity.this.videoPlayer.getCurrentPosition();
                int duration = IjkPlaybackActivity.this.videoPlayer.getDuration();
                Logger2.d("mPosition " + IjkPlaybackActivity.this.seekPosition + " mCurrentPosition " + IjkPlaybackActivity.this.playPosition + " mIsPosition " + IjkPlaybackActivity.this.seekingForward + " mDuration " + duration);
                // After a forward seek, the bar stays on the target until the player has really
                // reached it. Example: seek to 40000 while the player still reports 12000; the bar
                // holds at 40000 and polling retries in 100 ms.
                if (IjkPlaybackActivity.this.seekingForward) {
                    if (IjkPlaybackActivity.this.seekPosition > IjkPlaybackActivity.this.playPosition) {
                        Logger2.d("" + (IjkPlaybackActivity.this.seekPosition > IjkPlaybackActivity.this.playPosition));
                        IjkPlaybackActivity.this.handler.postDelayed(IjkPlaybackActivity.this.progressRunnable, 100L);
                        return;
                    }
                } else {
                    // After a backward seek the player may still report a later position. The bar
                    // waits until it falls within 1200 ms of the target. Example: target 10000, so
                    // 11500 waits and 11100 passes; after that, later seeks count as forward.
                    if (IjkPlaybackActivity.this.seekPosition + 1200 < IjkPlaybackActivity.this.playPosition) {
                        IjkPlaybackActivity.this.handler.postDelayed(IjkPlaybackActivity.this.progressRunnable, 100L);
                        Logger2.d("" + (IjkPlaybackActivity.this.seekPosition + 1200 < IjkPlaybackActivity.this.playPosition));
                        return;
                    }
                    IjkPlaybackActivity.this.seekingForward = true;
                }
                // The player has caught up, so the target follows the real position and the next
                // poll passes the forward test straight away.
                IjkPlaybackActivity.this.seekPosition = IjkPlaybackActivity.this.playPosition;
                IjkPlaybackActivity.this.seekBar.setProgress(IjkPlaybackActivity.this.playPosition);
                IjkPlaybackActivity.this.currentTimeView.setText(IjkPlaybackActivity.this.formatTime(IjkPlaybackActivity.this.playPosition));
                // A nonzero position shows that frames are coming, so the spinner from setupViews
                // or from the lock request is hidden.
                if (IjkPlaybackActivity.this.playPosition != 0 && IjkPlaybackActivity.this.loading) {
                    IjkPlaybackActivity.this.progressBar.setVisibility(View.GONE);
                    IjkPlaybackActivity.this.loading = false;
                }
                // The player is idle at the start while the activity is in front, for example not
                // yet started or paused before the first frame, so polling stops without
                // rescheduling.
                if (!IjkPlaybackActivity.this.videoPlayer.isPlaying() && IjkPlaybackActivity.this.playPosition == 0 && IjkPlaybackActivity.this.active) {
                    return;
                }
                // Positions within 500 ms of the duration count as the end. Example: duration
                // 60000 and position 59600 give 60100 ≥ 60000, so the bar and label go back to
                // 00:00.
                if (IjkPlaybackActivity.this.playPosition == duration || IjkPlaybackActivity.this.playPosition + 500 >= duration) {
                    IjkPlaybackActivity.this.playPosition = 0;
                    IjkPlaybackActivity.this.seekPosition = 0;
                    IjkPlaybackActivity.this.seekBar.setProgress(IjkPlaybackActivity.this.playPosition);
                    IjkPlaybackActivity.this.currentTimeView.setText(IjkPlaybackActivity.this.formatTime(IjkPlaybackActivity.this.playPosition));
                }
                // Only reached with playPosition at 0 after the end reset above, or while the
                // activity is inactive. It shows the play icons, marks the end and parks the
                // player at 0.
                if (!IjkPlaybackActivity.this.videoPlayer.isPlaying() && IjkPlaybackActivity.this.playPosition == 0) {
                    if (!IjkPlaybackActivity.this.isPortrait()) {
                        IjkPlaybackActivity.this.centerButton.setVisibility(View.VISIBLE);
                        IjkPlaybackActivity.this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
                    } else {
                        IjkPlaybackActivity.this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
                    }
                    IjkPlaybackActivity.this.playing = false;
                    IjkPlaybackActivity.this.isEnd = true;
                    Logger2.d("4 mCurrentPosition " + IjkPlaybackActivity.this.playPosition);
                    if (IjkPlaybackActivity.this.videoPlayer.isPlaying()) {
                        IjkPlaybackActivity.this.videoPlayer.pause();
                    }
                    IjkPlaybackActivity.this.videoPlayer.seekTo(IjkPlaybackActivity.this.playPosition);
                    // Returns without rescheduling, so polling stays stopped until a play press
                    // calls scheduleProgressUpdate.
                    return;
                }
                Logger2.d("3 mCurrentPosition " + IjkPlaybackActivity.this.playPosition);
            }
            // Reschedules the next poll in 100 ms; pausing and onDestroy cancel it with
            // removeCallbacks.
            IjkPlaybackActivity.this.handler.postDelayed(IjkPlaybackActivity.this.progressRunnable, 100L);
        }

    };

    /**
     * Formats milliseconds as minutes:seconds, where the minutes wrap at 60. Example: 3725000 ms
     * is 3725 s, which is 62 min 5 s and gives "02:05".
     */
    private String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60 % 60, seconds % 60);
    }

    /**
     * Any player error ends in the load-error dialog, and closing it closes the activity.
     */
    @Override
    public void onError(IMediaPlayer player, int what, int extra) {
        this.showLoadError();
    }

    // Asks the device for the resolution of the remote video and shows it as "width x height".
    public final void requestResolution() {
        // Called on the background thread that onResume starts, never on the UI thread. The
        // command query is appended to the video's own URL.
        String response = HttpClient.get(this.path + "?custom=1&cmd=4005");
        // With a null response nothing changes, and the resolution label keeps its previous text.
        if (response != null) {
            Logger2.i("getRemoteVideoHeightAndWidth()==" + response);
            if (response.contains("<Status>0</Status>")) {
                // value runs from the start of "<String>" up to "</String>", tag included. The
                // parsing below only looks for ':' and ',' inside it.
                String value = response.substring(response.indexOf("<String>"), response.indexOf("</String>"));
                int colon = value.indexOf(":");
                int comma = value.indexOf(",");
                // Width is the text between the first ':' and the first ','. For a value like
                // "<String>w:1920,h:1080,", width becomes "1920".
                if (comma > colon) {
                    this.videoWidthText = value.substring(colon + 1, comma);
                }
                // The height is taken from the rest after that first comma, between its own first
                // ':' and ','. In the example the rest is "h:1080," and the height is "1080". If
                // no ',' follows the height, it stays "".
                if (comma > 1) {
                    int start = comma + 1;
                    if (start < value.length()) {
                        String rest = value.substring(start);
                        int restColon = rest.indexOf(":");
                        int restComma = rest.indexOf(",");
                        if (restComma > restColon) {
                            this.videoHeightText = rest.substring(restColon + 1, restComma);
                        }
                    }
                }
                // The label is set on the UI thread because this method runs on a worker thread.
                this.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        IjkPlaybackActivity.this.resolutionView.setText(IjkPlaybackActivity.this.videoWidthText + "x" + IjkPlaybackActivity.this.videoHeightText);
                    }
                });
                return;
            }
            // Any status other than 0 hides the label instead of showing partial values.
            this.runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    IjkPlaybackActivity.this.resolutionView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Builds the whole screen and opens path in a new player; onResume calls it each time. The
     * steps at the end start the load, which finishes in preparedListener or onError.
     */
    public final void setupViews() {
        this.setContentView(R.layout.activity_playback_ijk);
        this.backButton = (ImageButton)this.findViewById(R.id.bar_left_imgBtn);
        this.galleryView = (TextView)this.findViewById(R.id.bar_gallery);
        this.videoLayout = (FrameLayout)this.findViewById(R.id.video_layout);
        this.videoLayout.setOnClickListener(this);
        // The player is created in code and not taken from the layout; it goes in at index 0 so
        // the FrameLayout draws every other child of video_layout on top of it.
        this.videoPlayer = new VideoPlayView(this);
        this.videoPlayer.setPlayBack(true);
        this.videoLayout.addView(this.videoPlayer, 0);
        this.seekBar = (SeekBar)this.findViewById(R.id.sbVideo);
        this.playPauseButton = (ImageButton)this.findViewById(R.id.btn_playpause);
        this.currentTimeView = (TextView)this.findViewById(R.id.txt_current);
        this.totalTimeView = (TextView)this.findViewById(R.id.txt_total);
        this.titleBar = (RelativeLayout)this.findViewById(R.id.title_bar);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
        this.centerButton = (ImageButton)this.findViewById(R.id.btnCenter);
        this.eventTimeView = (TextView)this.findViewById(R.id.txtEventTime);
        this.eventTimeView.setText(this.eventTimeText);
        this.resolutionView = (TextView)this.findViewById(R.id.txtResolution);
        this.sizeView = (TextView)this.findViewById(R.id.txtSize);
        this.lockButton = (ImageButton)this.findViewById(R.id.btn_lock);
        this.lockButton.setOnClickListener(this);
        this.syncButton = (ImageButton)this.findViewById(R.id.btn_sync);
        this.syncButton.setOnClickListener(this);
        this.cropButton = (ImageButton)this.findViewById(R.id.btn_crop_video);
        this.cropButton.setOnClickListener(this);
        this.invisibleButton = (ImageButton)this.findViewById(R.id.btn_invisible);
        this.shareButton = (TextView)this.findViewById(R.id.btn_share);
        this.shareButton.setOnClickListener(this);
        this.buttonBar = (LinearLayout)this.findViewById(R.id.layoutButtonBar);
        this.playLayout = (RelativeLayout)this.findViewById(R.id.rly_play);
        // Local videos receive resolution and size from the extras, while remote ones get the
        // resolution later from requestResolution.
        if (!this.remote) {
            if (this.resolutionText != null) {
                this.resolutionView.setText(this.resolutionText);
            }
            if (this.sizeText != null) {
                this.sizeView.setText(this.sizeText);
            }
            this.galleryView.setText(this.getText(R.string.video));
            this.cropButton.setVisibility(View.VISIBLE);
            this.syncButton.setVisibility(View.VISIBLE);
            this.shareButton.setVisibility(View.VISIBLE);
            this.lockButton.setVisibility(View.GONE);
        } else {
            this.galleryView.setText(this.getText(R.string.video_playback));
            if (this.sizeText != null) {
                this.sizeView.setText(this.sizeText);
            }
            this.cropButton.setVisibility(View.GONE);
            this.syncButton.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.GONE);
            // A remote file that is already locked has no lock button.
            this.lockButton.setVisibility(this.locked ? View.GONE : View.VISIBLE);
        }
        // Restores the paused look after a resume so the screen matches the playing flag.
        if (!this.playing) {
            this.centerButton.setVisibility(View.VISIBLE);
            if (!this.isPortrait()) {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
            } else {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
            }
        }
        this.playPauseButton.setOnClickListener(this);
        this.centerButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        // Portrait shows every info label; landscape hides them and the extra buttons, and keeps
        // the title bar as barsVisible left it.
        if (this.isPortrait()) {
            this.titleBar.setVisibility(View.VISIBLE);
            this.eventTimeView.setVisibility(View.VISIBLE);
            this.resolutionView.setVisibility(View.VISIBLE);
            this.sizeView.setVisibility(View.VISIBLE);
            this.playLayout.setVisibility(View.VISIBLE);
            // Portrait leaves full screen and landscape enters it.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.invisibleButton.setVisibility(View.GONE);
            if (this.barsVisible) {
                this.titleBar.setVisibility(View.VISIBLE);
            } else {
                this.titleBar.setVisibility(View.INVISIBLE);
            }
            this.eventTimeView.setVisibility(View.GONE);
            this.resolutionView.setVisibility(View.GONE);
            this.sizeView.setVisibility(View.GONE);
            this.cropButton.setVisibility(View.GONE);
            this.syncButton.setVisibility(View.GONE);
            this.lockButton.setVisibility(View.GONE);
            if (!this.playing) {
                this.centerButton.setVisibility(View.VISIBLE);
            }
            if (!this.playing) {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
            } else {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
            }
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.seekBar.setOnSeekBarChangeListener(this.seekListener);
        // Shows the spinner until the poller sees the first nonzero position.
        this.progressBar.setVisibility(View.VISIBLE);
        this.loading = true;
        this.videoPlayer.setVideoPath(this.path);
        Logger2.d("path " + this.path);
        // Seeks the fresh player to the saved position, so a resume picks up where the previous
        // player stopped; on first start this is 0.
        this.videoPlayer.seekTo(this.playPosition);
        this.videoPlayer.setOnPreparedListener(this.preparedListener);
        // Registers the activity as controller so that player errors reach onError.
        this.videoPlayer.setPlayerController(this);
    }

    /**
     * Before the first configuration change newConfig is null, and the orientation the activity
     * was started in is used.
     */
    public final boolean isPortrait() {
        // Without a stored change, anything but landscape counts as portrait.
        if (this.newConfig == null) {
            return this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        }
        // With a stored configuration, only ORIENTATION_PORTRAIT counts, so an undefined
        // orientation is treated as landscape.
        if (this.newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return false;
    }

    /**
     * Dragging only updates seekPosition and the time label; the player seeks once, when the
     * finger lifts.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by the poller through setProgress comes in with fromUser false and is
            // ignored, so the poller and this listener never feed each other.
            if (fromUser) {
                IjkPlaybackActivity.this.seekPosition = progress;
                // Compares the drag target with the last polled position to tell the poller which
                // catch-up test to use.
                if (IjkPlaybackActivity.this.seekPosition > IjkPlaybackActivity.this.playPosition) {
                    IjkPlaybackActivity.this.seekingForward = true;
                } else {
                    IjkPlaybackActivity.this.seekingForward = false;
                }
                Logger2.d("mPosition " + IjkPlaybackActivity.this.seekPosition);
                IjkPlaybackActivity.this.currentTimeView.setText(IjkPlaybackActivity.this.formatTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Logger2.d("seekBar " + IjkPlaybackActivity.this.seekPosition);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger2.d("Stop seekBar " + IjkPlaybackActivity.this.seekPosition + "   " + seekBar.getProgress());
            // Seeks to the final thumb position and makes it the target the poller waits for.
            IjkPlaybackActivity.this.videoPlayer.seekTo(seekBar.getProgress());
            IjkPlaybackActivity.this.seekPosition = seekBar.getProgress();
        }

    };

    /**
     * Picks a reload hint for remote videos and a damaged-file message for local ones. The
     * activity finishes with the slide-out animation when the dialog is dismissed.
     */
    public final void showLoadError() {
        String message = this.remote ? this.getString(R.string.load_fail_reload) : this.getString(R.string.video_damaged);
        this.dialog = new ConfirmDialog(this, null, message, this.getString(R.string.ok));
        this.dialog.show();
        this.dialog.setDismissListener(new ConfirmDialog.DismissListener(){

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                IjkPlaybackActivity.this.finish();
                IjkPlaybackActivity.this.overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
            }
        });
    }

    /**
     * Each call posts another run of progressRunnable after 300 ms. Pause, onPause and onDestroy
     * remove pending runs.
     */
    public final void scheduleProgressUpdate() {
        this.handler.postDelayed(this.progressRunnable, 300L);
    }

    /**
     * Dispatches by view id. Each branch either finishes the activity, starts another screen, or
     * changes the player and the play icons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_left_imgBtn: {
                // After a successful lock the caller receives RESULT_OK with the new fPath
                // and path for the list entry at listPosition.
                if (this.remote && this.lockAdded) {
                    Logger2.e("add lock");
                    Intent intent = new Intent();
                    intent.putExtra("pos", this.listPosition);
                    intent.putExtra("fPath", this.remotePath);
                    intent.putExtra("path", this.path);
                    this.setResult(RESULT_OK, intent);
                }
                this.finish();
                this.overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
                return;
            }
            // Only works while paused; the pause button shows this center button in landscape.
            case R.id.btnCenter: {
                if (!this.playing) {
                    this.centerButton.setVisibility(View.GONE);
                    Logger2.i(" mIsEnd  " + this.isEnd + ", mPosition " + this.seekPosition);
                    // After the end of playback seekPosition is 0, so this restarts the video from
                    // the beginning.
                    if (this.isEnd) {
                        this.videoPlayer.seekTo(this.seekPosition);
                    }
                    Logger2.d("a mCurrentPosition " + this.playPosition);
                    // After the user left the app, seek back to the last polled position before
                    // starting.
                    if (this.homePressed) {
                        this.homePressed = false;
                        Logger2.i(" home press position:" + this.playPosition);
                        this.videoPlayer.seekTo(this.playPosition);
                    }
                    this.videoPlayer.start();
                    if (!this.isPortrait()) {
                        this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                    } else {
                        this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                    }
                    this.playing = true;
                    this.isEnd = false;
                    this.scheduleProgressUpdate();
                }
                break;
            }
            case R.id.btn_crop_video: {
                // Opens the editor for the same local path.
                Intent intent = new Intent(this, VideoEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("path", this.path);
                intent.putExtras(bundle);
                // This activity then finishes, so the editor replaces it.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
                this.finish();
                return;
            }
            case R.id.btn_lock: {
                // The lock button is hidden for local videos, so this branch only shows a toast.
                if (!this.remote) {
                    Toast.makeText(this.getApplicationContext(), "click share", Toast.LENGTH_SHORT).show();
                    return;
                }
                this.dialog = new ConfirmDialog(this, null, this.getString(R.string.lock_confirm), this.getString(R.string.cancel), this.getString(R.string.ok));
                this.dialog.setConfirmListener(new ConfirmDialog.ConfirmListener(){

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }

                    @Override
                    public void onConfirm(DialogInterface dialogInterface) {
                        IjkPlaybackActivity.this.progressBar.setVisibility(View.VISIBLE);
                        IjkPlaybackActivity.this.loading = true;
                        final int position = IjkPlaybackActivity.this.videoPlayer.getCurrentPosition();
                        if (IjkPlaybackActivity.this.videoPlayer.isPlaying()) {
                            IjkPlaybackActivity.this.videoPlayer.pause();
                        }
                        // The player is stopped before the command is sent and only reopened in
                        // onSucceed, so on failure the video stays stopped.
                        IjkPlaybackActivity.this.videoPlayer.stop();
                        // Sends the lock command for remotePath. The callbacks below update the
                        // button, the spinner and the paths.
                        CommandSender.send(8011, IjkPlaybackActivity.this.remotePath, 8011, new OnResponseListener<String>(){

                            @Override
                            public void onFailed(int what, Response<String> response) {
                                Logger2.e("onResponseListener Error:" + response.getException().getMessage());
                                // Views are only touched while the activity is still alive. The
                                // lock button comes back so the user can try again.
                                if (!IjkPlaybackActivity.this.isFinishing()) {
                                    IjkPlaybackActivity.this.lockButton.setVisibility(View.VISIBLE);
                                    IjkPlaybackActivity.this.progressBar.setVisibility(View.GONE);
                                    Toast.makeText(IjkPlaybackActivity.this, IjkPlaybackActivity.this.getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFinish(int what) {
                                Logger2.d("onFinish what:" + what);
                            }

                            @Override
                            public void onStart(int what) {
                                Logger2.d("onStart what:" + what);
                            }

                            @Override
                            public void onSucceed(int what, Response<String> response) {
                                int responseCode = response.getHeaders().getResponseCode();
                                String result = response.get();
                                Logger2.d("onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + String.format(Locale.getDefault(), "{\u54cd\u5e94\u7801:%1$d, \u8017\u65f6:%2$d\u6beb\u79d2}", responseCode, response.getNetworkMillis()) + ", result:\n" + result);
                                // Only a reply with status 0 counts as locked, whether or not
                                // parsing yields a new path.
                                ParseResult parsed = ResponseParser.parse(result);
                                IjkPlaybackActivity.this.locked = "0".equals(parsed.getStatusValue());
                                if (IjkPlaybackActivity.this.locked) {
                                    // On success the reply's value replaces remotePath, and the
                                    // existing comment below describes how path is derived from
                                    // it.
                                    IjkPlaybackActivity.this.remotePath = parsed.getValue();
                                    if (IjkPlaybackActivity.this.remotePath != null) {
                                        // The device replies with a drive-style path. "A:" (SD)
                                        // or "B:" (TF) is mapped to the device host and
                                        // backslashes become slashes. Example: "A:\DIR\f.MP4"
                                        // becomes "<host>/DIR/f.MP4".
                                        IjkPlaybackActivity.this.path = IjkPlaybackActivity.this.remotePath.replace("A:", CCKit.HOST).replace("B:", CCKit.HOST).replace("\\", "/");
                                        Logger2.d("onSucceed fPath:" + IjkPlaybackActivity.this.remotePath);
                                    }
                                }
                                // lockAdded mirrors the latest result, so a later failed attempt
                                // clears a result that was not yet sent back.
                                IjkPlaybackActivity.this.lockAdded = IjkPlaybackActivity.this.locked;
                                if (IjkPlaybackActivity.this.locked) {
                                    Toast.makeText(IjkPlaybackActivity.this, IjkPlaybackActivity.this.getString(R.string.lock_suc), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(IjkPlaybackActivity.this, IjkPlaybackActivity.this.getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                }
                                // Reopens the video from its possibly new path at the saved
                                // position. Removing the player view and adding it back at index 0
                                // keeps it under the overlays.
                                if (!IjkPlaybackActivity.this.isFinishing()) {
                                    IjkPlaybackActivity.this.lockButton.setVisibility(IjkPlaybackActivity.this.locked ? View.GONE : View.VISIBLE);
                                    IjkPlaybackActivity.this.videoPlayer.setVideoPath(IjkPlaybackActivity.this.path);
                                    IjkPlaybackActivity.this.videoPlayer.seekTo(position);
                                    IjkPlaybackActivity.this.videoLayout.removeView(IjkPlaybackActivity.this.videoPlayer);
                                    IjkPlaybackActivity.this.videoLayout.addView(IjkPlaybackActivity.this.videoPlayer, 0);
                                }
                            }

                        });
                    }

                });
                this.dialog.show();
                return;
            }
            case R.id.btn_playpause: {
                // Pausing also cancels pending polls, so the bar freezes at the paused position.
                if (this.playing) {
                    if (this.videoPlayer.isPlaying()) {
                        this.videoPlayer.pause();
                    }
                    if (!this.isPortrait()) {
                        this.centerButton.setVisibility(View.VISIBLE);
                        this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
                    } else {
                        this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
                    }
                    this.playing = false;
                    this.handler.removeCallbacks(this.progressRunnable);
                    return;
                }
                Logger2.i(" mIsEnd  " + this.isEnd);
                // Resuming follows the same steps as the center button: restart from 0 after the
                // end, or return to playPosition after leaving the app, then start and poll again.
                if (this.isEnd) {
                    this.videoPlayer.seekTo(this.seekPosition);
                }
                Logger2.d("a mCurrentPosition " + this.playPosition);
                if (this.homePressed) {
                    this.homePressed = false;
                    Logger2.i(" " + this.playPosition);
                    this.videoPlayer.seekTo(this.playPosition);
                }
                this.videoPlayer.start();
                if (!this.isPortrait()) {
                    this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                } else {
                    this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                }
                if (this.centerButton != null) {
                    this.centerButton.setVisibility(View.GONE);
                }
                this.playing = true;
                this.isEnd = false;
                this.scheduleProgressUpdate();
                return;
            }
            case R.id.btn_share: {
                // Without a network connection the press does nothing.
                if (LocalActivity.checkNetwork(this)) {
                    Logger2.d("start shareFiles");
                    // Files longer than 20971520 bytes (20 MiB) first get a notice, and sharing
                    // starts only when that dialog is dismissed.
                    if (new File(this.path).length() > 20971520L) {
                        this.dialog = new ConfirmDialog(this, null, this.getString(R.string.share_video_limited), this.getString(R.string.ok));
                        this.dialog.setDismissListener(new ConfirmDialog.DismissListener(){

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                ShareUtils.shareContent(IjkPlaybackActivity.this, IjkPlaybackActivity.this.getString(R.string.share), IjkPlaybackActivity.this.getString(R.string.share), "video share", IjkPlaybackActivity.this.path, "video/*");
                            }
                        });
                        this.dialog.show();
                        return;
                    }
                    ShareUtils.shareContent(this, this.getString(R.string.share), this.getString(R.string.share), "video share", this.path, "video/*");
                    return;
                }
                break;
            }
            case R.id.btn_sync: {
                Logger2.i("Playback path:" + this.path);
                File file = new File(this.path);
                Logger2.i("Playback path:" + file.getAbsolutePath());
                // Asks the system media scanner to index the file, then copies it to the gallery
                // through MediaSaver.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(file));
                this.sendBroadcast(scanIntent);
                MediaSaver mediaSaver = new MediaSaver(this);
                String mimeType = null;
                // The type is picked by a substring anywhere in the path, checked in lower or
                // upper case. "/x/clip.MOV" gets the mov type, and a path with neither string
                // passes null.
                if (!this.path.contains("mp4") && !this.path.contains("MP4")) {
                    if (this.path.contains("mov") || this.path.contains("MOV")) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mov");
                    }
                } else {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4");
                }
                Logger2.d("fileMimeType = " + mimeType);
                // The success toast is posted with runOnUiThread so it shows on the UI thread
                // whichever thread the callback arrives on; failure is only logged.
                mediaSaver.setCallback(new MediaSaver.SaveCallback(){

                    @Override
                    public void onSuccess() {
                        Logger2.d("\u540c\u6b65\u6210\u529f");
                        IjkPlaybackActivity.this.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                Toast.makeText(IjkPlaybackActivity.this.getApplicationContext(), R.string.sync_album, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        Logger2.d("\u540c\u6b65\u5931\u8d25");
                    }
                });
                mediaSaver.saveToGallery(this, file.getAbsolutePath(), mimeType);
                return;
            }
            case R.id.video_layout: {
                // In landscape, tapping the video toggles the top and bottom bars.
                if (!this.isPortrait() && !this.touchLocked) {
                    if (this.barsVisible) {
                        this.titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_hide));
                        this.titleBar.setVisibility(View.INVISIBLE);
                        this.buttonBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_hide));
                        this.buttonBar.setVisibility(View.INVISIBLE);
                    } else {
                        this.titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_translate_show));
                        this.titleBar.setVisibility(View.VISIBLE);
                        this.buttonBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_show));
                        this.buttonBar.setVisibility(View.VISIBLE);
                    }
                    this.barsVisible = !this.barsVisible;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles rotation in place, so the player and its position survive. It repeats the visibility
     * rules of setupViews for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Must be stored before isPortrait is called below, because isPortrait reads it.
        this.newConfig = configuration;
        // Any open dialog is dismissed on rotation.
        if (this.dialog != null && this.dialog.isShowing() && !this.isFinishing()) {
            this.dialog.dismiss();
        }
        // Portrait shows both bars whatever barsVisible says, plus the info labels and the buttons
        // for the current mode.
        if (this.isPortrait()) {
            this.titleBar.setVisibility(View.VISIBLE);
            this.buttonBar.setVisibility(View.VISIBLE);
            this.eventTimeView.setVisibility(View.VISIBLE);
            this.resolutionView.setVisibility(View.VISIBLE);
            this.sizeView.setVisibility(View.VISIBLE);
            // In portrait the center button stays hidden while paused; the bottom play icon takes
            // its place.
            if (!this.playing) {
                this.centerButton.setVisibility(View.GONE);
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
            } else {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
            }
            this.invisibleButton.setVisibility(View.INVISIBLE);
            if (this.remote) {
                this.shareButton.setVisibility(View.GONE);
                this.cropButton.setVisibility(View.GONE);
                this.syncButton.setVisibility(View.GONE);
                this.lockButton.setVisibility(this.locked ? View.GONE : View.VISIBLE);
            } else {
                this.shareButton.setVisibility(View.VISIBLE);
                this.cropButton.setVisibility(View.VISIBLE);
                this.syncButton.setVisibility(View.VISIBLE);
                this.lockButton.setVisibility(View.GONE);
            }
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Landscape hides labels and extra buttons and leaves the bars as barsVisible last set
            // them.
            this.invisibleButton.setVisibility(View.GONE);
            this.shareButton.setVisibility(View.GONE);
            this.eventTimeView.setVisibility(View.GONE);
            this.resolutionView.setVisibility(View.GONE);
            this.sizeView.setVisibility(View.GONE);
            this.cropButton.setVisibility(View.GONE);
            this.syncButton.setVisibility(View.GONE);
            this.lockButton.setVisibility(View.GONE);
            if (!this.playing) {
                this.centerButton.setVisibility(View.VISIBLE);
            }
            if (!this.playing) {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
            } else {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
            }
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle extras = this.getIntent().getExtras();
        this.listPosition = extras.getInt("pos");
        this.remote = 0 == extras.getInt("mode");
        this.path = extras.getString("path");
        this.eventTimeText = extras.getString("videoTime");
        this.sizeText = extras.getString("size");
        if (this.remote) {
            this.locked = extras.getBoolean("lock");
            this.remotePath = extras.getString("fPath");
            this.path = extras.getString("path");
            this.eventTimeText = extras.getString("videoTime");
            this.sizeText = extras.getString("size");
            Logger2.i("Playback path:" + this.path);
        } else {
            this.path = extras.getString("path");
            this.resolutionText = extras.getString("resolution");
            this.sizeText = extras.getString("size");
            this.eventTimeText = extras.getString("videoTime");
        }
        int index = 0;
        if (!this.remote) {
            // listFiles returns null when the directory is missing or unreadable; in that case
            // localFiles stays empty and localIndex and localSize keep 0.
            File[] files = new File(StoragePaths.localDir).listFiles();
            boolean hasFiles = true;
            if (files == null) {
                hasFiles = false;
            }
            Logger2.i("Path 2 =   " + hasFiles);
            if (files != null && files.length > 0) {
                int length = files.length;
                while (index < length) {
                    File file = files[index];
                    if (!file.isDirectory()) {
                        this.localFiles.add(file.getAbsolutePath());
                    }
                    ++index;
                }
                // indexOf gives -1 when path is not among the listed absolute paths, for example
                // when it names a file in another directory.
                this.localIndex = this.localFiles.indexOf(this.path);
                this.localSize = this.localFiles.size();
                Logger2.i("mPosition_local " + this.localIndex + " mSize " + this.localSize);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacks(this.progressRunnable);
        this.videoPlayer.stop();
        this.videoPlayer.release();
        this.videoPlayer.destroy();
        this.videoPlayer = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            default: {
                return super.onKeyDown(keyCode, keyEvent);
            }
            // Back behaves like the back button and returns false without calling super.
            case KeyEvent.KEYCODE_BACK: {
                // Same result handling as the back button in onClick.
                if (this.remote && this.lockAdded) {
                    Logger2.e("add lock");
                    Intent intent = new Intent();
                    intent.putExtra("pos", this.listPosition);
                    intent.putExtra("fPath", this.remotePath);
                    intent.putExtra("path", this.path);
                    this.setResult(RESULT_OK, intent);
                }
                this.finish();
                this.overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        this.active = false;
        this.handler.removeCallbacks(this.progressRunnable);
        if (this.videoPlayer.isPlaying()) {
            this.videoPlayer.pause();
        }
        Logger2.d("ActivityonPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.d("ActivityonResume");
        // initialized is reset to false right below and is never set to true in this class. So
        // setupViews runs on every resume and builds a new player that reopens path at
        // playPosition. The player of the previous resume is stopped and released first.
        if (!this.initialized) {
            if (this.videoPlayer != null) {
                this.videoPlayer.stop();
                this.videoPlayer.release();
                this.videoPlayer.destroy();
            }
            this.setupViews();
            this.applyTopBarColor(R.color.color_top_bar);
        }
        this.initialized = false;
        // Only remote videos ask the device for their resolution; local ones already have it from
        // the extras.
        if (this.remote) {
            Thread thread = new Thread(new Runnable(){

                @Override
                public void run() {
                    IjkPlaybackActivity.this.requestResolution();
                }
            });
            // onResume does not wait for requestResolution. The label updates it posts with
            // runOnUiThread run when the device answers.
            thread.start();
        }
    }

    @Override
    public void onUserLeaveHint() {
        Logger2.i("onUserLeaveHint");
        super.onUserLeaveHint();
        this.homePressed = true;
    }

}
