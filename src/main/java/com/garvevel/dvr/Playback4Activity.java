/*
 * Plays one video clip in Vitamio's VideoView. The clip is either a remote clip from the device,
 * in lock mode (the "mode" extra is 0), or a local file from StoragePaths.videoDir. onCreate reads
 * the intent extras, and onResume calls initViews to inflate the layout, wire the listeners and
 * load videoPath; in lock mode onResume also starts a thread that asks the device for the
 * resolution. A Handler runnable polls the player every 100 ms to move the seek bar and time
 * labels, and the buttons, seek bar and fling gesture coordinate with it through the shared fields
 * playing, ended, position, currentPosition and seekingForward. A confirmed lock sends a command
 * to the device, and Back then returns the new paths as the result. Rotation is handled in
 * onConfigurationChanged, which switches between a portrait layout with clip details and a
 * fullscreen landscape layout.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.CCKit;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import app.device.media.ParseResult;
import app.util.CommandSender;
import app.util.HttpClient;
import app.util.Logger2;
import app.util.ResponseParser;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import storage.StoragePaths;
import dialog.ConfirmDialog;

public class Playback4Activity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {
    public SeekBar seekBar;
    public VideoView videoView;
    public ImageButton playPauseButton;
    public ImageButton centerButton;
    /**
     * Last position in ms read from the player by progressUpdater. initViews seeks to it when the
     * view is rebuilt, and the play paths seek to it after a return from the background.
     */
    public int currentPosition = 0;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public int maxLevel = 80;
    public LinearLayout buttonBar;
    public LinearLayout videoTopLayout;
    public LinearLayout videoLayout;
    public RelativeLayout progressLayout;
    public RelativeLayout playLayout;
    public ImageButton backButton;
    public ImageView lockButton;
    public ImageButton invisibleButton;
    public TextView eventTimeText;
    public TextView resolutionText;
    public TextView sizeText;
    public String resolution;
    public String fileSize;
    /**
     * Whether playback is wanted. It starts true, so the prepared listener in initViews starts the
     * clip as soon as it loads; it is cleared on pause and when the end is reached.
     */
    public boolean playing;
    /**
     * Set by progressUpdater when the clip has run out. The next play first seeks to position,
     * which the updater has reset to 0, so the clip restarts from the beginning.
     */
    public boolean ended;
    public GestureDetector gestureDetector;
    /**
     * Visibility of the title and button bars in landscape. A tap in onTouch toggles it, and
     * initViews and onConfigurationChanged apply it again when the layout is rebuilt.
     */
    public boolean barsVisible;
    /**
     * True while the loading overlay progressLayout is shown. progressUpdater hides the overlay
     * once it reads a nonzero position.
     */
    public boolean progressShown;
    /**
     * Set by onUserLeaveHint. The next start from either play button seeks to currentPosition
     * first and clears the flag.
     */
    public boolean inBackground;
    public boolean activityVisible;
    /**
     * Lock state of the remote file. It comes from the "lock" extra and is replaced by the outcome
     * of each lock request; when true the lock button is hidden.
     */
    public boolean locked;
    /**
     * True once a lock succeeded in this session. With lockMode it makes the back button and the
     * Back key return pos, fPath and path to the caller.
     */
    public boolean lockChanged;
    public String extraText = "";
    /**
     * Device-side path of the clip, taken from the "fPath" extra. It is sent with the lock command
     * and replaced by the path in the lock reply.
     */
    public String remotePath;
    /**
     * Path or URL handed to VideoView. fetchVideoSize appends a query string to it, and onFling
     * replaces it with the chosen local file.
     */
    public String videoPath;
    public String videoWidth;
    public String videoHeight;
    public RelativeLayout titleBar;
    public TextView titleText;
    /**
     * Absolute paths of the plain files in StoragePaths.videoDir. It is filled only outside lock
     * mode, and an empty list turns off swiping between clips.
     */
    public List localFilePaths;
    /**
     * Index of videoPath in localFilePaths, or -1 when videoPath is not among them. onFling moves
     * it with wrap-around.
     */
    public int localIndex;
    public int localFileCount;
    /**
     * Target or last accepted position in ms. A seek-bar drag sets it, progressUpdater overwrites
     * it with each accepted player position, and it is reset to 0 at the end of the clip.
     */
    public int position;
    /**
     * The "pos" extra, passed back unchanged in the result so the caller can find the entry that
     * was locked.
     */
    public int eventPosition = 0;
    public Handler handler;
    public String eventTime;
    /**
     * Set by onFling and cleared by onDown at the start of each touch, so the ACTION_UP that ends
     * a fling does not also toggle the bars in onTouch.
     */
    public boolean flinging;
    public View.OnClickListener playPauseListener;
    public Runnable progressUpdater;
    public ConfirmDialog dialog = null;
    public boolean viewSetupSkipped;
    /**
     * True when the "mode" extra is 0. It selects a remote clip with the lock button and the
     * resolution query; otherwise local files with swipe navigation are used.
     */
    public boolean lockMode;
    /**
     * Direction of the last seek-bar drag compared with currentPosition. progressUpdater uses it
     * to decide when the player has caught up with the drag target.
     */
    public boolean seekingForward;
    public DialogInterface.OnClickListener marketListener;

    /**
     * Sets the initial state and builds the shared listeners and the updater, so they exist before
     * initViews attaches them to the views.
     */
    public Playback4Activity() {
        super();
        handler = new Handler();
        localFilePaths = new ArrayList(1);
        playing = true;
        ended = false;
        flinging = false;
        barsVisible = true;
        progressShown = false;
        inBackground = false;
        activityVisible = true;
        seekingForward = true;
        lockChanged = false;
        viewSetupSkipped = false;
        lockMode = false;
        extraText = "";
        this.resolution = "";
        this.fileSize = "";
        this.videoWidth = "";
        this.videoHeight = "";
        this.eventTime = "";
        // Shared by the play/pause button. It toggles between paused and playing and keeps the
        // polling loop, the button icon and the center button in step with that state.
        this.playPauseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    videoView.pause();
                    // Landscape uses the "_cs" drawables and also shows the large center button
                    // while paused; portrait changes only the bar button icon.
                    if (!isPortrait()) {
                        centerButton.setVisibility(View.VISIBLE);
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
                    } else {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
                    }
                    playing = false;
                    // Stops the polling loop while paused. scheduleProgressUpdate starts it again
                    // when playback resumes.
                    handler.removeCallbacks(progressUpdater);
                } else {
                    Logger2.info(" mIsEnd  " + ended);
                    // After the end, position has been reset to 0 by progressUpdater, so this seek
                    // restarts the clip from the beginning.
                    if (ended) {
                        videoView.seekTo(position);
                    }
                    Logger2.debug("a mCurrentPosition " + currentPosition);
                    // After the user left the app, seek back to the last polled position before
                    // starting.
                    if (inBackground) {
                        inBackground = false;
                        Logger2.info(" " + currentPosition);
                        videoView.seekTo(currentPosition);
                    }
                    videoView.start();
                    if (!isPortrait())
                    {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                    }
                    else {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                    }
                    if (centerButton != null) {

                        centerButton.setVisibility(View.GONE);
                    }


                    playing = true;
                    ended = false;
                    // Restarts polling 300 ms later; the runnable then reposts itself every 100
                    // ms.
                    scheduleProgressUpdate();
                }
            }
        };
        // Polling loop posted on the main-thread handler. Each run reads the player position and
        // duration, waits for pending seeks, updates the seek bar and time label, detects the end
        // of the clip, and reposts itself unless the clip has ended.
        this.progressUpdater = new Runnable() {
            @Override
            public void run() {
                currentPosition = (int) videoView.getCurrentPosition();
                int duration = (int) videoView.getDuration();
                Logger2.debug("mPosition " + position + " mCurrentPosition " + currentPosition + " mIsPosition " + seekingForward);
                // seekingForward is true after a forward drag. Hold the UI until the player
                // reaches the drag target, so the bar does not jump back to the old position while
                // the seek completes.
                if (seekingForward) {
                    if (position > currentPosition) {
                        Logger2.debug("" + (!(position <= currentPosition)));
                        handler.postDelayed(progressUpdater, 100L);
                        return;
                    }
                } else {
                    // After a backward drag, wait until the player reports a time at most 1200 ms
                    // past the target. For example, with a target of 10,000 and the player still
                    // at 30,000, keep waiting; at 11,000 accept it and set seekingForward back to
                    // true.
                    if (position + 1200 < currentPosition) {
                        handler.postDelayed(progressUpdater, 100L);
                        Logger2.debug("" + (!(position + 1200 >= currentPosition)));
                        return;
                    }
                    seekingForward = true;
                }
                // The player has caught up, so its position becomes the new reference for the next
                // drag and for the play paths.
                Playback4Activity.this.position = currentPosition;
                seekBar.setProgress(currentPosition);
                currentTimeText.setText(formatMillis(currentPosition));
                // The first nonzero position means the clip is actually playing, so the loading
                // overlay can go.
                if (currentPosition != 0 && progressShown) {
                    progressLayout.setVisibility(View.GONE);
                    progressShown = false;
                }
                // Coming within 500 ms of the duration (the reported final position need not equal
                // it) wraps the display to 0. The button stays disabled until the block below marks
                // the clip ended.
                if (currentPosition + 500 >= duration) {
                    currentPosition = 0;
                    position = 0;
                    playPauseButton.setEnabled(false);
                    seekBar.setProgress(currentPosition);
                    currentTimeText.setText(formatMillis(currentPosition));
                }
                // A stopped player at position 0, after the end wrap above, marks the clip ended:
                // it shows the play icon, re-enables the button and does not repost, so polling
                // stops until the next play.
                if (!videoView.isPlaying() && currentPosition == 0) {
                    if (!isPortrait()) {
                        centerButton.setVisibility(View.VISIBLE);
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
                    } else {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
                    }
                    playPauseButton.setEnabled(true);
                    playing = false;
                    ended = true;
                    Logger2.debug("4 mCurrentPosition " + currentPosition);
                    videoView.pause();
                    videoView.seekTo(currentPosition);
                } else {
                    Logger2.debug("3 mCurrentPosition " + currentPosition);
                    handler.postDelayed(progressUpdater, 100L);
                }
            }
        };
        // Opens a market details page through ACTION_VIEW and then closes this activity.
        this.marketListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                final Uri uri = Uri.parse("market://details?id=com.mxtech.videoplayer.ad");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                Playback4Activity.this.startActivity(intent);
                Playback4Activity.this.finish();
            }
        };
    }

    /**
     * Formats milliseconds as mm:ss. Minutes are taken modulo 60, so hours are dropped: 3,725,000
     * ms is 3725 s, which is 62 min and 5 s, and shows as "02:05".
     */
    private String formatMillis(final int millis) {
        final int totalSeconds = millis / 1000;
        int totalMinutes = totalSeconds / 60;
        final int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", totalMinutes % 60, seconds);
    }

    /**
     * Blocking HTTP GET of videoPath with the query "?custom=1&cmd=4005". It runs on the thread
     * started by onResume and posts label changes back with runOnUiThread. A null reply changes
     * nothing, and a reply without status 0 hides the resolution label.
     */
    private void fetchVideoSize() {
        final String post = HttpClient.get(new StringBuilder(String.valueOf(videoPath)).append("?custom=1&cmd=4005").toString());
        if (post != null) {
            Logger2.info(new StringBuilder("getRemoteVideoHeightAndWidth()==").append(post).toString());
            if (post.contains("<Status>0</Status>")) {
                // Cuts the text between "<String>" and "</String>", then takes the part from
                // "Width" up to "Height" and the part from "Height" up to "Length".
                final String substring = post.substring(post.indexOf("<String>"), post.indexOf("</String>"));
                final String substring2 = substring.substring(substring.indexOf("Width"), substring.indexOf("Height"));
                final String substring3 = substring.substring(substring.indexOf("Height"), substring.indexOf("Length"));
                // Fixed offsets skip the key and one separator character and keep four characters,
                // with any comma removed. For example, "Width:640," gives substring(6,10) = "640,"
                // and then "640"; "Height:1080," gives substring(7,11) = "1080".
                videoWidth = substring2.substring(6, 10).replace(",", "");
                videoHeight = substring3.substring(7, 11).replace(",", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resolutionText.setText(videoWidth + "x" + videoHeight);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resolutionText.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the whole screen each time it runs. It inflates the layout, finds the views, fills
     * the labels, attaches the listeners, applies the portrait or landscape arrangement, and
     * starts loading videoPath with the overlay shown.
     */
    private void initViews() {
        this.setContentView(R.layout.activity_playback4);
        this.backButton = (ImageButton) this.findViewById(R.id.bar_left_imgBtn);
        this.titleText = (TextView) this.findViewById(R.id.bar_gallery);
        this.videoView = (VideoView) this.findViewById(R.id.softMonitor);
        this.seekBar = (SeekBar) this.findViewById(R.id.sbVideo);
        this.playPauseButton = (ImageButton) this.findViewById(R.id.btn_playpause);
        this.currentTimeText = (TextView) this.findViewById(R.id.txt_current);
        this.totalTimeText = (TextView) this.findViewById(R.id.txt_total);
        this.buttonBar = (LinearLayout) this.findViewById(R.id.button_bar);
        this.titleBar = (RelativeLayout) this.findViewById(R.id.title_bar);
        this.progressLayout = (RelativeLayout) this.findViewById(R.id.layoutProgress);
        this.centerButton = (ImageButton) this.findViewById(R.id.btnCenter);
        this.eventTimeText = (TextView) this.findViewById(R.id.txtEventTime);
        this.eventTimeText.setText(this.eventTime);
        this.resolutionText = (TextView) this.findViewById(R.id.txtResolution);
        this.sizeText = (TextView) this.findViewById(R.id.txtSize);
        this.videoTopLayout = (LinearLayout) this.findViewById(R.id.layout_video_Top);
        this.videoLayout = (LinearLayout) this.findViewById(R.id.layout_video);
        this.playLayout = (RelativeLayout) this.findViewById(R.id.rly_play);
        this.invisibleButton = (ImageButton) this.findViewById(R.id.btn_invisible);
        // Outside lock mode the resolution comes from the extras. In lock mode only the size is
        // set here; the resolution is filled later by fetchVideoSize.
        if (!this.lockMode) {
            if (this.resolution != null) {
                this.resolutionText.setText(this.resolution);
            }
            if (this.fileSize != null) {
                this.sizeText.setText(this.fileSize);
            }
            this.titleText.setText(getText(R.string.video));
        } else {
            this.titleText.setText(getText(R.string.video_playback));
            if (this.fileSize != null) {
                this.sizeText.setText(this.fileSize);
            }
        }
        // The detector gets this activity as its listener. Touches on the video go to onTouch,
        // which hands each one to the detector.
        this.gestureDetector = new GestureDetector(this);
        this.videoView.setOnTouchListener(this);

        this.videoView.setLongClickable(true);
        this.gestureDetector.setIsLongpressEnabled(true);
        // Keeps a paused state across rebuilds by showing the center button and the play icon for
        // the current orientation.
        if (!this.playing) {
            this.centerButton.setVisibility(View.VISIBLE);
            if (!this.isPortrait()) {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
            } else {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
            }

        }
        this.playPauseButton.setOnClickListener(this.playPauseListener);
        // The large center button resumes playback the same way as the play branch of
        // playPauseListener, and does nothing while playing.
        this.centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!playing) {
                    centerButton.setVisibility(View.GONE);
                    Logger2.info(" mIsEnd  " + ended + ", mPosition " + position);
                    if (ended) {
                        videoView.seekTo(position);
                    }
                    Logger2.debug("a mCurrentPosition " + currentPosition);
                    if (Playback4Activity.this.inBackground) {
                        Playback4Activity.this.inBackground = false;
                        Logger2.info(" home press position:" + currentPosition);
                        videoView.seekTo(currentPosition);
                    }
                    videoView.start();
                    if (!isPortrait()) {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                    } else {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                    }
                    playing = true;
                    ended = false;
                    scheduleProgressUpdate();
                }
            }
        });
        this.lockButton = (ImageView) this.findViewById(R.id.btn_lock);

        // The lock button appears only in lock mode and only while the file is not yet locked.
        if (this.lockMode) {
            this.lockButton.setVisibility(locked ? View.GONE : View.VISIBLE);
            this.lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!lockMode) {
                        Toast.makeText(getApplicationContext(), "click share", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Asks for confirmation. On confirm the overlay is shown, the position is
                    // saved, playback is stopped and command 8011 is sent for remotePath.
                    dialog = new ConfirmDialog(Playback4Activity.this, null, Playback4Activity.this.getString(R.string.lock_confirm), Playback4Activity.this.getString(R.string.cancel), Playback4Activity.this.getString(R.string.ok));
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                        }

                        @Override
                        public void onConfirm(final DialogInterface dialog) {
                            Playback4Activity.this.progressLayout.setVisibility(View.VISIBLE);
                            // Saved so the reloaded clip can resume at the same point after the
                            // device answers.
                            final long currentPosition = Playback4Activity.this.videoView.getCurrentPosition();
                            Playback4Activity.this.videoView.pause();
                            Playback4Activity.this.videoView.stopPlayback();
                            CommandSender.send(8011, Playback4Activity.this.remotePath, 8011, new OnResponseListener() {

                                @Override
                                public void onFailed(final int n, final Response response) {
                                    // A failed request brings back the lock button and hides the
                                    // overlay. The toast is skipped if the activity is already
                                    // closing.
                                    Playback4Activity.this.lockButton.setVisibility(View.VISIBLE);
                                    Playback4Activity.this.progressLayout.setVisibility(View.GONE);
                                    if (!Playback4Activity.this.isFinishing()) {
                                        Toast.makeText(Playback4Activity.this, Playback4Activity.this.getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFinish(final int n) {
                                }

                                @Override
                                public void onStart(final int n) {
                                }

                                @Override
                                public void onSucceed(final int n, final Response response) {
                                    final int responseCode = response.getHeaders().getResponseCode();
                                    final String s = (String) response.get();
                                    Logger2.debug("onSucceed what:" + n + ", responseCode:" + responseCode + ", headResult:" + String.format(Locale.getDefault(), "{\u54cd\u5e94\u7801:%1$d, \u8017\u65f6:%2$d\u6beb\u79d2}", responseCode, response.getNetworkMillis()) + ", result:\n" + s);
                                    final ParseResult parse = ResponseParser.parse(s);
                                    // Only a reply with status 0 means the device locked the file.
                                    Playback4Activity.this.locked = "0".equals(parse.getStatusValue());
                                    if (Playback4Activity.this.locked) {
                                        // The reply's value is the file's new device path, which
                                        // replaces remotePath.
                                        Playback4Activity.this.remotePath = parse.getValue();
                                        if (Playback4Activity.this.remotePath != null) {
                                            // Turns the device path into an HTTP URL: the "A:"
                                            // (SD) or "B:" (TF) drive prefix becomes the device
                                            // host and backslashes become slashes.
                                            Playback4Activity.this.videoPath = Playback4Activity.this.remotePath.replace("A:", CCKit.HOST).replace("B:", CCKit.HOST).replace("\\", "/");
                                            Logger2.debug("onSucceed fPath:" + Playback4Activity.this.remotePath);
                                        }
                                    }
                                    // A successful lock makes Back return the new paths to the
                                    // caller, so its list entry can be updated.
                                    Playback4Activity.this.lockChanged = Playback4Activity.this.locked;
                                    if (Playback4Activity.this.locked) {
                                        Toast.makeText(Playback4Activity.this, Playback4Activity.this.getString(R.string.lock_suc), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(Playback4Activity.this, Playback4Activity.this.getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                    }
                                    Playback4Activity.this.lockButton.setVisibility(Playback4Activity.this.locked ? View.GONE : View.VISIBLE);
                                    Playback4Activity.this.progressLayout.setVisibility(View.GONE);
                                    // Reloads the clip from the current videoPath and seeks to the
                                    // saved position. The prepared listener from initViews starts
                                    // it again if playing is still true.
                                    Playback4Activity.this.videoView.setVideoPath(videoPath);
                                    Playback4Activity.this.videoView.seekTo(currentPosition);
                                }
                            });
                        }
                    });
                    Playback4Activity.this.dialog.show();
                }
            });
        } else {
            this.lockButton.setVisibility(View.GONE);
        }

        // Same result handling as the Back key in onKeyDown: after a lock, the caller receives
        // pos, fPath and path with RESULT_OK.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (Playback4Activity.this.lockMode && Playback4Activity.this.lockChanged) {
                    Logger2.trace("add lock");
                    final Intent intent = new Intent();
                    intent.putExtra("pos", eventPosition);
                    intent.putExtra("fPath", remotePath);
                    intent.putExtra("path", videoPath);
                    Playback4Activity.this.setResult(RESULT_OK, intent);
                }
                Playback4Activity.this.finish();
                Playback4Activity.this.overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
            }
        });
        // Portrait centres the video without margins and shows every bar and detail label.
        if (this.isPortrait()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);
            videoView.setLayoutParams(layoutParams);
            this.buttonBar.setVisibility(View.VISIBLE);
            this.titleBar.setVisibility(View.VISIBLE);
            this.eventTimeText.setVisibility(View.VISIBLE);
            this.resolutionText.setVisibility(View.VISIBLE);
            this.sizeText.setVisibility(View.VISIBLE);
            this.videoTopLayout.setVisibility(View.VISIBLE);
            this.videoLayout.setVisibility(View.VISIBLE);
            this.playLayout.setVisibility(View.VISIBLE);
            // Portrait shows the status bar, landscape hides it.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            // Landscape hides the lock button, detail labels and extra layouts so the video fills
            // the screen; the bars follow barsVisible.
            final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.videoView.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams2.setMargins(0, 0, 0, 0);
            layoutParams2.topMargin = 0;
            this.videoView.setLayoutParams(layoutParams2);
            this.lockButton.setVisibility(View.GONE);
            this.videoTopLayout.setVisibility(View.GONE);
            this.videoLayout.setVisibility(View.GONE);
            this.invisibleButton.setVisibility(View.GONE);
            if (this.barsVisible) {
                this.buttonBar.setVisibility(View.VISIBLE);
                this.titleBar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, not GONE, so the bars keep their space and can be animated back in by
                // onTouch.
                this.buttonBar.setVisibility(View.INVISIBLE);
                this.titleBar.setVisibility(View.INVISIBLE);
            }
            this.eventTimeText.setVisibility(View.GONE);
            this.resolutionText.setVisibility(View.GONE);
            this.sizeText.setVisibility(View.GONE);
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

        // Seek-bar units are milliseconds, because onPrepared sets the max to the duration.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // During a drag only position, the seek direction and the time label change. The
                // player seeks once, on release, and progressUpdater's hold keeps it from
                // resetting the thumb while the drag is still in progress.
                if (fromUser) {
                    Playback4Activity.this.position = progress;
                    if (Playback4Activity.this.position > Playback4Activity.this.currentPosition) {
                        Playback4Activity.this.seekingForward = true;
                    } else {
                        Playback4Activity.this.seekingForward = false;
                    }
                    Logger2.debug("mPosition " + Playback4Activity.this.position);
                    Playback4Activity.this.currentTimeText.setText(Playback4Activity.this.formatMillis(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                Logger2.debug("seekBar " + Playback4Activity.this.position);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                Logger2.debug("Stop seekBar " + Playback4Activity.this.position + "   " + seekBar.getProgress());
                Playback4Activity.this.videoView.seekTo(seekBar.getProgress());
            }
        });
        // The overlay stays until progressUpdater reads a nonzero position.
        this.progressLayout.setVisibility(View.VISIBLE);
        this.progressShown = true;
        this.videoView.setVideoPath(this.videoPath);
        Logger2.debug("path " + this.videoPath);
        // Any playback error shows a dialog that closes the activity when dismissed. Returning
        // true marks the error as handled.
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                Logger2.debug("what " + what);
                Playback4Activity.this.showErrorDialog();
                return true;
            }
        });
        // Set before preparation so a rebuilt view resumes at the last polled position, which is 0
        // on the first run.
        this.videoView.seekTo(this.currentPosition);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Sets the duration label and the seek bar range, starts playback only if playing
                // is set, and starts polling in every case.
                Playback4Activity.this.totalTimeText.setText(Playback4Activity.this.formatMillis((int) Playback4Activity.this.videoView.getDuration()));
                if (Playback4Activity.this.playing) {
                    Playback4Activity.this.videoView.start();
                    Playback4Activity.this.playing = true;
                    Playback4Activity.this.ended = false;
                    if (!isPortrait()) {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
                    } else {
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                    }
                }
                Playback4Activity.this.seekBar.setMax((int) Playback4Activity.this.videoView.getDuration());
                Playback4Activity.this.scheduleProgressUpdate();
            }
        });
    }

    /**
     * Reads the current resource configuration, so it reflects the orientation at the moment of
     * the call.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Error dialog whose message depends on the mode. It is kept in dialog so
     * onConfigurationChanged can dismiss it, and its dismissal closes the activity with the back
     * transition.
     */
    private void showErrorDialog() {
        String s;
        if (this.lockMode) {
            s = this.getString(R.string.load_fail_reload);
        } else {
            s = this.getString(R.string.video_damaged);
        }
        (this.dialog = new ConfirmDialog(this, null,
                s, this.getString(R.string.ok))).show();
        this.dialog.setDismissListener(new ConfirmDialog.DismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                Playback4Activity.this.finish();
                Playback4Activity.this.overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
            }
        });
    }

    /**
     * First tick after 300 ms. progressUpdater then reposts itself at 100 ms as long as it keeps
     * running.
     */
    private void scheduleProgressUpdate() {
        this.handler.postDelayed(this.progressUpdater, 300L);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.dialog != null && this.dialog.isShowing() && !this.isFinishing()) {
            this.dialog.dismiss();
        }
        if (this.isPortrait()) {
            // In portrait the video gets new full-size, centred layout params after a 300 ms
            // delay.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.setMargins(0, 0, 0, 0);
                    final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams2.topMargin = 0;
                    layoutParams2.setMargins(0, 0, 0, 0);
                    videoView.setLayoutParams(layoutParams2);

                }
            }, 300L);
            this.buttonBar.setVisibility(View.VISIBLE);
            this.titleBar.setVisibility(View.VISIBLE);
            this.eventTimeText.setVisibility(View.VISIBLE);
            this.resolutionText.setVisibility(View.VISIBLE);
            this.sizeText.setVisibility(View.VISIBLE);
            // Portrait never shows the center button; a paused state is shown only by the play
            // icon on the bar button.
            if (!this.playing) {
                this.centerButton.setVisibility(View.GONE);
            }
            if (!this.playing) {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_play);
            } else {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
            }
            this.videoTopLayout.setVisibility(View.VISIBLE);
            this.videoLayout.setVisibility(View.VISIBLE);
            this.invisibleButton.setVisibility(View.INVISIBLE);
            // The lock button returns in portrait only in lock mode and only while the file is
            // unlocked.
            if (this.lockMode) {
                this.lockButton.setVisibility(!this.locked ? View.VISIBLE : View.GONE);
            } else {
                this.lockButton.setVisibility(View.GONE);
            }
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            this.videoTopLayout.setVisibility(View.GONE);
            this.videoLayout.setVisibility(View.GONE);
            this.invisibleButton.setVisibility(View.GONE);
            this.lockButton.setVisibility(View.GONE);
            if (this.barsVisible) {
                this.buttonBar.setVisibility(View.VISIBLE);
                this.titleBar.setVisibility(View.VISIBLE);
            } else {
                this.buttonBar.setVisibility(View.INVISIBLE);
                this.titleBar.setVisibility(View.INVISIBLE);
            }
            this.eventTimeText.setVisibility(View.GONE);
            this.resolutionText.setVisibility(View.GONE);
            this.sizeText.setVisibility(View.GONE);
            if (!this.playing) {
                this.centerButton.setVisibility(View.VISIBLE);
            }
            if (!this.playing) {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_cs);
            } else {
                this.playPauseButton.setBackgroundResource(R.drawable.bg_btn_pause_cs);
            }
            // Landscape gives the video full-size, centred params immediately and sets the window
            // to fullscreen.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.topMargin = 0;
            layoutParams.setMargins(0, 0, 0, 0);
            videoView.setLayoutParams(layoutParams);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        Vitamio.isInitialized(this.getApplicationContext());
        final Bundle extras = this.getIntent().getExtras();
        this.eventPosition = extras.getInt("pos");
        this.lockMode = (extras.getInt("mode") == 0);
        if (this.lockMode) {
            this.locked = extras.getBoolean("lock");
            this.remotePath = extras.getString("fPath");
            this.videoPath = extras.getString("path");
            this.eventTime = extras.getString("videoTime");
            this.fileSize = extras.getString("size");
            Logger2.info("Playback path:" + this.videoPath);
        } else {
            this.videoPath = extras.getString("path");
            this.resolution = extras.getString("resolution");
            this.fileSize = extras.getString("size");
            this.eventTime = extras.getString("videoTime");
        }
        if (!this.lockMode) {
            // The list holds non-directory entries in the order listFiles returns them, which the
            // platform does not sort. A missing or empty directory leaves the list empty.
            final File[] listFiles = new File(StoragePaths.videoDir).listFiles();
            Logger2.info("Path 2 =   " + (listFiles != null));
            if (listFiles != null && listFiles.length > 0) {
                for (final File file : listFiles) {
                    if (!file.isDirectory()) {
                        this.localFilePaths.add(file.getAbsolutePath());
                    }
                }
                // indexOf compares the stored absolute paths with the "path" extra, so a path
                // written any other way gives -1.
                this.localIndex = this.localFilePaths.indexOf(this.videoPath);
                this.localFileCount = this.localFilePaths.size();
                Logger2.info("mPosition_local " + this.localIndex + " mSize " + this.localFileCount);
            }
        }
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        this.flinging = false;
        return true;
    }

    /**
     * Switches to the neighbouring local file. The current clip is stopped and the overlay shown
     * once the swipe is known to change the clip.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

        // Set before the guard, so even a rejected swipe keeps its ACTION_UP from toggling the
        // bars.
        this.flinging = true;
        // Only a horizontal swipe of more than 20 px changes the clip, and only when there is a
        // local list to move in (lock mode has none).
        if (this.localFilePaths.isEmpty() || !(Math.abs(e1.getX() - e2.getX()) > 20.0f && Math.abs(velocityX) > 0.0f)) {
            return false;
        }
        // Stops polling and the current clip and shows the overlay before the next clip loads.
        this.handler.removeCallbacks(this.progressUpdater);
        this.videoView.stopPlayback();
        this.progressLayout.setVisibility(View.VISIBLE);
        this.progressShown = true;
        // A right-to-left swipe (start x greater than end x) moves to the next file and wraps from
        // the last to the first. With 3 files, index 2 becomes 0; an index of -1 becomes 0.
        if (e1.getX() - e2.getX() > 20.0f && Math.abs(velocityX) > 0.0f) {
            if (this.localIndex == this.localFileCount - 1) {
                this.localIndex = 0;
                this.videoView.setVideoPath((this.videoPath = (String) this.localFilePaths.get(this.localIndex)));
                // Each branch replaces the prepared listener from initViews with one that always
                // starts playback, uses the portrait pause icon and restarts polling.
                this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        totalTimeText.setText(formatMillis((int) videoView.getDuration()));
                        videoView.start();
                        playing = true;
                        ended = false;
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                        centerButton.setVisibility(View.GONE);
                        seekBar.setMax((int) Playback4Activity.this.videoView.getDuration());
                        scheduleProgressUpdate();
                    }
                });
            } else {
                ++this.localIndex;
                this.videoView.setVideoPath((this.videoPath = (String) this.localFilePaths.get(this.localIndex)));
                this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        totalTimeText.setText(formatMillis((int) videoView.getDuration()));
                        videoView.start();
                        playing = true;
                        ended = false;
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                        centerButton.setVisibility(View.GONE);
                        seekBar.setMax((int) videoView.getDuration());
                        scheduleProgressUpdate();
                    }
                });
            }
        } else if (e2.getX() - e1.getX() > 20.0f && Math.abs(velocityX) > 0.0f) {
            // -1, a path not in the list, also wraps to the last file.
            if (this.localIndex <= 0) {
                this.localIndex = this.localFileCount - 1;
                this.videoView.setVideoPath((this.videoPath = (String) this.localFilePaths.get(this.localIndex)));
                this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        totalTimeText.setText(formatMillis((int) videoView.getDuration()));
                        videoView.start();
                        playing = true;
                        ended = false;
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                        seekBar.setMax((int) Playback4Activity.this.videoView.getDuration());
                        scheduleProgressUpdate();
                    }
                });
            } else {
                --this.localIndex;
                this.videoView.setVideoPath(this.videoPath = (String) this.localFilePaths.get(this.localIndex));
                this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        totalTimeText.setText(formatMillis((int) videoView.getDuration()));
                        videoView.start();
                        playing = true;
                        ended = false;
                        playPauseButton.setBackgroundResource(R.drawable.bg_btn_playback_pause);
                        seekBar.setMax((int) Playback4Activity.this.videoView.getDuration());
                        scheduleProgressUpdate();
                    }

                });
            }
        }
        // Returns false whether or not the clip changed.
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.lockMode && this.lockChanged) {
            Logger2.trace("add lock");
            final Intent intent = new Intent();
            intent.putExtra("pos", this.eventPosition);
            intent.putExtra("fPath", this.remotePath);
            intent.putExtra("path", this.videoPath);
            this.setResult(RESULT_OK, intent);
        }
        this.finish();
        this.overridePendingTransition(R.anim.trans_in_left, R.anim.trans_out_right);
        return false;
    }

    @Override
    public void onPause() {
        this.activityVisible = false;
        this.handler.removeCallbacks(this.progressUpdater);
        this.videoView.pause();
        Logger2.debug("ActivityonPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger2.debug("ActivityonResume");
        if (!this.viewSetupSkipped) {
            this.initViews();
        }
        this.viewSetupSkipped = false;
        if (lockMode) {
            // Query the remote video's resolution without waiting for it; fetchVideoSize posts
            // the label changes when the device answers
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Playback4Activity.this.fetchVideoSize();
                }
            });
            thread.start();
        }
        super.onResume();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        Logger2.debug("event.getAction()" + motionEvent.getAction() + " " + (motionEvent.getAction() & MotionEvent.ACTION_MASK));
        // The detector sees every touch first, so onDown and onFling run before the check below.
        this.gestureDetector.onTouchEvent(motionEvent);
        // Only in landscape, and not at the end of a fling, does a tap toggle the bars.
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && !isPortrait() && !this.flinging) {
            // Animates both bars out or in and then flips barsVisible. INVISIBLE keeps the bars'
            // space for the next show animation.
            if (barsVisible) {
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
        }
        return true;
    }

    @Override
    public void onUserLeaveHint() {
        Logger2.info("onUserLeaveHint");
        super.onUserLeaveHint();
        this.inBackground = true;
    }

}
