/*
 * Plays one recorded clip in a Vitamio VideoView, either a local file or an HTTP URL, with a seek
 * bar, play/pause buttons and separate portrait and landscape layouts. onCreate only reads the
 * intent extras. onResume builds the screen through initViews, which loads the path, and the
 * prepared listener starts playback and the progressRunnable poller. That poller shares position
 * and seekingForward with the seek bar listener to line up user drags with what the player
 * reports. Local clips can be deleted, which returns result code 2; online clips can be locked on
 * the device with command 8011, and the new paths are returned with RESULT_OK when leaving from
 * portrait.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import app.util.Logger2;
import app.util.ResponseParser;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dialog.ConfirmDialog;

/**
 * 功能描述：回放
 */

public class Playback3Activity extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnTouchListener {

    private VideoView videoView;
    private SeekBar seekBar;
    private ImageButton playPauseButton, centerPlayButton, deleteButton;
    private ImageButton backButton;
    private ImageView lockButton;
    /**
     * lockHint and invisibleText are both bound to R.id.iv_invisible in initViews, so they refer
     * to the same view.
     */
    private TextView currentTimeText, totalTimeText, titleText, lockHint, invisibleText, invisibleOverlay;
    private LinearLayout buttonBar, videoLayout;
    private RelativeLayout progressLayout, titleBar, controllerLayout, topVideoLayout,
            playLayout;

    /**
     * Local file path or HTTP URL being played; the lock reply and onFling both replace it, and it
     * is returned to the caller after a successful lock.
     */
    private String videoPath;
    /**
     * Last playback position read by the poller, in milliseconds; initViews seeks to it when the
     * screen is rebuilt, and a play press after onUserLeaveHint restores it.
     */
    private int currentPosition = 0;
    private int defaultProgress = 80;
    /**
     * Desired play state rather than the player's own; it starts true, so the first onPrepared
     * starts playback on its own.
     */
    private boolean playing = true;
    /**
     * Set by the poller when playback stops at position 0; the next play press seeks back before
     * starting.
     */
    private boolean ended = false;
    /**
     * Set by onFling and cleared by onDown, so the ACTION_UP that ends a fling does not toggle the
     * controls.
     */
    private boolean flinging = false;
    /**
     * Flipped on each landscape tap; decides whether the bars start visible or invisible when the
     * layout switches to landscape.
     */
    private boolean controlsVisible = true;
    /**
     * True while the loading spinner is shown; the poller clears it at the first nonzero position.
     */
    private boolean loading = false;
    /**
     * Set by onUserLeaveHint; the next press of either play button seeks to currentPosition before
     * starting.
     */
    private boolean needsResumeSeek = false;
    /**
     * Cleared in onPause; while it is true, a stop at position 0 goes to onPlaybackStopped instead
     * of being marked as the end.
     */
    private boolean active = true;
    /**
     * Direction of the last user drag on the seek bar; the poller uses it to decide when playback
     * has caught up with the drag target.
     */
    private boolean seekingForward = true;
    private boolean initialized = false;
    /**
     * True when the "path" extra contains "http"; it enables the lock button and hides the delete
     * button.
     */
    private boolean onlineVideo = false;
    /**
     * Whether the online clip is locked on the device, first from the "lock" extra and then from
     * the 8011 reply.
     */
    private boolean locked = false;
    /**
     * Set only by a successful lock in this session; it decides whether leaving from portrait
     * returns the new paths with RESULT_OK.
     */
    private boolean lockChanged = false;
    /**
     * Playback position taken just before the lock command, so the reloaded clip resumes at the
     * same point.
     */
    private int lockPosition = 0;
    /**
     * Device-side path of the online clip, sent with command 8011 and replaced by the path in a
     * successful reply.
     */
    private String remotePath;
    private String urlPath;
    private String lockPath = "";
    private String lockUrl = "";

