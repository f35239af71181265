/*
 * Plays one video, either a local file or a recording on the camera device, with a play/pause
 * button, seek bar and time labels, and lets the user lock a device recording or delete a local
 * one. onCreate reads the intent extras into fields, bindViews wires the controls, and loadVideo
 * hands the path to the Vitamio VideoView. Play and pause go through the handler's PLAY, PAUSE and
 * COMPLETE messages, which keep isPlaying and the button image in step, while progressUpdater
 * polls the player every 100 ms to move the seek bar and detect the end. Results reach the caller
 * through setResult with the list position, so it can refresh or drop its entry.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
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
import java.util.Locale;

import dialog.ConfirmDialog;

public class Playback2Activity extends BaseActivity implements MediaPlayer.OnPreparedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    public VideoView videoView;
    public RelativeLayout ijkLayout = null;
    public RelativeLayout toolbar = null;
    public RelativeLayout bottomLayout = null;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public TextView titleText;
    public ImageButton backButton;
    public ImageButton playButton;
    public ImageButton lockButton;
    public ImageButton deleteButton;
    public SeekBar seekBar;
    /**
     * Address actually played: a file path in local mode, or a URL built from the device path; a
     * successful lock rewrites it, and in local mode delete removes the file it names.
     */
    public String path = "";
    public String name = "";
    public String date = "";
    public String time = "";
    public String currentTimeStr = "";
    public int reserved = 0 ;

    /**
     * Device-side path of the recording, sent with the lock command and replaced by the path the
     * device returns after locking.
     */
    public String filePath = "";

    public boolean locked = false;

    /**
     * The caller's list position of this video, only passed back in results so the caller knows
     * which entry changed.
     */
    public int position = 0;
    public int currentPos = 0;
    /**
     * Playback position in milliseconds saved just before a lock reloads the video;
     * progressUpdater seeks back to it once, and 0 means no restore is pending.
     */
    public int lockPos = 0;

    public boolean isLocal = false;
    public boolean isPlaying = false;
    public boolean isSeeking = false;
    public boolean isCompleted = false;
    /**
     * Becomes true after a successful lock, and makes both back paths return RESULT_OK with the
     * new paths.
     */
    public boolean resultChanged = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        /**
         * 检查是否初始化lib
         */
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.activity_playback);

        // The extras are read before bindViews because bindViews chooses which buttons to show
        // from isLocal and locked.
        Bundle bundle = getIntent().getExtras();
        // Mode 0 means a file on the device, which also supplies fPath and the lock state. Any
        // other mode means a local file.
        isLocal = bundle.getInt("mode") != 0;

        if(isLocal){
            path = bundle.getString("path");
            name = bundle.getString("name");
            date = bundle.getString("date");
            time = bundle.getString("time");
            position = bundle.getInt("pos");

        }else{
            path = bundle.getString("path");
            filePath = bundle.getString("fPath");
            locked = bundle.getBoolean("lock");
            position = bundle.getInt("pos");
        }
        Log.e("LOGAN_TAG",path);
        bindViews();
        loadVideo(path);
    }

    /**
     * Does nothing but warn when the path is empty. Otherwise it only sets the source and
     * listeners; the seek bar range and the progress loop are set up later in onPrepared, once the
     * player knows the duration.
     */
    public final void loadVideo(String mPath) {
        if (mPath.equals(""))
            Toast.makeText(Playback2Activity.this, "地址为空！", Toast.LENGTH_SHORT).show();
        else {
            videoView.setVideoPath(mPath);
            videoView.requestFocus();
            videoView.setOnInfoListener(this);
        /*设置缓冲大小*/
            videoView.setBufferSize(1024);
            videoView.setOnBufferingUpdateListener(this);
            videoView.setOnPreparedListener(this);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPlaying is left unchanged here, so onResume can tell that the video was playing before
        // the pause and resume it.
        videoView.pause();
        Logger2.info("video onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting progress loop so it no longer touches videoView, which is
        // cleared on the next line.
        handler.removeCallbacks(progressUpdater);
        videoView = null;
        Logger2.info("video onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();

        /**
         * 重新开始
         */

        if (isPlaying) {
            videoView.resume();
            Logger2.info("video onResume");


        }
    }

    public final void bindViews() {
        videoView = (VideoView) findViewById(R.id.buffer);
        currentTimeText = (TextView) findViewById(R.id.txt_time_current);
        totalTimeText = (TextView) findViewById(R.id.txt_time_total);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        playButton = (ImageButton) findViewById(R.id.play_btn);
        lockButton = (ImageButton) findViewById(R.id.lock_btn);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        titleText = (TextView) findViewById(R.id.tv_title);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        ijkLayout = (RelativeLayout) findViewById(R.id.ijk_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);

        // In local mode the delete button is shown and the lock button is hidden and given the
        // share image. In device mode the lock button is shown only for a recording that is not
        // locked yet; for a locked one it keeps whatever visibility the layout gives it.
        if(isLocal) {
            deleteButton = (ImageButton) findViewById(R.id.delete_btn);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this);
            lockButton = (ImageButton) findViewById(R.id.lock_btn);
            lockButton.setVisibility(View.GONE);
            lockButton.setImageResource(R.drawable.bg_btn_share);
            lockButton.setOnClickListener(this);
        }else {
            if(!locked) {
                lockButton = (ImageButton) findViewById(R.id.lock_btn);
                lockButton.setVisibility(View.VISIBLE);
                lockButton.setOnClickListener(this);
            }
        }
        // Setting texts
        titleText.setText(getString(isLocal ? R.string.video : R.string.video_playback));
        // Adding Listeners
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        ijkLayout.setOnClickListener(this);

        // Forcing set layout
        int orientation = getResources().getConfiguration().orientation;
        // The layout is applied once here to match the current orientation; later rotations are
        // handled by onConfigurationChanged.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            setPortraitLayout();
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            setFullscreenLayout();
    }

    public final void setFullscreenLayout() {
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layoutParams);
        // Hiding the status bar lets the video fill the whole screen in landscape;
        // setPortraitLayout clears the same flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public final void setPortraitLayout() {
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        // LayoutParams sizes are in pixels, so the portrait video area is 600 px tall on every
        // screen density.
        layoutParams.height = 600;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layoutParams);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public final void showBars() {
        Animation toDown = AnimationUtils.loadAnimation(this, R.anim.topbar_translate_show);
        // The slide animations run while the visibility change takes effect, so the bars visibly
        // slide in rather than just appearing.
        toolbar.startAnimation(toDown);
        bottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_show));
        toolbar.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public final void hideBars() {
        Animation toUp = AnimationUtils.loadAnimation(this, R.anim.topbar_translate_hide);
        toolbar.startAnimation(toUp);
        bottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_translate_hide));
        toolbar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        int orientation = getResources().getConfiguration().orientation;
        // In portrait, back leaves the screen, returning the lock result first if there is one. In
        // landscape it only rotates to portrait, so the first back press exits fullscreen instead
        // of the screen.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(resultChanged){
                Intent intent = new Intent();
                intent.putExtra("pos",position);
                intent.putExtra("fPath",filePath);
                intent.putExtra("path",path);
                setResult(RESULT_OK,intent);
            }

            finish();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Forcing portrait would otherwise stick; orientationRestorer hands orientation back
            // to the sensor after 2000 ms so the user can rotate again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            toolbar.postDelayed(orientationRestorer, 2000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                // isCompleted is set by progressUpdater when the position reaches the duration, so
                // pressing play after the end starts again from 0 rather than at the end.
                if(isCompleted){
                    videoView.seekTo(0);
                    handler.sendEmptyMessage(PLAY);
                }else {
                    handler.sendEmptyMessage(isPlaying ? PAUSE : PLAY);
                }
                break;
            case R.id.back_btn:
                if(resultChanged){
                    Intent intent = new Intent();
                    intent.putExtra("pos",position);
                    intent.putExtra("fPath",filePath);
                    intent.putExtra("path",path);
                    setResult(RESULT_OK,intent);
                }
                finish();
                break;
            case R.id.ijk_layout:
                // Tapping the video toggles the bars only in landscape; in portrait the bars stay
                // as they are.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (toolbar.getVisibility() == View.GONE) {
                        showBars();
                    } else {
                        hideBars();
                    }
                }
                break;
            case R.id.lock_btn:
                if(isLocal){
                    Toast.makeText(getApplicationContext(),"click share",Toast.LENGTH_SHORT).show();
                }else {
                    ConfirmDialog dialog = new ConfirmDialog(Playback2Activity.this, null, getString(R.string.lock_confirm),
                            getString(R.string.cancel), getString(R.string.ok));
                    dialog.setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // The position is saved before the pause and the reload that follows a
                            // successful lock, so playback can later continue from the same place.
                            lockPos = (int) videoView.getCurrentPosition();
                            Logger2.debug("lock current:"+lockPos);
                            // Through the handler, so the button and isPlaying show the pause too.
                            handler.sendEmptyMessage(PAUSE);
                            // The request is asynchronous; the listener's methods run when the
                            // device answers, possibly after the user has left the screen.
                            CommandSender.send(8011, filePath, 8011, new OnResponseListener<String>() {
                                @Override
                                public void onStart(int what) { }
                                @Override
                                public void onSucceed(int what, Response<String> response) {
                                    int responseCode = response.getHeaders().getResponseCode();
                                    String result = response.get();
                                    String headResult = String.format(Locale.getDefault(),
                                            "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
                                    Logger2.debug("onSucceed what:" + what + ", responseCode:" + responseCode
                                            + ", headResult:" + headResult + ", result:\n" + result);
                                    ParseResult _result = ResponseParser.parse(result);
                                    // Only a reply with status 0 means the device locked the file.
                                    locked = "0".equals(_result.getStatusValue());
                                    if (locked && _result.getValue() != null) {
                                        filePath = _result.getValue();

                                        // The device path is turned into a URL. The "A:" (SD) or
                                        // "B:" (TF) drive prefix becomes the camera's HTTP root,
                                        // and backslashes become slashes, so A:\X\Y.MP4 becomes
                                        // <root>/X/Y.MP4.
                                        path = filePath.replace("A:", CCKit.HOST).replace("B:", CCKit.HOST).replace("\\", "/");
                                        Logger2.debug("onSucceed fPath:" + filePath);
                                    }

                                    // This is set after a successful lock even when parsing gave
                                    // no path; the video is reloaded either way, from the previous
                                    // path when there is no new one.
                                    resultChanged = locked;
                                    // The response can arrive after the activity has started
                                    // finishing, so the reload and UI updates are skipped then.
                                    if (!isFinishing()) {
                                        loadVideo(path);
                                        lockButton.setVisibility(locked ? View.GONE : View.VISIBLE);

                                        Toast.makeText(Playback2Activity.this, getString(locked ? R.string.lock_suc : R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // A failed request changes neither locked nor the paths, so the
                                // lock button stays available and the video stays paused.
                                @Override
                                public void onFailed(int what, Response<String> response) {
                                    if (!isFinishing()) {
                                        Toast.makeText(Playback2Activity.this, getString(R.string.lock_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onFinish(int what) { }
                            });

                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    dialog.show();
                }

                break;
            case R.id.delete_btn:
                ConfirmDialog dialog = new ConfirmDialog(Playback2Activity.this, null, getString(R.string.del_video_confirm),
                        getString(R.string.cancel), getString(R.string.ok));
                dialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // In local mode path is a file path, so the file is deleted directly.
                        // Result code 2 together with the position tells the caller which entry to
                        // remove.
                        File file = new File(path);
                        if(file.exists()){
                            file.delete();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("pos",position);
                        setResult(2,intent);
                        finish();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }

                });
                dialog.show();

            default:
                break;
        }
    }

    /**
     * Message codes for the handler; only their being distinct matters.
     */
    private static final int PLAY = 4097;
    private static final int PAUSE = 4099;
    private static final int COMPLETE = 4100;

    /**
     * Created with the activity on the main thread, so every message runs on the UI thread and may
     * touch views. Sending messages rather than calling the player directly keeps isPlaying and
     * the play button image changing together.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:

                    Log.e("LOGAN_TAG","Video start");

                    // Starts the progress loop, which then keeps reposting itself every 100 ms.
                    handler.post(progressUpdater);
                    videoView.start();
                    playButton.setBackgroundResource(R.mipmap.bg_btn_stop);
                    isPlaying = true;
                    break;
                case PAUSE:
                    Log.e("LOGAN_TAG","Video pause");
                    handler.removeCallbacks(progressUpdater);
                    videoView.pause();
                    playButton.setBackgroundResource(R.mipmap.bg_btn_play);
                    isPlaying = false;
                    break;

                case COMPLETE:
                    // The video is not rewound here; only the seek bar and time label go back to
                    // zero, and the next play press uses isCompleted to seek to 0.
                    handler.removeCallbacks(progressUpdater);
                    seekBar.setProgress(0);

                    currentTimeText.setText("00:00");
                    playButton.setBackgroundResource(R.mipmap.bg_btn_play);
                    isPlaying = false;
                    break;
            }
        }
    };

    /**
     * Runs every 100 ms for as long as the activity lives, because it always reposts itself at the
     * end. It only reads the player while playback is marked as playing and not buffering, so
     * while paused or buffering it just waits.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (isPlaying && !videoView.isBuffering()) {
                // After a lock reload the seek waits until the new source is actually playing,
                // because a seek before that would be lost; lockPos is then cleared so it happens
                // only once.
                if(videoView.isPlaying() && lockPos!=0 ){
                    Logger2.info("video seek to lockpostion ="+lockPos);
                    videoView.seekTo(lockPos);
                    seekBar.setProgress(lockPos);
                    lockPos = 0;

                }
                // While the user drags the thumb, isSeeking keeps the loop from pulling it back to
                // the player position.
                if (!isSeeking) {
                    currentPos = (int) videoView.getCurrentPosition();
                    Log.e("LOGAN_TAG", ""+currentPos);
                    currentTimeStr = formatTime(currentPos);
                    seekBar.setProgress(currentPos);
                    currentTimeText.setText(currentTimeStr);
                    Log.e("LOGAN_TAG", ""+currentPos);
                }
                // The end is detected by exact equality in milliseconds. For example, with a
                // duration of 60000 the loop sends COMPLETE when currentPos reads 60000; any other
                // value clears isCompleted, so seeking back after the end makes play continue
                // normally.
                if (currentPos == videoView.getDuration()) {
                    handler.sendEmptyMessage(COMPLETE);
                    isCompleted = true;
                }else{
                    isCompleted = false;
                }
            }
            handler.postDelayed(progressUpdater, 100);
        }

    };

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // Buffering goes through the same PAUSE and PLAY messages as the button, so
            // progressUpdater stops during buffering and the button shows play. When buffering
            // ends, playback starts again even if the user paused before it began.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:  //开始缓存，暂停播放
                 handler.sendEmptyMessage(PAUSE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:   //缓存完成，继续播放
                handler.sendEmptyMessage(PLAY);
                break;
        }
        // Returning true marks every info event as handled.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("LOGAN_TAG","video Onprepare");
        // Playback is not started here; it starts only when a PLAY message arrives from the button
        // or from the end of buffering.
        mp.setPlaybackSpeed(1.0f);
        handler.post(progressUpdater);
        int duration = (int) videoView.getDuration();
        // The seek bar range is the duration in milliseconds, so a progress value can go straight
        // to seekTo and to formatTime.
        seekBar.setMax(duration);

        totalTimeText.setText(formatTime(duration));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changing time text only for working UI
        if (fromUser)
            currentTimeText.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // seekTo gets the thumb position in milliseconds. A new seek-complete listener replaces
        // the old one on every drag and pauses through the handler once the seek finishes, so the
        // video is paused after each drag.
        isSeeking = false;
        videoView.seekTo(seekBar.getProgress());
        videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Logger2.verbose("video seek complete!!");
                handler.sendEmptyMessage(PAUSE);
            }
        });
    }

    public Runnable barsUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs 200 ms after a rotation, giving the new layout time to apply; bars are always
            // shown in portrait and hidden in landscape until the video is tapped.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                showBars();
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                hideBars();
        }
    };

    public Runnable orientationRestorer = new Runnable() {
        @Override
        public void run() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any orientation other than portrait, including an undefined one, gets the fullscreen
        // layout.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            setPortraitLayout();
        else
            setFullscreenLayout();
        handler.postDelayed(barsUpdater, 200);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Takes milliseconds and returns only "MM:SS". Minutes wrap at 60, so whole hours are not
     * shown. For example, 3725000 ms gives time 3725, totalMinutes 62, minutes 2, seconds 5, and
     * the result is "02:05".
     */
    public final String formatTime(int time) {
        // Integer division drops the remainder, so for example 1999 ms shows as one second,
        // "00:01".
        time = time / 1000;
        int totalMinutes = time / 60;
        int minutes = totalMinutes % 60;
        int seconds = time % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

}
