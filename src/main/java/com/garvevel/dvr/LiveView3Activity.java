/*
 * Shows the camera's live stream and drives the camera through tagged requests. Each CommandSender
 * call passes a tag that comes back as what in responseListener, and onSucceed branches on that
 * tag to send the next command, close dialogs and start playback. On resume, the storage status
 * query (3024) leads to command 2001 or 2015; either reply plays StoragePaths.liveViewLink, which
 * the 2019 reply fills in. Heartbeat callbacks and player errors update the same shared fields
 * (blinkEnabled, tfMode, errorCount), and the recording icon blinks through a runnable that
 * reposts itself. A rotation rebuilds the whole layout, so switchToPortrait and switchToLandscape
 * reassign the view fields each time.
 */
package com.garvevel.dvr;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import callback.CommandListener;
import callback.DownloadCallback;
import callback.StatusListener;

import com.garvevel.cckit.CCKit;
import com.garvevel.util.CCAlgo;
import com.dfsx.videoijkplayer.VideoPlayView;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import app.device.media.ParseResult;

import app.util.CommandSender;
import app.util.Logger2;
import app.util.MediaSaver;
import app.util.PermissionUtil;
import app.util.ResponseParser;

import app.download.BackgroundDownloader;
import app.download.HeartbeatClient;

import java.io.File;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import storage.StoragePaths;
import dialog.ConfirmDialog;
import dialog.LoadingDialog;

/**
 * onCreate registers the activity with videoPlayView as its player controller, and it is the click
 * listener for the toolbar buttons in both layouts, so their taps reach onClick.
 */