    /**
     * Main-thread handler shared by the poller and the orientation runnables, so removeCallbacks
     * in onPause and on pause presses stops the polling chain.
     */
    private Handler handler = new Handler();
    /**
     * Seek target from the seek bar, in milliseconds; once the poller catches up it follows the
     * player's position.
     */
    private int position = 0;
    /**
     * Paths that onFling steps through; playIndex is the current entry and playlistSize is the
     * count used to wrap around.
     */
    private List playlist = new ArrayList(1);
    private int playIndex;
    private int playlistSize;
    /**
     * The "pos" extra, passed back unchanged in every result intent this screen sets.
     */
    private int startPosition = 0;
    private GestureDetector gestureDetector;

    /**
     * Runs for rotations the activity handles itself. Portrait shows the title, button bar and
     * surrounding layouts and leaves fullscreen; landscape hides the surrounding layouts and the
     * lock controls, keeps the bars as the user last toggled them, and enters fullscreen.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from resources, which match newConfig once super has applied it.
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // After 300 ms, gives the video view fresh centred match-parent layout params with
            // zero margins, once the rotated layout has settled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                    params3.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params3.setMargins(0, 0, 0, 0);
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params2.topMargin = 0;
                    params2.setMargins(0,0,0,0);
                    videoView.setLayoutParams(params2);
                }
            }, 300);
            buttonBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            // In portrait the centre play button is hidden even while paused; the button bar icon
            // alone shows the state.
            if (!playing) {
                centerPlayButton.setVisibility(View.GONE);
            }
            if (!playing) {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
            }
            topVideoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            invisibleText.setVisibility(View.INVISIBLE);
            // The lock controls appear only for online clips that are not yet locked.
            if (onlineVideo) {
                lockButton.setVisibility(locked ? View.GONE : View.VISIBLE);
                lockHint.setVisibility(locked ? View.GONE : View.VISIBLE);
            } else {
                lockButton.setVisibility(View.GONE);
                lockHint.setVisibility(View.GONE);
            }
            // After the same 300 ms delay, orientationRunnable animates the bars back in for
            // portrait.
            handler.postDelayed(orientationRunnable, 300);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            invisibleOverlay.setVisibility(View.GONE);
        } else {
            topVideoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            invisibleText.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            lockHint.setVisibility(View.GONE);
            // Landscape restores the bar visibility the user last toggled with a tap.
            if (controlsVisible) {
                buttonBar.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            } else {
                buttonBar.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.INVISIBLE);
            }
            if (!playing) {
                centerPlayButton.setVisibility(View.VISIBLE);
            }
            if (!playing) {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
            }

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            params2.topMargin = 0;
            params2.setMargins(0,0,0,0);
            videoView.setLayoutParams(params2);
            // In landscape, orientationRunnable then animates the title bar and controller out
            // after 300 ms.
            handler.postDelayed(orientationRunnable, 300);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The overlay view is visible only in landscape.
            invisibleOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the orientation again when it runs, so a rotation during the 300 ms delay acts on the
     * final orientation.
     */
    private Runnable orientationRunnable = new Runnable() {
        @Override
        public void run() {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                showControls();
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideControls();
            }
        }
    };

    /**
     * Only reads the intent extras here; the layout is built later in onResume.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        System.gc();
        Vitamio.isInitialized(getApplicationContext());
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        videoPath = bundle.getString("path");
        Log.i("shen", "path" + videoPath);
        if (videoPath == null || !videoPath.contains("http")) {
            onlineVideo = false;
            videoPath = bundle.getString("path");
            startPosition = bundle.getInt("pos");
        } else {
            onlineVideo = true;
            urlPath = bundle.getString("path");
            // "lock" says whether the clip is already locked on the device, which hides the lock
            // button from the start.
            locked = bundle.getBoolean("lock");
            remotePath = bundle.getString("fPath");
            startPosition = bundle.getInt("pos");
            Log.i("shen", "isLocking" + locked);
        }
    }

    /**
     * Hook for a stop at position 0 while active and for player errors; its body is empty.
     */
    private void onPlaybackStopped() {
    }

    /**
     * Removes the poller before pausing, so no further position reads run while the activity is in
     * the background.
     */
    @Override
    public void onPause() {
        active = false;
        handler.removeCallbacks(progressRunnable);
        videoView.pause();
        Log.i("TestTool", "onPause");
        super.onPause();
    }

    /**
     * initialized is reset to false right after the check, so initViews runs on each resume: it
     * re-inflates the layout, reloads videoPath and seeks to currentPosition.
     */
    @Override
    public void onResume() {
        Log.i("TestTool", "onResume");
        if (!initialized) {
            initViews();
        }
        initialized = false;
        super.onResume();
    }

    /**
     * Polls the player every 100 ms while playing, moves the seek bar and time text, hides the
     * spinner, and detects the end of playback.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            currentPosition = (int) videoView.getCurrentPosition();

            int duration = (int) videoView.getDuration();
            Log.i("SmartDVR", "mPosition " + position + " mCurrentPosition " + currentPosition + " mIsPosition " + seekingForward);
            // Keep polling until playback has caught up with the last seek target
            if (seekingForward) {
                // Forward drag: for a target of 30000 with the player still at 12000, it retries
                // in 100 ms without pulling the bar back.
                if (position > currentPosition) {
                    Log.i("SmartDVR", "" + (position > currentPosition));
                    handler.postDelayed(progressRunnable, 100);
                    return;
                }
            } else {
                // Backward drag allows 1200 ms of slack: for a target of 10000, a reading of 11000
                // passes (11200 is not below it), 12000 waits, and catching up resets the
                // direction to forward.
                if (position + 1200 < currentPosition) {
                    handler.postDelayed(progressRunnable, 100);
                    Log.i("SmartDVR", "" + (position + 1200 < currentPosition));
                    return;
                } else {
                    seekingForward = true;
                }
            }
            Log.i("SmartDVR", "0 mCurrentPosition " + currentPosition);
            // Following the player here makes the next drag compare against the real position.
            position = currentPosition;
            seekBar.setProgress(currentPosition);
            currentTimeText.setText(getFormattedTime(currentPosition));
            // The spinner goes away at the first nonzero position; a clip that stays at 0 keeps it
            // up.
            if (currentPosition != 0 && loading) {
                progressLayout.setVisibility(View.GONE);
                loading = false;
            }

            // A stop at 0 while active ends the polling chain here, because this branch does not
            // post again.
            if (!videoView.isPlaying() && currentPosition == 0 && active) {

                onPlaybackStopped();

            } else {
                Log.i("SmartDVR", "1 mCurrentPosition " + currentPosition);
                // Only an exact match with the duration counts as the end; the display and seek
                // target go back to 0.
                if (currentPosition == duration) {
                    currentPosition = 0;
                    position = 0;
                    seekBar.setProgress(currentPosition);
                    currentTimeText.setText(getFormattedTime(currentPosition));
                }
                Log.i("SmartDVR", "2 mCurrentPosition " + currentPosition + " ," + "isPlaying " + videoView.isPlaying());
                // Reached at the end after the reset above, or while inactive: it marks the clip
                // ended, shows the play icons, pauses and seeks to 0, and stops polling.
                if (!videoView.isPlaying() && currentPosition == 0) {

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        centerPlayButton.setVisibility(View.VISIBLE);
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
                    } else {
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
                    }
                    playing = false;
                    ended = true;

                    Log.i("SmartDVR", "4 mCurrentPosition " + currentPosition);
                    videoView.pause();
                    videoView.seekTo(currentPosition);
                } else {
                    Log.i("SmartDVR", "3 mCurrentPosition " + currentPosition);
                    // Still playing, so the poll continues 100 ms later.
                    handler.postDelayed(progressRunnable, 100);
                }
            }
        }
    };
    /**
     * Gives rotation back to the sensor after back in landscape forced portrait.
     */
    private Runnable unlockRunnable = new Runnable() {
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    /**
     * Toggles playback from the button bar. Pausing also removes the poller; starting restarts it
     * through postProgressUpdate.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playing) {
                videoView.pause();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    centerPlayButton.setVisibility(View.VISIBLE);
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
                } else {
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
                }
                playing = false;
                handler.removeCallbacks(progressRunnable);
            } else {
                Log.d("shen", " mIsEnd  " + ended);
                if (ended)
                    videoView.seekTo(0);
                Log.i("SmartDVR", "a mCurrentPosition " + currentPosition);
                // Checked after the ended seek, so after leaving the app the last polled position
                // wins over 0.
                if (needsResumeSeek) {
                    needsResumeSeek = false;
                    Log.d("shen", " " + currentPosition);
                    videoView.seekTo(currentPosition);
                }
                videoView.start();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                } else {
                    playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                }
                if (centerPlayButton != null)
                    centerPlayButton.setVisibility(View.GONE);
                playing = true;
                ended = false;
                // The poller was removed on pause, so it has to be posted again here.
                postProgressUpdate();
            }
        }
    };
    private DialogInterface.OnClickListener marketClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent;
            Uri uri = Uri
                    .parse("market://details?id=com.mxtech.videoplayer.ad");
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Inflates the layout, binds views and listeners, applies the layout for the current
     * orientation, then loads videoPath and seeks to currentPosition. Runs on each resume, so
     * every call replaces the previous views and listeners.
     */
    private void initViews() {
        setContentView(R.layout.activity_playback3);
        backButton = (ImageButton) findViewById(R.id.bar_left_imgBtn);
        titleText = (TextView) findViewById(R.id.bar_gallery);
        videoView = (VideoView) findViewById(R.id.softMonitor);
        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        playPauseButton = (ImageButton) findViewById(R.id.btn_playpause);
        currentTimeText = (TextView) findViewById(R.id.txt_current);
        totalTimeText = (TextView) findViewById(R.id.txt_total);
        buttonBar = (LinearLayout) findViewById(R.id.button_bar);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        progressLayout = (RelativeLayout) findViewById(R.id.layoutProgress);
        centerPlayButton = (ImageButton) findViewById(R.id.btnCenter);
        lockHint = (TextView) findViewById(R.id.iv_invisible);
        invisibleOverlay = (TextView) findViewById(R.id.iv_invisible01);
        deleteButton = (ImageButton) findViewById(R.id.delete_btn);
        // Delete is offered only for local files.
        deleteButton.setVisibility(!onlineVideo? View.VISIBLE: View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onlineVideo) {
                    ConfirmDialog d = new ConfirmDialog(Playback3Activity.this, null,
                            Playback3Activity.this.getString(R.string.del_video_confirm),
                            Playback3Activity.this.getString(R.string.cancel),
                            Playback3Activity.this.getString(R.string.ok));
                    d.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // Removes the local file if it exists, then finishes with result code
                            // 2 and the pos extra it was started with.
                            File videoFile = new File(videoPath);
                            if (videoFile.exists()) {
                                videoFile.delete();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("pos", startPosition);
                            Playback3Activity.this.setResult(2, intent);
                            finish();
                        }
                    });
                    d.show();
                }

            }
        });
        controllerLayout = (RelativeLayout) findViewById(R.id.layout_controller);
        topVideoLayout = (RelativeLayout) findViewById(R.id.layout_video_Top);
        videoLayout = (LinearLayout) findViewById(R.id.layout_video);
        playLayout = (RelativeLayout) findViewById(R.id.rly_play);
        invisibleText = (TextView) findViewById(R.id.iv_invisible);


        // The title text differs for local and online clips.
        if (!onlineVideo) {
            titleText.setText(getString(R.string.video));
        } else {
            titleText.setText(getString(R.string.video_playback));
        }

        gestureDetector = new GestureDetector(this);
        videoView.setOnTouchListener(this);
        videoView.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);

        // When the screen is rebuilt while paused, the paused look comes back.
        if (!playing) {
            centerPlayButton.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            }
        }

        playPauseButton.setOnClickListener(playClickListener);

        // Acts only while paused. Unlike the bar button, an ended clip seeks to position, which
        // the poller set to 0 at the end, and then the resume seek may override it.
        centerPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!playing) {
                    centerPlayButton.setVisibility(View.GONE);
                    Log.d("shen", " mIsEnd  " + ended + ", mPosition " + position);
                    if (ended)
                        videoView.seekTo(position);
                    Log.i("SmartDVR", "a mCurrentPosition " + currentPosition);
                    if (needsResumeSeek) {
                        needsResumeSeek = false;
                        Log.d("shen", " " + currentPosition);
                        videoView.seekTo(currentPosition);
                    }
                    videoView.start();
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                    } else {
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                    }
                    playing = true;
                    ended = false;
                    postProgressUpdate();
                }
            }
        });
        lockButton = (ImageView) findViewById(R.id.btn_lock);
        // Lock controls are wired only for online clips; local clips hide them.
        if (onlineVideo) {
            lockButton.setVisibility(locked ? View.GONE : View.VISIBLE);
            lockHint.setVisibility(locked ? View.GONE : View.VISIBLE);
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onlineVideo) {
                        ConfirmDialog d = new ConfirmDialog(Playback3Activity.this, null,
                                Playback3Activity.this.getString(R.string.lock_confirm),
                                Playback3Activity.this.getString(R.string.cancel),
                                Playback3Activity.this.getString(R.string.ok));
                        d.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }

                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                // Taken before the pause so the reload below resumes at the same
                                // point.
                                lockPosition = (int) videoView.getCurrentPosition();
                                Logger2.log("lock current:" + lockPosition);
                                videoView.pause();
                                // Command 8011 carries the remote file path. On success, the
                                // parsed reply value, if any, becomes the new remote path.
                                CommandSender.send(8011, remotePath, 8011, new OnResponseListener() {
                                    @Override
                                    public void onStart(int what) {

                                    }

                                    @Override
                                    public void onSucceed(int i, Response response) {
                                        int responseCode = response.getHeaders().getResponseCode();// 服务器响应码。
                                        String result = (String) response.get(); // 服务器响应内容。
                                        Logger2.log("onSucceed what:" + i + ", responseCode:" + responseCode + ", headResult:" + String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis()) + ", result:\n" + result);
                                        ParseResult localParseResult = ResponseParser.parse(result);
                                        // Only a reply with status 0 means the device locked the
                                        // clip.
                                        locked = "0".equals(localParseResult.getStatusValue());
                                        if (locked && localParseResult.getValue() != null) {
                                            remotePath = localParseResult.getValue();
                                            // Map the device drive path ("A:" SD, "B:" TF) to its
                                            // HTTP address
                                            videoPath = remotePath.replace("A:", CCKit.HOST).replace("B:", CCKit.HOST).replace("\\", "/");
                                            Logger2.log("onSucceed fPath:" + remotePath);
                                        }
                                        // Set after a successful lock, even when no path was
                                        // parsed. In that case videoPath still holds the old URL,
                                        // and that is what reloads.
                                        lockChanged = locked;
                                        // The clip reloads whether or not the lock took and
                                        // resumes at lockPosition; the pause above left playing
                                        // unchanged.
                                        videoView.setVideoPath(videoPath);
                                        videoView.seekTo(lockPosition);
                                        // The reply can arrive after finishing has begun; the
                                        // button, hint and toast updates are then skipped.
                                        if (!isFinishing()) {
                                            lockButton.setVisibility(locked ? View.GONE : View.VISIBLE);
                                            lockHint.setVisibility(locked ? View.GONE : View.VISIBLE);
                                            Toast.makeText(Playback3Activity.this, getString(locked ? R.string.lock_suc : R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onFailed(int i, Response response) {
                                        if (!isFinishing()) {
                                            Toast.makeText(Playback3Activity.this, getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFinish(int i) {

                                    }
                                });

                            }
                        });
                        d.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "click share", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            lockButton.setVisibility(View.GONE);
            lockHint.setVisibility(View.GONE);
        }

        // Portrait finishes the screen, first setting RESULT_OK with the new paths if a lock
        // succeeded; landscape forces portrait and hands rotation back to the sensor two seconds
        // later.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int orientation = Playback3Activity.this.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Without a successful lock the result is left alone, so the caller gets
                    // Android's default RESULT_CANCELED.
                    if (onlineVideo && lockChanged) {
                        Logger2.info("add lock");
                        Intent intent = new Intent();
                        intent.putExtra("pos", startPosition);
                        intent.putExtra("fPath", remotePath);
                        intent.putExtra("path", videoPath);
                        Playback3Activity.this.setResult(RESULT_OK, intent);
                    }

                    finish();
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    // The two-second delay lets the forced rotation finish before the sensor may
                    // rotate the screen again.
                    videoLayout.postDelayed(unlockRunnable, 2000);
                }

            }
        });


        // Applies the same layout split as onConfigurationChanged, but at once, without the 300 ms
        // relayout.
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            params3.setMargins(0, 0, 0, 0);
            videoView.setLayoutParams(params3);

            buttonBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);

            topVideoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            invisibleOverlay.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params3.addRule(RelativeLayout.CENTER_IN_PARENT);
            params3.setMargins(0, 0, 0, 0);
            params3.topMargin = 0;
            videoView.setLayoutParams(params3);

            lockButton.setVisibility(View.GONE);
            lockHint.setVisibility(View.GONE);

            topVideoLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            invisibleText.setVisibility(View.GONE);
            if (controlsVisible) {
                buttonBar.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            } else {
                buttonBar.setVisibility(View.INVISIBLE);
                titleBar.setVisibility(View.INVISIBLE);
            }
            if (!playing) {
                centerPlayButton.setVisibility(View.VISIBLE);
            }
            if (!playing) {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_play);
            } else {
                playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            invisibleOverlay.setVisibility(View.VISIBLE);


        }

        // Dragging only records the target and direction for the poller and updates the time text;
        // the seek itself happens on release.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // Dragging from 20000 back to 5000 sets seekingForward to false, which
                    // switches the poller to its 1200 ms slack rule.
                    position = progress;
                    if (position > currentPosition) {
                        seekingForward = true;
                    } else {
                        seekingForward = false;
                    }
                    Log.i("SmartDVR", "mPosition " + position);
                    currentTimeText.setText(getFormattedTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i("SmartDVR", "seekBar " + position);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i("SmartDVR", "Stop seekBar " + position + ("   ") + seekBar.getProgress());
                // The bar's max is the duration, so progress is already in milliseconds.
                videoView.seekTo(seekBar.getProgress());
            }
        });

        // The spinner stays up until the poller reads a nonzero position.
        progressLayout.setVisibility(View.VISIBLE);
        loading = true;
        videoView.setVideoPath(videoPath);

        Log.i("SmartDVR", "path " + videoPath);
        // Returning true reports the error as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("SmartDVR", "what " + what);
                onPlaybackStopped();
                return true;
            }
        });

        // Issued before preparation to restore currentPosition when the screen is rebuilt; it is 0
        // at the first start.
        videoView.seekTo(currentPosition);

        // Shows the total time, starts playback if playing is set, gives the seek bar the duration
        // as its max, and starts the poller.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                totalTimeText.setText(getFormattedTime((int) videoView.getDuration()));

                if (playing) {
                    videoView.start();
                    playing = true;
                    ended = false;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                    } else {
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                    }
                }

                seekBar.setMax((int) videoView.getDuration());
                postProgressUpdate();
            }
        });
    }

    /**
     * The first poll runs 300 ms later; after that progressRunnable posts itself every 100 ms.
     */
    private void postProgressUpdate() {
        handler.postDelayed(progressRunnable, 300);
    }

    /**
     * Consumes every event on the video view. Only ACTION_UP in landscape toggles the bars, and
     * not when a fling just ended. The mask strips the pointer index bits from the action.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("shen", "event.getAction()" + event.getAction() + (" ") + (event.getAction() & MotionEvent.ACTION_MASK));
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!flinging) {
                        // The title bar's visibility, not controlsVisible, decides which way the
                        // toggle goes.
                        if (titleBar.getVisibility() == View.VISIBLE) {
                            hideControls();
                        } else {
                            showControls();
                        }
                        controlsVisible = !controlsVisible;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Starts the slide-out animations, then hides the title bar and the controller layout.
     */
    private void hideControls() {
        titleBar.startAnimation(AnimationUtils.loadAnimation(Playback3Activity.this, R.anim.topbar_translate_hide));
        controllerLayout.startAnimation(AnimationUtils.loadAnimation(Playback3Activity.this, R.anim.bottombar_translate_hide));
        titleBar.setVisibility(View.GONE);
        controllerLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the slide-in animations, then shows the controller layout and the title bar.
     */
    private void showControls() {
        titleBar.startAnimation(AnimationUtils.loadAnimation(Playback3Activity.this, R.anim.topbar_translate_show));
        controllerLayout.startAnimation(AnimationUtils.loadAnimation(Playback3Activity.this, R.anim.bottombar_translate_show));
        controllerLayout.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each gesture begins here, so a new touch clears the fling flag.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        flinging = false;
        return true;
    }

    /**
     * Stops the current clip and shows the spinner, then loads a playlist neighbour chosen by the
     * swipe direction. Each branch installs a prepared listener that starts playback whatever
     * playing was.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        flinging = true;
        handler.removeCallbacks(progressRunnable);
        videoView.stopPlayback();
        progressLayout.setVisibility(View.VISIBLE);
        loading = true;
        // A finger moving left by more than 20 px selects the next entry; from the last entry it
        // wraps to index 0, so with three entries index 2 goes to 0.
        if ((e1.getX() - e2.getX()) > 20 && Math.abs(velocityX) > 0) {
            if (playIndex != playlistSize - 1) {
                playIndex++;
                videoPath = (String) playlist.get(playIndex);
                videoView.setVideoPath(videoPath);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        totalTimeText.setText(getFormattedTime((int) videoView.getDuration()));
                        videoView.start();
                        playing = true;
                        ended = false;
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                        centerPlayButton.setVisibility(View.GONE);

                        seekBar.setMax((int) videoView.getDuration());
                        postProgressUpdate();
                    }
                });
            } else {
                playIndex = 0;
                videoPath = (String) playlist.get(0);
                videoView.setVideoPath(videoPath);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        totalTimeText.setText(getFormattedTime((int) videoView.getDuration()));
                        videoView.start();
                        playing = true;
                        ended = false;
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                        centerPlayButton.setVisibility(View.GONE);

                        seekBar.setMax((int) videoView.getDuration());
                        postProgressUpdate();
                    }
                });
            }
        } else if ((e2.getX() - e1.getX()) > 20 && Math.abs(velocityX) > 0) {
            if (playIndex != 0) {
                playIndex--;
                videoPath = (String) playlist.get(playIndex);
                videoView.setVideoPath(videoPath);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        totalTimeText.setText(getFormattedTime((int) videoView.getDuration()));
                        videoView.start();
                        playing = true;
                        ended = false;
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);

                        seekBar.setMax((int) videoView.getDuration());
                        postProgressUpdate();
                    }
                });
            } else {
                playIndex = playlistSize - 1;
                videoPath = (String) playlist.get(playIndex);
                videoView.setVideoPath(videoPath);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        totalTimeText.setText(getFormattedTime((int) videoView.getDuration()));
                        videoView.start();
                        playing = true;
                        ended = false;
                        playPauseButton.setBackgroundResource(R.mipmap.bg_btn_stop);

                        seekBar.setMax((int) videoView.getDuration());
                        postProgressUpdate();
                    }
                });
            }
        }
        return false;
    }

    /**
     * Long presses, show-press and single taps have no effect; onScroll and onSingleTapUp return
     * false.
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Runs when the user leaves for another app, before onPause; the flag makes the next play
     * press seek back to the last polled position.
     */
    @Override
    public void onUserLeaveHint() {
        Log.d("aeon", "onUserLeaveHint");
        super.onUserLeaveHint();
        needsResumeSeek = true;
    }

    /**
     * Back follows the same portrait and landscape rules as the back button. Returning false
     * without calling super keeps the default back action from finishing the screen in landscape;
     * other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (onlineVideo && lockChanged) {
                        Logger2.info("add lock");
                        Intent intent = new Intent();
                        intent.putExtra("pos", startPosition);
                        intent.putExtra("fPath", remotePath);
                        intent.putExtra("path", videoPath);
                        Playback3Activity.this.setResult(RESULT_OK, intent);
                    }

                    finish();
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    videoLayout.postDelayed(unlockRunnable, 2000);
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Formats milliseconds as mm:ss and drops whole hours: 3725000 ms is 3725 s, 5 seconds and 62
     * % 60 = 2 minutes, giving "02:05".
     */
    private String getFormattedTime(int ms) {
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }
}