public class LiveView3Activity extends AbsVideoScreenSwitchActivity implements View.OnClickListener, VideoPlayView.PlayerController {
    public final String tag = "LiveViewActivity";
    /**
     * Tag for command 2015, which is sent when the SD card is unusable; its reply only closes
     * dialogs and starts playback.
     */
    public final int codeVideoPlay = 11;
    /**
     * Tag for the stop-recording request (2001 with 0) that starts the SD switch; a status 0 reply
     * sends 3001 tagged codeRemoteSwitch.
     */
    public final int codeSdMode = 0; //SD mode
    /**
     * Tag for 3001 with 2 in the SD switch; a status 0 reply opens RemoteActivity through
     * openRemote.
     */
    public final int codeRemoteSwitch = 1;    //switch to remote activity
    public final int codeReserved = 2;
    /**
     * Tag for command 2017; onFinish re-enables the snapshot button for this tag whether the
     * request succeeded or failed.
     */
    public final int codeSnapshot = 3;//Take a snapshot
    /**
     * Tag for the stop-recording request that starts the TF switch; a status 0 reply sends 3001
     * tagged 30011, and that reply opens MediaTFActivity.
     */
    public final int codeTfMode = 4;  //switch to TF mode
    /**
     * Holds the current heartbeat client; startHeartbeat stops it before replacing it, and
     * onDestroy stops it.
     */
    public HeartbeatClient monitor;
    public RelativeLayout toolbar;
    public ImageButton snapshotButton, remoteButton, leftButton, settingButton, tfButton;
    public FrameLayout monitorContainer;
    public LinearLayout remoteLayout, localLayout, tfLayout;
    public LoadingDialog loadingDialog;
    public ConfirmDialog confirmDialog;
    public ImageView recordingIcon;
    /**
     * Counts 3035 re-queries after failed 3016 or 3035 requests; once it reaches 2, the next
     * failure resets it to 0 without sending anything.
     */
    public int retryCount = 0;
    public SoundPool soundPool;
    public int shutterSoundId;
    /**
     * -1 means the lock-store-full sample is not loaded yet; the first heartbeat status 10 loads
     * it and plays it once loading completes.
     */
    public int lockSoundId = -1;
    /**
     * Shared retry budget: onSucceed re-authenticates while it is below 2, onError resends 3016
     * while it is below 5, and onResume resets it to 0. Both paths increment it, so after two
     * re-authentications only three player-error resends remain (values 2, 3 and 4).
     */
    public int errorCount = 0;
    /**
     * Set by updateSdStatus and updateTfStatus; both start true, so snapshots and mode switches
     * are allowed until a status arrives.
     */
    public boolean sdAvailable = true, tfAvailable = true;
    /**
     * Shown when the snapshot, remote or TF button is pressed while the matching card is unusable;
     * each keeps the text from the last status that set one.
     */
    public String sdErrorMessage = "", tfErrorMessage = "";
    /**
     * Last SD status value taken from a 3024 reply; -1 until one arrives.
     */
    public int storageMode = -1;
    /**
     * Last TF status, from an 8054 reply or an 8054 command pushed by the heartbeat; the TF button
     * checks it for 4 to offer formatting.
     */
    public int tfMode = -1;
    /**
     * Copied from the CCKit config in onCreate and set again by the 3012 reply; substrings of it
     * decide the extra TF query, the extra portrait controls and the fw_version extra.
     */
    public String firmwareVersion = null;
    /**
     * While true, blinkRunnable keeps toggling recordingIcon; updateRecordingIcon starts or stops
     * the cycle according to this flag.
     */
    public boolean blinkEnabled = false;
    /**
     * A single listener serves every tagged request. The tag of the request picks the branch, not
     * the command number: command 3001 arrives as tag 1, 30011 or 3001, depending on who sent it.
     */
    public OnResponseListener responseListener = new OnResponseListener() {
        @Override
        public void onStart(int what) {
            Logger2.info("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response response) {
            int responseCode = response.getHeaders().getResponseCode();
            String headResult = String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            String result = (String) response.get();
            Logger2.info("LiveView onSucceed what:" + what + ", responseCode:" + responseCode + ", headResult:" + headResult + ", result:\n" + result);
            ParseResult parseResult = ResponseParser.parse(result);
            String status = null;
            if (parseResult != null) {
                status = parseResult.status;
            }
            // This check runs before the tag dispatch, so a -22 or -256 status on any reply is
            // handled here instead of by its own branch, and only while errorCount is below 2.
            if ((errorCount < 2) && (status != null && (status.equals("-22") || status.equals("-256")))) {//发生错误，重新请求命令
                errorCount++;
                //执行密码验证命令
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm.getConnectionInfo();
                String curSsid = null;
                // getSSID wraps a known SSID in double quotes, so they are stripped before the
                // tail is taken.
                if (null != wi && null != wi.getSSID()) {
                    curSsid = wi.getSSID().replace("\"", "");
                }
                // Requiring more than five characters guarantees four to take. For example,
                // DVR_AB12 gives AB12, which is encrypted with a key set from the stored model and
                // sent as the 8099 text. A missing or short SSID sends no 8099.
                if (curSsid != null && curSsid.length() > 5) {
                    String ssid = curSsid.substring(curSsid.length() - 4);
                    String deviceModel = getSharedPreferences("myPref", MODE_PRIVATE).getString("model", "");
                    CCAlgo ccAlgo = new CCAlgo();
                    ccAlgo.encodeKey(deviceModel);
                    ssid = ccAlgo.encryptString(ssid);
                    CommandSender.sendCommandWithText(8099, 8099, ssid, responseListener);
                }
                // Only when a 3016 reply hit the error while nothing plays: the link is fetched
                // again, and 2001 and 3016 are resent; both of those replies start playback if the
                // stream is still idle.
                if (what == 3016 && !videoPlayView.isPlaying()) {
                    CommandSender.sendCommandWithParam(2001, 2001, 1, responseListener);
                    CommandSender.sendCommand(2019, 2019, responseListener);    //get linkcmd
                    CommandSender.sendCommand(3016, 3016, responseListener);    //循环录像状态查询
                }
                return;
            } else if (what == 8099) {  // 验证成功再发下面的请求
                if ("0".equals(status)) {
                    CommandSender.sendCommand(3024, 3024, responseListener);
                    //1.0.50 also queries the TF card status
                    if (firmwareVersion != null && firmwareVersion.contains("1.0.50")) {
                        CommandSender.sendCommandWithParam(8054, 8054, 0, responseListener);
                    }
                    startHeartbeat(); //start the heartbeat
                } return;
            } else if (what == 2001) {//激活录像
                dismissLoadingDialog();
                dismissConfirmDialog();
                //start blinking the recording icon
                blinkEnabled = true;
                updateRecordingIcon();
                if (videoPlayView != null && !videoPlayView.isPlaying()) {
                    Logger2.debug("video play(2001)");
                    videoPlayView.play(StoragePaths.liveViewLink);
                }
                return;
            } else if (what == codeVideoPlay) {
                dismissLoadingDialog();
                dismissConfirmDialog();
                if (videoPlayView != null && !videoPlayView.isPlaying()) {
                    Logger2.debug("video play(2015)");
                    videoPlayView.play(StoragePaths.liveViewLink);
                }
                return;
            } else if (what == 3016) {//循环录像 播放视频
                if (!isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (!isFinishing()) {
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                }
                if (videoPlayView != null && !videoPlayView.isPlaying()) {
                    Logger2.debug("video play(3016)");
                    videoPlayView.play(StoragePaths.liveViewLink);
                }
                return;
            } else if (what == 2019) {//视频直播，LINK后播放视频
                // Writes the stream address into the shared StoragePaths.liveViewLink that every
                // play call reads; onCreate sends this query before any request whose reply plays.
                StoragePaths.liveViewLink = ResponseParser.parse(result).getLink();
                Logger2.verbose(tag, "LIVEVIEW_LINK:" + StoragePaths.liveViewLink);
                return;
            } else if (what == codeSnapshot) {//拍摄快照
                if (status != null && status.equals("0")) {
                    Toast.makeText(LiveView3Activity.this, getString(R.string.take_pic_suc), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LiveView3Activity.this, getString(R.string.take_pic_fail), Toast.LENGTH_SHORT).show();
                }  return;
            } else if (what == codeSdMode) {//SD存储卡模式切换
                if (status != null && status.equals("0")) {
                    CCKit.getInstance().getConfig().setMode(1);  //SD TF mode
                    CommandSender.sendCommandWithParam(codeRemoteSwitch, 3001, 2, responseListener);
                } else {
                    confirmDialog = new ConfirmDialog(LiveView3Activity.this, getString(R.string.switch_mode_fail));
                    confirmDialog.show();
                }  return;
            } else if (what == codeRemoteSwitch) {//SD切导航
                if (!isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (status != null && status.equals("0")) {
                    openRemote();  //导航打开
                } else {
                    confirmDialog = new ConfirmDialog(LiveView3Activity.this, getString(R.string.switch_mode_fail));
                    confirmDialog.show();
                }  return;
            } else if (what == 3001) {//导航打开
                // Opens RemoteActivity with the same request code as openRemote, but without the
                // fw_version extra.
                Intent toIntent = new Intent(LiveView3Activity.this, RemoteActivity.class);
                startActivityForResult(toIntent, 1);
                return;
            } else if (what == 3024) { //查询循环录像状态
                // Status 0 stores the SD status in the config and updates sdAvailable. With no
                // return, it then sends 2001 if the card is usable, or stops blinking and sends
                // 2015; either reply starts the stream. The version is queried only when the
                // config has none.
                if (status != null && status.equals("0")) {
                    storageMode = Integer.valueOf(parseResult.getValueStr());
                    CCKit.getInstance().getConfig().setSdStatus(storageMode);
                    updateSdStatus(storageMode);
                } if (sdAvailable) {    //激活录像
                    CommandSender.sendCommandWithParam(2001, 2001, 1, responseListener);
                } else {
                    blinkEnabled = false;
                    updateRecordingIcon();
                    CommandSender.sendCommandWithParam(codeVideoPlay, 2015, 1, responseListener);
                }
                if (CCKit.getInstance().getConfig().getVersion() == null) {
                    CommandSender.sendCommand(3012, 3012, responseListener);
                }
            } else if (what == 3012) {//查询版本信息
                // Needs only a non-null parse result, not a status of 0; the version goes into
                // both the config and firmwareVersion.
                if (parseResult != null) {
                    CCKit.getInstance().getConfig().setVersion(parseResult.getValue());                  //信息版本保存
                    firmwareVersion = parseResult.getValue();
                } return;
            } else if (what == codeTfMode) {//TF模式切换
                // TF counterpart of the codeSdMode branch: the same mode 1 and 3001 with 2, but
                // tagged 30011 so the reply opens TF playback instead of RemoteActivity.
                if (status != null && status.equals("0")) {
                    CCKit.getInstance().getConfig().setMode(1);
                    CommandSender.sendCommandWithParam(30011, 3001, 2, responseListener);
                } else {
                    confirmDialog = new ConfirmDialog(LiveView3Activity.this, getString(R.string.switch_mode_fail));
                    confirmDialog.show();
                } return;
            } else if (what == 30011) {
                // Final TF step; it mirrors the codeRemoteSwitch branch but calls openMediaTf.
                if (!isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (status != null && status.equals("0")) {
                    openMediaTf();  //打开TF回放
                } else {
                    confirmDialog = new ConfirmDialog(LiveView3Activity.this, getString(R.string.switch_mode_fail));
                    confirmDialog.show();
                } return;
            } else if (what == 8054) {
                // A status 0 reply to the TF query: its value becomes tfMode, and updateTfStatus
                // sets tfAvailable and may show a toast.
                if (status != null && status.equals("0")) {
                    tfMode = Integer.valueOf(parseResult.getValueStr());
                    updateTfStatus(tfMode);
                } return;
            } else if (what == 3010) {//格式化
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Matches status strings in the raw XML body rather than using parseResult.
                // Success sends 3021, -52 and -63 get their own messages, and anything else reads
                // as a failed format.
                if (result.contains("<Status>0</Status>")) {
                    Toast.makeText(LiveView3Activity.this, getString(R.string.format_suc), Toast.LENGTH_SHORT).show();
                    CommandSender.sendCommand(3021, 3021, responseListener);
                } else if (result.contains("<Status>-52</Status>")) {
                    Toast.makeText(LiveView3Activity.this, getString(R.string.sd_card_removed), Toast.LENGTH_LONG).show();
                } else if (result.contains("<Status>-63</Status>")) {
                    Toast.makeText(LiveView3Activity.this, getString(R.string.sd_card_locked), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LiveView3Activity.this, getString(R.string.format_fail), Toast.LENGTH_LONG).show();
                } return; } }
        @Override
        public void onFailed(int what, Response response) {
            Throwable throwable = response.getException();
            Logger2.error("onResponseListener Error:" + throwable.getMessage());
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if ((what == 3016 || what == 3035) && (throwable.getMessage().contains("Failed") || throwable.getMessage().contains("failed") || throwable.getMessage().contains("not available"))) {
                Logger2.error("onResponseListener Error dialogToWiFiSetting");
            } else if (what == 3016 || what == 3035) {
                if (retryCount < 2) {
                    CommandSender.sendQuery(3035, responseListener);
                    retryCount++;
                } else {
                    retryCount = 0;
                } } }
        @Override
        public void onFinish(int what) {
            Logger2.info("onFinish what:" + what);
            if (what == codeSnapshot) {
                snapshotButton.setEnabled(true);
            } } };
    /**
     * Switches recordingIcon between visible and gone and reposts itself on toolbar every 500 ms,
     * which gives a one-second blink cycle. The loop ends once blinkEnabled is false or the
     * activity is finishing.
     */
    public Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && blinkEnabled) {
                if (recordingIcon != null && recordingIcon.getVisibility() == View.VISIBLE) {
                    recordingIcon.setVisibility(View.GONE);
                } else {
                    if (recordingIcon != null) recordingIcon.setVisibility(View.VISIBLE);
                } toolbar.postDelayed(this, 500);
            } } };
    /**
     * Attached to the player view only in the landscape layout; each tap hides or shows the
     * toolbar and the snapshot button together, with matching animations.
     */
    public View.OnClickListener toolbarToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (toolbar == null || snapshotButton == null) return;
            if (toolbar.isShown()) {
                Animation toolbarHideAnimation = AnimationUtils.loadAnimation(LiveView3Activity.this, R.anim.topbar_translate_hide);
                toolbar.startAnimation(toolbarHideAnimation);
                toolbar.setVisibility(View.GONE);
                Animation snapshotButtonHideAnimation = AnimationUtils.loadAnimation(LiveView3Activity.this, R.anim.view_alpha_hide);
                snapshotButton.startAnimation(snapshotButtonHideAnimation);
                snapshotButton.setVisibility(View.GONE);
            } else if (toolbar != null && snapshotButton != null) {
                Animation toolbarShowAnimation = AnimationUtils.loadAnimation(LiveView3Activity.this, R.anim.topbar_translate_show);
                toolbar.startAnimation(toolbarShowAnimation);
                toolbar.setVisibility(View.VISIBLE);
                Animation snapshotButtonShowAnimation = AnimationUtils.loadAnimation(LiveView3Activity.this, R.anim.view_alpha_show);
                snapshotButton.startAnimation(snapshotButtonShowAnimation);
                snapshotButton.setVisibility(View.VISIBLE);
            } } };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout for the current orientation is built before any listener is registered, so
        // toolbar and recordingIcon exist when callbacks touch them. Only the link query (2019) is
        // sent here; the storage query, and through it playback, starts from onResume.
        super.onCreate(savedInstanceState);
        Logger2.info("LiveView onCreate");
        loadingDialog = new LoadingDialog(this);
        // Allows two sounds to play at once on the system stream; the shutter sound loads now, and
        // the lock sound only when first needed.
        soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        shutterSoundId = soundPool.load(this, R.raw.shutter_sound, 1);
        firmwareVersion = CCKit.getInstance().getConfig().getVersion();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//vertical screen
            switchToPortrait();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//horizontal screen
            switchToLandscape();
        }
        if (videoPlayView != null) {
            videoPlayView.setPlayerController(this);
        }
        requestStoragePermission();
        startHeartbeat();
        registerStatusListeners();
        registerDownloadListener();
        CommandSender.sendCommand(2019, 2019, responseListener);
        // On disconnect, the pending blink callbacks are removed from toolbar and the icon is
        // hidden; both steps are posted to the UI thread because they touch views.
        CCKit.getInstance().setDisconnectCallback(new CCKit.DisconnectCallback() {
            @Override
            public void onDisconnect() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.removeCallbacks(blinkRunnable);
                        recordingIcon.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayView != null) {
            videoPlayView.setPlayBack(false);
        }
        // Shown on every resume while connected. It is dismissed by the 2001, 11, 3016 and 1
        // replies, or by a request failure.
        if (loadingDialog != null && CCKit.getInstance().isConnected()) {
            loadingDialog.setMessage(getString(R.string.buffering));
            loadingDialog.show();
        }
        // Each resume gets a fresh budget of two re-authentications and up to five player-error
        // resends.
        errorCount = 0;
        if (CCKit.getInstance().isConnected()) {
            CommandSender.sendCommand(3024, 3024, responseListener);
            //1.0.50 also queries the TF card status
            if (firmwareVersion != null && firmwareVersion.contains("1.0.50")) {
                CommandSender.sendCommandWithParam(8054, 8054, 0, responseListener);
            }
        }
        registerStatusListeners();
    }

    @Override
    public void onError(IMediaPlayer mp, int what, int extra) { //play error handle
        if (errorCount < 5) {
            errorCount++;
            Logger2.error("------------>ijkMediaPlayer Error<------------");
            CommandSender.sendCommand(3016, 3016, responseListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Anything other than portrait, including an undefined orientation, gets the landscape
        // layout, whereas onCreate builds a layout only for the two known values. Both switch
        // methods call setContentView, so every view field is replaced before the player is told
        // of the new configuration.
        super.onConfigurationChanged(newConfig);
        Logger2.info("MainActivity onConfigurationChanged orientation:" + newConfig.orientation + ", " + getResources().getConfiguration().orientation + ", " + getRequestedOrientation());
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)//vertical screen
        {
            switchToPortrait();
        } else//horizontal screen
        {
            switchToLandscape();
        } if (videoPlayView != null) {
            videoPlayView.onOrientationChanged(newConfig);
            detachPlayer(videoPlayView);
            hidePlaceholder();
        } Logger2.info("MainActivity onConfigurationChanged 2 orientation:" + getResources().getConfiguration().orientation + ", " + getRequestedOrientation());
    }

    @Override
    public void bindPlayer(VideoPlayView videoPlayView) {
        if (videoPlayView != null) {
            // Index 0 places the player under the container's other children, so views declared in
            // the layout are drawn above it.
            monitorContainer.addView(videoPlayView, 0);//video layer in background
        }
    }

    /**
     * Screen orientation change
     */
    public final void switchToPortrait() {
        // The old container lets go of the player first, because an Android view can have only one
        // parent and the player is added again to the container of the new layout.
        if (monitorContainer != null) {
            monitorContainer.removeAllViews();
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Leaves full screen; switchToLandscape sets these same two flags.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_liveview3_portrait);

        //top bar
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        //titleView
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        String title = getString(R.string.liveview_title);
        titleView.setText(title);
        //full screen
        ImageButton resolutionButton = (ImageButton) findViewById(R.id.right_btn);
        resolutionButton.setOnClickListener(this);
        resolutionButton.setBackgroundResource(R.drawable.bg_btn_full_screen);
        resolutionButton.setVisibility(View.VISIBLE);
        ImageButton tvBtn = (ImageButton) findViewById(R.id.image_right_btn);
        tvBtn.setOnClickListener(this);
        recordingIcon = (ImageView) findViewById(R.id.iv_recording);
        //snapshot
        snapshotButton = (ImageButton) findViewById(R.id.snapshot_btn);
        snapshotButton.setOnClickListener(this);
        //switch to remote activity
        remoteLayout = (LinearLayout) findViewById(R.id.remote_layout);
        remoteLayout.setOnClickListener(this);
        remoteButton = (ImageButton) findViewById(R.id.remote_btn);
        remoteButton.setOnClickListener(this);
        //local files
        localLayout = (LinearLayout) findViewById(R.id.local_layout);
        localLayout.setOnClickListener(this);
        //settings
        settingButton = (ImageButton) findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(this);
        //switch to tf media
        tfLayout = (LinearLayout) findViewById(R.id.tf_layout);
        tfLayout.setOnClickListener(this);
        tfButton = (ImageButton) findViewById(R.id.tf_btn);
        tfButton.setOnClickListener(this);
        //firmware version
        if (firmwareVersion != null && (firmwareVersion.contains("1.0.50") || firmwareVersion.contains("B0202G_0222"))) {
            remoteButton.setBackgroundResource(R.drawable.bg_btn_cuncu);
            tvBtn.setVisibility(View.VISIBLE);
            tfLayout.setVisibility(View.VISIBLE);
        }
        leftButton = (ImageButton) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        monitorContainer = (FrameLayout) findViewById(R.id.monitor_container);
        // In portrait the player ignores taps, so toolbarToggleListener works only in landscape.
        videoPlayView.setClickable(false);
        // Applies the current blinkEnabled to the newly found recordingIcon, so blinking carries
        // over across the rotation.
        updateRecordingIcon();
    }

    /**
     * Full-screen layout that binds only the back and snapshot buttons; tapping the player toggles
     * the toolbar through toolbarToggleListener.
     */
    public final void switchToLandscape() {
        if (monitorContainer != null) {
            monitorContainer.removeAllViews();
        }
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_liveview3_land);

        //top bar
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        //titleView
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        String title = getString(R.string.liveview_title);
        titleView.setText(title);
        //back
        ImageButton backButton = (ImageButton) findViewById(R.id.left_btn);
        backButton.setOnClickListener(this);
        recordingIcon = (ImageView) findViewById(R.id.iv_recording);
        //snapshot
        snapshotButton = (ImageButton) findViewById(R.id.snapshot_btn);
        snapshotButton.setOnClickListener(this);
        monitorContainer = (FrameLayout) findViewById(R.id.monitor_container);
        videoPlayView.setClickable(true);
        videoPlayView.setOnClickListener(toolbarToggleListener);
        updateRecordingIcon();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    public final void handleBackPress() {
        // In portrait, with no landscape request pending, back asks to disconnect; confirming
        // clears the connected flag, calls register(-1) and finishes. In landscape, or while
        // landscape is requested, back only requests sensor portrait, which leaves full screen.
        Configuration configuration = getResources().getConfiguration();
        Logger2.info("MainActivity orientation:" + configuration.orientation + ", " + getRequestedOrientation());
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRotation();
        if ((configuration.orientation == Configuration.ORIENTATION_PORTRAIT) && (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {  //finish activity
            // An open confirm dialog is closed first, so only one is on screen.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog = new ConfirmDialog(this, null, getString(R.string.confirm_disconnect), getString(R.string.cancel), getString(R.string.ok));
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    CCKit.getInstance().setConnected(false);
                    CCKit.getInstance().register(-1);
                    finish();
                }
            });
            confirmDialog.show();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public final void dismissConfirmDialog() {
        // Also drops the reference so later checks see no dialog; unlike dismissLoadingDialog, it
        // does not check isFinishing.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    public final void dismissLoadingDialog() {
        if (!isFinishing()) {
            // The loading dialog instance is kept and reused with a new message on later shows.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Serves both layouts; ids that a layout does not bind never arrive from it.
        switch (v.getId()) {
            case R.id.left_btn:
                handleBackPress();
                break;
            case R.id.right_btn:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case R.id.snapshot_btn:
                // The button stays disabled until onFinish for codeSnapshot, so a second tap
                // cannot send another 2017 while one is pending. The shutter sound plays before
                // any reply.
                if (sdAvailable) {
                    snapshotButton.setEnabled(false);
                    soundPool.play(shutterSoundId, 1, 1, 0, 0, 1);
                    CommandSender.sendCommand(codeSnapshot, 2017, responseListener);
                } else {
                    new ConfirmDialog(this, null, sdErrorMessage, getString(R.string.ok)).show();
                }
                break;
            case R.id.remote_btn:
            case R.id.remote_layout: //SD模式切换导航
                // First SD step, only with a usable SD card: after confirmation the loading dialog
                // shows and 2001 with 0 goes out tagged codeSdMode.
                if (!sdAvailable) { //无SD卡
                    new ConfirmDialog(this, null, sdErrorMessage, getString(R.string.ok)).show();
                    return;
                }
                confirmDialog = new ConfirmDialog(this, null, getString(R.string.playback_and_stop_record), getString(R.string.cancel), getString(R.string.ok));
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        if (loadingDialog != null && !isFinishing()) {
                            loadingDialog.setMessage(getString(R.string.switch_mode));
                            loadingDialog.show();
                        }
                        CommandSender.sendCommandWithParam(codeSdMode, 2001, 0, responseListener);  //先停止录像
                    }
                });
                confirmDialog.show();
                break;
            case R.id.setting_btn:
            case R.id.image_right_btn:
                confirmDialog = new ConfirmDialog(this, null, getString(R.string.setting_and_stop_record), getString(R.string.cancel), getString(R.string.ok));
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // Uses its own empty listener because a reply through responseListener
                        // with tag 0 would reach the codeSdMode branch and start the SD switch.
                        // The settings screen opens at once, without waiting for the reply.
                        CommandSender.sendCommandWithParam(0, 2001, 0, new OnResponseListener() {
                            @Override
                            public void onStart(int what) {
                            }

                            @Override
                            public void onSucceed(int what, Response response) {
                            }

                            @Override
                            public void onFailed(int what, Response response) {
                            }

                            @Override
                            public void onFinish(int what) {
                            }
                        });
                        Intent intent = new Intent(LiveView3Activity.this, EditDeviceActivity.class);
                        intent.putExtra("version", firmwareVersion);
                        startActivityForResult(intent, 0);
                    }
                });
                confirmDialog.show();
                break;
            case R.id.tf_btn://SD模式切换TF模式
                // With no usable TF card, status 4 offers formatting (3010 with flag true, handled
                // in onSucceed) and other statuses show tfErrorMessage. Otherwise this is the
                // first TF step, tagged codeTfMode; since tfAvailable starts true, it is also
                // taken before any TF status arrives.
                if (!tfAvailable) { ///无TF卡
                    if (tfMode == 4) {
                        ConfirmDialog cd = new ConfirmDialog(this, null, getString(R.string.format_removetf_data_confirm), getString(R.string.cancel), getString(R.string.ok));
                        cd.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                CommandSender.sendCommandWithFlag(3010, 3010, true, responseListener);
                            }
                        });
                        cd.show();
                    } else {
                        new ConfirmDialog(this, null, tfErrorMessage, getString(R.string.ok)).show();
                    } return; }
                confirmDialog = new ConfirmDialog(this, null, getString(R.string.playback_and_stop_record), getString(R.string.cancel), getString(R.string.ok));
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        if (loadingDialog != null && !isFinishing()) {
                            loadingDialog.setMessage(getString(R.string.switch_mode));
                            loadingDialog.show();
                        } CommandSender.sendCommandWithParam(codeTfMode, 2001, 0, responseListener);//先停止录像 switch to TF mode
                    }
                });
                confirmDialog.show();
                break;
            case R.id.local_layout:
            case R.id.local_btn:
                // Local files open directly, without stopping recording first.
                Intent intent = new Intent(LiveView3Activity.this, LocalActivity.class);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result of request code 10, sent by requestStoragePermission, is handed to
        // PermissionUtil.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void requestStoragePermission() {
        // Asked only on API 28 and below. The explanation dialog cannot be cancelled by back, and
        // only the allow button triggers the system request.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this, null, getString(R.string.request_storage_permission), getString(R.string.permission_prohibit), getString(R.string.permission_allow));
                confirmDialog.setCancelable(false);
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        PermissionUtil.requestPermission(LiveView3Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
                    }
                });
                confirmDialog.show();
            }
        }
    }

    public final void updateSdStatus(int status) {
        Logger2.info("status: " + status);
        // Starts from available, and only the listed codes change it; any other value, such as 1,
        // leaves the card available and keeps the previous message. For example, 3029 sets the
        // full message and toasts it, while 3028 keeps the card available with its message but
        // shows no toast, because only unusable states toast.
        sdAvailable = true;
        switch (status) {
            case 0:
                sdAvailable = false;
                sdErrorMessage = getString(R.string.sd_card_removed);
                break;
            case 2:
                sdAvailable = false;
                sdErrorMessage = getString(R.string.sd_card_locked);
                break;
            case 3024:
                sdAvailable = false;
                sdErrorMessage = getString(R.string.sd_card_err);
                break;
            case 3026:
                sdAvailable = false;
                sdErrorMessage = getString(R.string.sd_card_unformat);
                break;
            case 3027:
                sdAvailable = false;
                sdErrorMessage = getString(R.string.sd_card_not_init);
                break;
            case 3028:
                sdAvailable = true;
                sdErrorMessage = getString(R.string.sd_card_init_suc);
                break;
            case 3029:
                sdAvailable = false;
                sdErrorMessage = getString(R.string.sd_card_full);
                break;
            case 3025:
                sdAvailable = false;
                sdErrorMessage = getString(R.string.sd_card_unknown_format);
                break;
            default:
                break;}
        if (!sdAvailable) {
            Toast.makeText(getApplicationContext(), sdErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    //TF card status
    public final void updateTfStatus(int status) {
        Logger2.info("status: " + status);
        // 0, 3, 4 and 5 mark the TF card unusable; any other value leaves it available. For 4 the
        // message is a single space, so its toast shows no visible text; the TF button handles 4
        // by offering a format instead of showing the message.
        tfAvailable = true;
        switch (status) {
            case 0:
                tfAvailable = false;
                tfErrorMessage = getString(R.string.tf_card_removed_insert);
                break;
            case 4:
                tfAvailable = false;
                tfErrorMessage = " ";
                break;
            case 3:
                tfAvailable = false;
                tfErrorMessage = getString(R.string.tf_card_err);
                break;
            case 5:
                tfAvailable = false;
                tfErrorMessage = getString(R.string.tf_card_err);
                break;
            default:
                break;  }
        if (!tfAvailable) {
            Toast.makeText(getApplicationContext(), tfErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public final void startHeartbeat() {
        // Stopping the old client first means a second call, after a successful 8099 reply, still
        // leaves a single client in monitor.
        stopHeartbeat();
        monitor = new HeartbeatClient();
        monitor.startHeartbeat();
    }

    public final void stopHeartbeat() {
        if (monitor != null) {
            monitor.stop();
            monitor = null;
        }
    }

    public final void registerStatusListeners() {
        //add for lock full listener
        HeartbeatClient.setStatusListener(new StatusListener() {
            @Override
            public void onStatus(String status) {
                Logger2.trace(tag, "lockFull");
                // Status 10 plays the lock sound and shows the store-full dialog, 1 starts
                // blinking and 2 stops it; the blink changes go through runOnUiThread because they
                // touch views.
                if (status != null && status.equals("10")) {
                    // On first use, the sound plays from the load-complete callback because a
                    // sample cannot play before its loading finishes; later statuses play the
                    // stored id directly. lockSoundId is assigned after the listener is set, and
                    // it is read only when the callback fires.
                    if (lockSoundId == -1) {
                        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                                Logger2.trace(tag, "onLoadComplete sampleId:" + sampleId + ", status:" + status);
                                soundPool.play(lockSoundId, 1, 1, 0, 0, 1);
                                showLockStoreFull();
                            }
                        });
                        lockSoundId = soundPool.load(LiveView3Activity.this, R.raw.lock_store_full, 2);
                        Logger2.trace(tag, "lockFull musicLockFull:" + lockSoundId);
                    } else {
                        Logger2.trace(tag, "play music");
                        soundPool.play(lockSoundId, 1, 1, 0, 0, 1);
                        showLockStoreFull();
                    }
                } else if (status != null && status.equals("1")) { //recording
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                blinkEnabled = true;
                                updateRecordingIcon();
                            }
                        });
                    }
                } else if (status != null && status.equals("2")) {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                blinkEnabled = false;
                                updateRecordingIcon();
                            }
                        });
                    }
                }
            }
        });
        HeartbeatClient.setCommandListener(new CommandListener() {
            @Override
            public void onCommand(ParseResult result) {
                // Pushed TF status from the heartbeat is handled the same way as a polled 8054
                // reply, on the UI thread.
                if (result.cmd.equals("8054")) {
                    tfMode = Integer.valueOf(result.value);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTfStatus(tfMode);
                        }
                    });
                }
            }
        });
    }

    public final void updateRecordingIcon() {
        // Pending blink callbacks are removed before a new one is posted, and the first toggle
        // comes 500 ms later. When blinking stops, the blinkEnabled check in blinkRunnable ends
        // any loop still scheduled, and the icon is hidden so it does not stay visible mid-cycle.
        if (blinkEnabled) {
            //开始闪烁
            recordingIcon.removeCallbacks(blinkRunnable);
            recordingIcon.postDelayed(blinkRunnable, 500);
        } else {
            //停止闪烁并隐藏
            recordingIcon.removeCallbacks(blinkRunnable);
            if (recordingIcon != null) recordingIcon.setVisibility(View.GONE);
        }
    }

    public final void showLockStoreFull() {
        // Called from the sound and heartbeat callbacks, so the dialog work is posted to the UI
        // thread; any confirm dialog already open is replaced.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissConfirmDialog();
                    confirmDialog = new ConfirmDialog(LiveView3Activity.this, getString(R.string.lock_store_full), getString(R.string.ok));
                    confirmDialog.show();
                }
            });
        }
    }

    //add for download listener
    public final void registerDownloadListener() {
        // After a download, the file is announced to the media scanner and then saved to the
        // gallery through MediaSaver. The MIME type comes from the fixed extension jpg, not from
        // filePath. Only a successful save shows a toast, and only while the activity is not
        // finishing.
        BackgroundDownloader.setListener(new DownloadCallback() {
            @Override
            public void onDownloaded(String filePath) {
                Logger2.info("下载成功 : " + filePath);
                if (filePath != null) {
                    //通知相册刷新
                    File downloadedFile = new File(filePath);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(downloadedFile));
                    sendBroadcast(mediaScanIntent);
                    String fileExtension = "jpg";
                    MediaSaver mediaSaver = new MediaSaver(LiveView3Activity.this);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
                    mediaSaver.setCallback(new MediaSaver.SaveCallback() {
                        @Override
                        public void onSuccess() {
                            Logger2.info("同步成功");
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LiveView3Activity.this, getString(R.string.download_suc), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed() {
                            Logger2.info("同步失败");
                        }
                    });
                    mediaSaver.saveToGallery(LiveView3Activity.this, downloadedFile.getAbsolutePath(), mimeType);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The heartbeat and the SoundPool are released here rather than in onPause, so they keep
        // running while screens opened from here are in front; soundPool is nulled once released.
        super.onDestroy();
        dismissConfirmDialog();
        stopHeartbeat();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public final void openMediaTf() {//打开TF回放界面
        // Request code 4; like the other request codes used here, its result only reaches the
        // superclass through onActivityResult.
        Intent toIntent = new Intent(LiveView3Activity.this, MediaTFActivity.class);
        startActivityForResult(toIntent, 4);
    }

    public final void openRemote() {
        // Sends a number taken from firmwareVersion as fw_version, or 225 by default. With up to
        // four dot parts the last part is used, and with five or more the fourth: 1.0.50 gives 50,
        // and a.b.c.7.e gives 7. A single non-numeric part such as B0202G_0222 throws inside the
        // try and leaves 225.
        int suffix = 225;
        if (firmwareVersion != null) {
            try {
                String[] versionParts = firmwareVersion.split("\\.");
                if (versionParts.length > 0 && versionParts.length < 5) {
                    suffix = Integer.valueOf(versionParts[versionParts.length - 1]);
                } else if (versionParts.length >= 5) {
                    suffix = Integer.valueOf(versionParts[3]);
                }
                Logger2.verbose(tag, "toRemote suffix:" + suffix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } Intent intent = new Intent(LiveView3Activity.this, RemoteActivity.class);
        intent.putExtra("fw_version", suffix);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from RemoteActivity (1), EditDeviceActivity (0), LocalActivity (2) and
        // MediaTFActivity (4) all arrive here and are not inspected.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
