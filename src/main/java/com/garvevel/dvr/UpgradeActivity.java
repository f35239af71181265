/*
 * Runs a firmware upgrade of a connected device from one screen. After the user confirms, the app
 * leaves the device's Wi-Fi for a cellular network and asks an update server for the newest build.
 * It downloads that build into StoragePaths.binDir, rejoins the device, posts the file to it, then
 * follows the device's own upgrade with a timed progress dialog. Work runs on the main thread,
 * OkHttp callback threads and plain worker threads, which hand results back through runOnUiThread
 * or UpgradeHandler messages 21 to 25. The int field status records the current step and decides
 * what connectivity events, replies and timers do next; cancel and error paths set it to 0 and
 * call reconnectDevice. On API 23 and up cellular is bound through a NetworkCallback; below that,
 * Wi-Fi is switched off and on and a broadcast receiver follows the changes.
 */
package com.garvevel.dvr;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvevel.cckit.CCKit;
import com.garvevel.util.CCAlgo;
import com.garvevel.utils.ConnectionChangeReceiver;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.tools.IOUtils;

import app.device.media.OtaItem;
import app.device.media.ParseResult;

import dialog.ConfirmDialog;
import dialog.DownloadProgressDialog;
import dialog.LoadingDialog;

import app.status.ResponseListenerAdapter;

import storage.StoragePaths;

import app.util.CommandSender;
import app.util.Logger2;
import app.util.NetworkUtil;
import app.util.PermissionUtil;
import app.util.ProductParser;
import app.util.ResponseParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener, ConnectionChangeReceiver.ConnectionChangeListener {
    /** The firmware update server's base URL: system property dvr.ota, else the code's address. */
    public static final String OTA_HOST = System.getProperty("dvr.ota", "https://ota.vendor.example");

    /**
     * Non-null only while registered. Every unregister site clears the listener, unregisters and
     * nulls the field, so the null checks before registering keep it registered at most once.
     */
    public ConnectionChangeReceiver mConnectionChangeReceiver;
    public LoadingDialog mWaitDialog;
    public ConfirmDialog mConfirmDialog;
    public TextView mVersionText;
    /**
     * Starts as the "version" intent extra and is replaced by a successful 3012 reply; compared
     * case-insensitively with the server's fwVersion to decide whether an upgrade is offered.
     */
    public String version;
    /**
     * Text after the last slash of the firmware URL, set when the user confirms. The download
     * writes to this name, the upload reads it, and success or failure deletes it.
     */
    public String fileName = null;

    /**
     * Saved device SSID from "myPref"; matched with and without surrounding quotes while
     * rejoining, and its last four characters feed the 8099 command.
     */
    public String mDevSSID;
    /**
     * Cleared when the upgrade button is pressed and set once a mobile network is usable; the
     * 15-second timeout only acts while it is still false.
     */
    public boolean isNetAvailable = false;
    /**
     * Set after the first usable firmware answer and reset each time a mobile network becomes
     * available, so a second answer for the same request is turned away.
     */
    public boolean isFirmwareRequested = false;
    /**
     * True once the user accepts the new firmware; the reply handled as case 0 sends 3026 only
     * when this is set, otherwise it just closes the wait dialog.
     */
    public boolean isUpgradeReady = false;
    public boolean requestPermission = false;
    /**
     * Step marker as the code uses it: -1 nothing to undo (exitUpgrade just finishes), 0 going
     * back after a cancel or error, 1 waiting for cellular, 2 rejoining the device Wi-Fi, 3
     * downloading, 4 uploading, 5 device upgrading, 6 request 3013 answered, 7 request 3013
     * failed.
     */
    public int status = -1;
    /**
     * Format strings for the progress dialog, loaded on first use in updateProgressDialog and
     * reused afterwards.
     */
    public String sDownloading = null;
    public String sUploading = null;
    public String sUpgrading = null;
    public String mVersionPrefix;
    /**
     * Stays 0 when no version extra was passed, since onCreate only splits a non-null version.
     */
    public int mVersionNumFix;
    public DownloadProgressDialog mUpDialog;
    /**
     * Result of handleSdCardStatus; mSdStatus holds the message last shown, or stays unchanged for
     * codes the switch doesn't list.
     */
    public boolean mSdStatusOk = true;
    public String mSdStatus = "";

    /**
     * Created on first upgrade attempt on API 23 and up; reconnectDevice unregisters it and sets
     * it back to null so the next attempt builds a fresh one.
     */
    public NetworkBindCallback networkCallback;

    /**
     * Shared by every CommandSender call in this class; replies are switched on the code they were
     * sent with, and several cases chain the next command, so the order 8099 or 3035, then the set
     * command, then 3026, then the upload comes from here.
     */
    public ResponseListenerAdapter responseListener = new ResponseListenerAdapter() {
        @Override
        public void onFailed(int cmd, Response response) {
            // Every failed command first closes the wait dialog so no path leaves it spinning.
            dismissWaitDialog();
            if (cmd == 3012) {
                showConfirmDialog(getString(R.string.response_fail), null);
                return;
            }
            switch (cmd) {
                case 20:
                    break;
                // A failed 8099 or 3035 during rejoin hands the retry to reconnectDevice.
                case 3035:
                case 8099:
                    reconnectDevice();
                    break;
            }
        }

        @Override
        public void onSucceed(int what, Response response) {
            int responseCode = response.getHeaders().getResponseCode();// 响应码
            String result = (String) response.get();// 响应结果
            Logger2.info("UpgradeActivity", "onSucceed what:" + what
                    + ", responseCode:" + responseCode
                    + ", headResult:" + String.format(Locale.getDefault(), "{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis())
                    + ", result:\n" + result);
            // The parsed value becomes the displayed and compared firmware version.
            if (what == 3012) {
                ParseResult pr = ResponseParser.parse(result);
                version = pr.getValue();
                mVersionText.setText(version);
                dismissWaitDialog();
                return;
            }
            switch (what) {
                case 20:   // 1. get firmware
                    // Firmware info may also arrive through the device command channel; it takes
                    // the same parse path as the HTTP answer.
                    parseFirmwareInfo(result);
                    break;
                case 3035:
                    // Same outcome as an accepted 8099: marks CCKit connected and sends set
                    // command 2001, whose reply is handled in case 0.
                    CCKit.getInstance().setConnected(true);
                    CommandSender.sendSetCommand(0, 2001, 0, responseListener);
                    break;
                case 0:
                    // Back to -1 first; only when an upgrade was confirmed does the chain go on
                    // with 3026, otherwise this reply just ends the rejoin.
                    status = -1;
                    if (!isUpgradeReady) {
                        dismissWaitDialog();
                    } else {
                        CommandSender.send(3026, 3026, responseListener);
                    }
                    break;
                case 3026:
                    // Status 4 makes the progress dialog show the upload text; strValue from the
                    // reply is the address that uploadFirmware trims and posts to.
                    status = 4;
                    dismissWaitDialog();
                    ParseResult prU = ResponseParser.parse(result);
                    uploadFirmware(prU.strValue);
                    break;
                case 8099:
                    ParseResult prSd = ResponseParser.parse(result);
                    // Status "0" counts as accepted; any other status falls back to 3035 with a
                    // timeout argument of 20, whose success continues the same way.
                    if ("0".equals(prSd.getStatusValue())) {
                        CCKit.getInstance().setConnected(true);
                        CommandSender.sendSetCommand(0, 2001, 0, responseListener);
                    } else {
                        CommandSender.sendWithTimeout(3035, 3035, 20, responseListener);
                    }
                    break;
            }
        }
    };

    /**
     * 处理SD卡状态
     */
    private void handleSdCardStatus(int status) {
        // Maps the device's SD code to a message. Only 3028 and codes not in the switch leave
        // mSdStatusOk true and show no toast. Called from onClick only when the code isn't 1.
        Logger2.log("status: " + status);
        mSdStatusOk = true;
        switch(status) {
            case 3028:
                mSdStatusOk = true;
                mSdStatus = getString(R.string.sd_card_init_suc);
                break;
            case 3029:
                mSdStatusOk = false;
                mSdStatus = getString(R.string.sd_card_full);
                break;
            case 3024:
                mSdStatusOk = false;
                mSdStatus = getString(R.string.sd_card_err);
                break;
            case 3026:
                mSdStatusOk = false;
                mSdStatus = getString(R.string.sd_card_unformat);
                break;
            case 3027:
                mSdStatusOk = false;
                mSdStatus = getString(R.string.sd_card_not_init);
                break;
            case 0:
                mSdStatusOk = false;
                mSdStatus = getString(R.string.sd_card_removed);
                break;
            case 3025:
                mSdStatusOk = false;
                mSdStatus = getString(R.string.sd_card_unknown_format);
                break;
            case 2:
                mSdStatusOk = false;
                mSdStatus = getString(R.string.sd_card_locked);
                break;
            default:
                break;
        }
        if (!mSdStatusOk) {
            Toast.makeText(getApplicationContext(), mSdStatus, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.firmware_upgrade));

        mVersionText = (TextView) findViewById(R.id.txt_version);
        ImageButton backBtn = (ImageButton) findViewById(R.id.left_btn);
        backBtn.setOnClickListener(this);
        RelativeLayout upgradeButton = (RelativeLayout) findViewById(R.id.layout_upgrade);
        upgradeButton.setOnClickListener(this);

        // The saved SSID is needed later to find the device's Wi-Fi configuration again.
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        mDevSSID = prefs.getString("ssid", null);
        version = getIntent().getStringExtra("version");
        mVersionText.setText(version);
        // A null extra leaves mVersionPrefix null and mVersionNumFix 0, which routes the firmware
        // request to the bare OTA_HOST.
        if (version != null) {
            int versionLastNumPos = version.lastIndexOf(".");
            mVersionPrefix = version.substring(0, versionLastNumPos);
            mVersionNumFix = Integer.parseInt(version.substring(versionLastNumPos + 1));
        }
    }

    /**
     * 执行升级
     */
    public final void startUpgrade(){
        // When the permission is missing, the dialog result for request code 10 sets
        // requestPermission in onRequestPermissionsResult, and onResume calls this method again
        // once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && !PermissionUtil.hasPermission(UpgradeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Android 6.0到9.0需要申请存储权限
            PermissionUtil.requestPermission(UpgradeActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    10);
            return;
        }
        // The wait dialog stays up until a firmware answer, the network timeout or an error closes
        // it.
        showWaitDialog(getString(R.string.processing));
        // 检测当前WIFI名称
        boolean flag = checkNetworkName();
        // On a failed name check checkNetworkName has already queued its own dialog, so nothing
        // more is started.
        if(flag) {
            // Marks CCKit not connected before the app leaves the device network.
            CCKit.getInstance().setConnected(false);
            // The same handler later receives the worker threads' messages, so it must exist
            // before a download or upload starts.
            if (handler == null) {
                handler = new UpgradeHandler(UpgradeActivity.this);
            }
            // 15-second timeout. If no mobile network has been reported by then, shows
            // none_network; dismissing it resets status to 0 and reconnects the device. Once
            // isNetAvailable is true, the runnable does nothing when it fires.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isNetAvailable) {
                        dismissWaitDialog();
                        showConfirmDialog(getString(R.string.none_network), new ConfirmDialog.DismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isUpgradeReady = false;
                                status = 0;
                                reconnectDevice();
                            }
                        });
                    }
                }
            }, 15 * 1000);
            Logger2.log(": ");
            // Status 1 makes onConnectionChanged treat the next broadcast as the wait for mobile
            // data.
            status = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (networkCallback == null) {
                    networkCallback = new NetworkBindCallback(UpgradeActivity.this, NetworkCapabilities.TRANSPORT_CELLULAR); // 获取4G网络
                }
                // The request stays active until reconnectDevice unregisters the callback;
                // NetworkBindCallback.onAvailable continues the flow.
                requestNetwork(UpgradeActivity.this, networkCallback, NetworkCapabilities.TRANSPORT_CELLULAR);
            } else {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Turning Wi-Fi off lets the connection move to mobile data, and the receiver
                // registered below reports that change to onConnectionChanged.
                wifiManager.setWifiEnabled(false);
                Logger2.info("UpgradeActivity", "关闭WiFi");
                if (mConnectionChangeReceiver == null) {
                    mConnectionChangeReceiver = new ConnectionChangeReceiver();
                    mConnectionChangeReceiver.setListener(UpgradeActivity.this);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    registerReceiver(mConnectionChangeReceiver, filter);
                }
            }
        }
    }

    /**
     * 检测当前WiFi名称
     */
    public final boolean checkNetworkName(){
        // Gets the name of the current network, from Wi-Fi first and from the active network's
        // extra info second.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // getSSID wraps names in quotes; they are stripped so the emptiness test below sees the
        // bare name.
        final String connectionWifi = (info == null || info.getSSID() == null) ? null : info.getSSID().replace("\"", "");
        // 检测当前连接的网络名称
        String nwName = connectionWifi;
        // An empty name or the placeholder containing "unknown ssid", which WifiManager gives when
        // it can't report the name, falls back to the active network's extra info.
        if (TextUtils.isEmpty(connectionWifi) || connectionWifi.contains("unknown ssid")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            nwName = (activeNetwork == null || activeNetwork.getExtraInfo() == null)
                    ? null : activeNetwork.getExtraInfo().replace("\"", "");
        }

        // Only a missing name fails; any named network passes, and it is not compared with
        // mDevSSID.
        if (TextUtils.isEmpty(nwName)) {
            // Posted with runOnUiThread so the dialog is created on the main thread whichever
            // thread calls, and skipped when the activity is finishing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        dismissConfirmDialog();
                        mConfirmDialog = new ConfirmDialog(UpgradeActivity.this, null, UpgradeActivity.this.getString(R.string.connection_3), getString(R.string.ok));
                        mConfirmDialog.setCancelable(false);
                        mConfirmDialog.setDismissListener(null);
                        mConfirmDialog.show();
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Receives the worker threads' messages on the main thread. 21 and 23 show download or upload
     * percent from arg1, 22 ends a download below API 23, 24 starts the device upgrade and 25
     * reports failure. The activity is held through a WeakReference.
     */
    public static class UpgradeHandler extends Handler {
        public WeakReference activityRef;

        public UpgradeHandler(UpgradeActivity activity) {
            activityRef = new WeakReference(activity);
        }

        public UpgradeActivity getActivity() {
            return (UpgradeActivity) activityRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 21:
                    getActivity().updateProgressDialog(msg.arg1);
                    break;
                // finish download process
                case 22:
                    // Status 4 makes the first Wi-Fi event after reconnectDevice start the rejoin,
                    // since onConnectionChanged turns 0 or 4 into 2.
                    getActivity().status = 4;
                    getActivity().reconnectDevice();
                    break;
                case 23:
                    getActivity().updateProgressDialog(msg.arg1);
                    break;
                case 24:
                    // The upload wrote its percent into the shared progress field, so it is reset
                    // before progressRunnable starts counting, one tick a second after a
                    // one-second delay.
                    getActivity().status = 5;
                    getActivity().progress = 0;
                    getActivity().updateProgressDialog(0);
                    postDelayed(getActivity().progressRunnable, 1000);
                    // The device is marked not connected while it upgrades; the 3013 callback only
                    // sets status to 6 for any HTTP response or 7 on failure, and progressRunnable
                    // reads that to finish.
                    CCKit.getInstance().setConnected(false);
                    Request upgradeRequest = new Request.Builder().url(CCKit.HOST + "/?custom=1&cmd=3013").build();
                    final Call upgradeCall = getActivity().ensureHttpClient().newCall(upgradeRequest);
                    Logger2.info("UpgradeActivity", "OkHttp enqueue request(3013)");
                    upgradeCall.enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            e.printStackTrace();
                            Logger2.info("UpgradeActivity", "OkHttp onFailure");
                            getActivity().status = 7;
                        }

                        @Override
                        public void onResponse(Call call, okhttp3.Response response) {
                            Logger2.log("OkHttp onResponse");
                            getActivity().status = 6;
                        }
                    });
                    break;
                case 25:
                    // Failure from a download or upload: every progress and wait dialog is closed,
                    // and dismissing the message returns to MainActivity.
                    getActivity().dismissUpgradeDialog();
                    getActivity().dismissWaitDialog();
                    getActivity().showConfirmDialog(getActivity().getString(R.string.upgrade_fail), new ConfirmDialog.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().returnToMain();
                        }
                    });
                    break;
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.log("requestCode: " + requestCode);
        // Request code 1 re-arms the same 15-second no-network timeout that startUpgrade posts.
        if (requestCode == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isNetAvailable) {
                        dismissWaitDialog();
                        showConfirmDialog(getString(R.string.none_network), new ConfirmDialog.DismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isUpgradeReady = false;
                                status = 0;
                                reconnectDevice();
                            }
                        });
                    }
                }
            }, 15 * 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar button share exitUpgrade so both undo an upgrade in progress the
        // same way.
        exitUpgrade();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_btn:
                exitUpgrade();
                break;
            case R.id.layout_upgrade:
                // The upgrade only starts when the SD code is 1. isNetAvailable is cleared first
                // so a true left from an earlier attempt can't silence the new timeout.
                if (CCKit.getInstance().getConfig().getSdStatus() == 1) {
                    isNetAvailable = false;
                    mConfirmDialog = new ConfirmDialog(this, null, getString(R.string.upgrade_need_network), getString(R.string.cancel), getString(R.string.ok));
                    mConfirmDialog.setCancelable(false);
                    mConfirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }

                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            // Confirming starts the flow; cancelling leaves the screen as it was.
                            startUpgrade();
                        }
                    });
                    mConfirmDialog.show();
                } else {
                    handleSdCardStatus(CCKit.getInstance().getConfig().getSdStatus());
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered here too because the receiver may still be waiting when the activity is
        // destroyed mid-upgrade.
        if (mConnectionChangeReceiver != null) {
            mConnectionChangeReceiver.setListener(null);
            unregisterReceiver(mConnectionChangeReceiver);
            mConnectionChangeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Only a flag is set here; the retry happens in onResume after the permission dialog
        // closes. A denial leaves the flag set, so each later resume checks again.
        if (permissions.length > 0 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
            requestPermission = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requestPermission) {
            // startUpgrade runs again only once the permission is really granted; the flag is
            // cleared first so one grant restarts it once.
            if (PermissionUtil.hasPermission(UpgradeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermission = false;
                startUpgrade();
            }
        }
    }

    /**
     * 退出升级
     */
    private void exitUpgrade() {
        // The receiver is dropped before deciding, so no broadcast continues the old flow.
        if (mConnectionChangeReceiver != null) {
            mConnectionChangeReceiver.setListener(null);
            unregisterReceiver(mConnectionChangeReceiver);
            mConnectionChangeReceiver = null;
        }
        Logger2.print("status = " + status);
        // With a step in progress the screen stays open and the device is rejoined; on API 23 and
        // up reconnectDevice sets status to -1, so a second back press then finishes.
        if (status != -1) {
            isUpgradeReady = false;
            status = 0;
            reconnectDevice();
        } else {
            finish();
        }
    }

    private void dismissConfirmDialog() {
        // Dismissal is skipped while the activity is finishing; the same check guards
        // dismissUpgradeDialog.
        if (mConfirmDialog != null && mConfirmDialog.isShowing() && !isFinishing()) {
            mConfirmDialog.dismiss();
        }
    }

    private void dismissWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    public final void dismissUpgradeDialog() {
        if (mUpDialog != null && mUpDialog.isShowing() && !isFinishing()) {
            mUpDialog.dismiss();
        }
    }

    private void returnToMain() {
        dismissConfirmDialog();
        dismissWaitDialog();
        // Opens MainActivity and closes this screen; used after any upgrade result.
        Intent intent = new Intent(UpgradeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void showConfirmDialog(String text, ConfirmDialog.DismissListener dismissListener) {
        // A confirm dialog already showing is replaced. The new one isn't cancelable, so only its
        // button closes it and the dismiss listener then runs; a null listener means nothing
        // follows.
        if (mConfirmDialog != null && mConfirmDialog.isShowing() && !isFinishing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = new ConfirmDialog(this, text);
        mConfirmDialog.setCancelable(false);
        mConfirmDialog.setDismissListener(dismissListener);
        mConfirmDialog.show();
    }

    private void showWaitDialog(String text) {
        // One LoadingDialog is reused for every wait; only its text changes between calls.
        if (mWaitDialog == null) {
            mWaitDialog = new LoadingDialog(this);
            mWaitDialog.setCancelable(false);
        }
        mWaitDialog.setMessage(text);
        mWaitDialog.show();
    }

    public OkHttpClient mOkHttpClient;

    public final OkHttpClient ensureHttpClient() {
        // One client, created lazily, serves the firmware info request, the upload and request
        // 3013, each with 120-second connect, read and write timeouts.
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * Set in startUpgrade or on confirming the upgrade; progressRunnable, the download task and
     * the upload all post through it.
     */
    public UpgradeHandler handler;

    /**
     * Network request callback that, once a network of the wanted transport is available, routes
     * the process through it and asks for firmware info. The activity is held through a
     * WeakReference and looked up on each call.
     */
    public static class NetworkBindCallback extends ConnectivityManager.NetworkCallback {
        public WeakReference activityRef;
        public int transportType;

        public NetworkBindCallback(UpgradeActivity activity, int transportType) {
            activityRef = new WeakReference(activity);
            this.transportType = transportType;
        }

        public UpgradeActivity getActivity() {
            return (UpgradeActivity) activityRef.get();
        }

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            // The activity may already be gone, since it is held weakly.
            if (getActivity() != null) {
                ConnectivityManager tConnMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (tConnMgr != null) {
                    NetworkCapabilities nc = tConnMgr.getNetworkCapabilities(network);
                    if (nc != null) {
                        // Only a network with the requested transport type continues; others are
                        // ignored.
                        if (nc.hasTransport(transportType)) {
                            // After binding, every socket the process opens goes over this
                            // network, so the OTA request uses cellular while Wi-Fi may still be
                            // on the device.
                            tConnMgr.bindProcessToNetwork(network);
                            // Reset so the answer to this new request isn't rejected as a repeat
                            // by parseFirmwareInfo.
                            getActivity().isFirmwareRequested = false;
                            getActivity().isNetAvailable = true;
                            getActivity().handler.removeCallbacks(null);
                            Logger2.info("UpgradeActivity", "4G网络可用");
                            if ("1.0.31".equals(getActivity().mVersionPrefix)) {
                                getActivity().requestFirmwareInfo(OTA_HOST + "/line_672/ota");
                            } else if ("1.0.33".equals(getActivity().mVersionPrefix)) {
                                getActivity().requestFirmwareInfo(OTA_HOST + "/alt_672_b/ota");
                            } else if ("1.0.38".equals(getActivity().mVersionPrefix)) {
                                getActivity().requestFirmwareInfo(OTA_HOST + "/alt_line/672qfn");
                            } else if ("1.0.40".equals(getActivity().mVersionPrefix)) {
                                getActivity().requestFirmwareInfo(OTA_HOST + "/b_b0202q/ota");
                            } else if ("1.0.50".equals(getActivity().mVersionPrefix)) {
                                getActivity().requestFirmwareInfo(OTA_HOST + "/alt_line/b0202g");
                            } else if ("1.0.51".equals(getActivity().mVersionPrefix)) {
                                getActivity().requestFirmwareInfo(OTA_HOST + "/line_b0202b_3/ota");
                            } else if ("1.0.54".equals(getActivity().mVersionPrefix)){
                                getActivity().requestFirmwareInfo(OTA_HOST + "/alt/line/m2121/562");
                            } else if ("1.0.30".equals(getActivity().mVersionPrefix)) {
                                if (getActivity().mVersionNumFix != -1 && getActivity().mVersionNumFix >= 200
                                        && getActivity().mVersionNumFix < 300) {
                                    getActivity().requestFirmwareInfo(OTA_HOST + "/line/ota");
                                } else if (getActivity().mVersionNumFix != -1 && getActivity().mVersionNumFix >= 300) {
                                    getActivity().requestFirmwareInfo(OTA_HOST + "/line_658/ota");
                                } else {
                                    getActivity().requestFirmwareInfo(OTA_HOST);
                                }
                            } else {
                                getActivity().requestFirmwareInfo(OTA_HOST);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void reconnectWifi() {
        // Looks through saved Wi-Fi configurations for the device network and asks to join it.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (Iterator iterator = configurations.iterator(); iterator.hasNext(); ) {
                WifiConfiguration configuration = (WifiConfiguration) iterator.next();
                Logger2.log("reconnect ssid:" + configuration.SSID + ", devWifi:" + mDevSSID);
                // Saved SSIDs may or may not carry quotes, so both forms are compared; only the
                // first match is enabled.
                if (configuration.SSID != null && (configuration.SSID.equals(mDevSSID) || configuration.SSID.equals("\"" + mDevSSID + "\""))) {
                    Logger2.log("enable reconnect ssid:" + configuration.SSID);
                    // Passing true asks WifiManager to connect to this network in preference to
                    // the others.
                    wifiManager.enableNetwork(configuration.networkId, true);
                    break;
                }
            }
        }
    }

    public final void reconnectDevice() {
        // Progress and wait dialogs always close first, whatever step was running.
        dismissUpgradeDialog();
        dismissWaitDialog();
        // 6.0及以上版本直接注册设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Unregistering the callback releases the cellular request, and binding to null
            // returns the process to the default network, which lets the device link work again.
            // Status -1 then marks nothing left to undo.
            ConnectivityManager tConnMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (tConnMgr != null) {
                if (networkCallback != null) {
                    tConnMgr.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                }
                tConnMgr.bindProcessToNetwork(null);
            }
            CCKit.getInstance().setConnected(true);
            status = -1;
            CCKit.getInstance().register(1);
        } else {
            // 6.0以下版本通过WiFi广播重新连接设备
            showWaitDialog(getString(R.string.reconnecting_dev));
            // Below API 23 the flow waits for Wi-Fi to come back; status is left as it was (0 or
            // 4), which onConnectionChanged turns into the rejoin step 2.
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            Logger2.info("UpgradeActivity", "重新连接设备");
            if (mConnectionChangeReceiver == null) {
                mConnectionChangeReceiver = new ConnectionChangeReceiver();
                mConnectionChangeReceiver.setListener(UpgradeActivity.this);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // The Wi-Fi state action is added here so enabling Wi-Fi also produces an event.
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                registerReceiver(mConnectionChangeReceiver, filter);
            }
        }
    }

    public final void requestFirmwareInfo(String url) {
        // Runs asynchronously. Failure shows firmware_no_updated and resets the flow. A response
        // of any HTTP status has its body read on the OkHttp thread, then parsed on the main
        // thread.
        Logger2.debug("UpgradeActivity", "URL : " + url);

        Request request = new Request.Builder().url(url).build();
        final Call call = ensureHttpClient().newCall(request);
        Logger2.info("UpgradeActivity", "OkHttp enqueue request1");
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Logger2.log("OkHttp onFailure:");
                // The OkHttp callback thread can't touch dialogs, so the UI work is posted to the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        showConfirmDialog(getString(R.string.firmware_no_updated), new ConfirmDialog.DismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isUpgradeReady = false;
                                status = 0;
                                reconnectDevice();
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                Logger2.log("OkHttp onResponse1");
                // The body is read here, off the main thread, and only the resulting string is
                // handed over.
                final String body = response.body().string();
                Logger2.log("OkHttp body" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parseFirmwareInfo(body);
                    }
                });
            }
        });
    }

    /**
     * 检查升级文件
     */
    public final synchronized void parseFirmwareInfo(String body) {
        // An empty or null body means no update. Every "no upgrade" dialog in this method resets
        // status to 0 and calls reconnectDevice when dismissed.
        if ("".equals(body) || body == null) {
            dismissWaitDialog();
            showConfirmDialog(getString(R.string.firmware_no_updated), new ConfirmDialog.DismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isUpgradeReady = false;
                    status = 0;
                    reconnectDevice();
                }
            });
            return;
        }
        // A missing item, a missing version or URL, or an answer after one was already accepted
        // all end in the same no-update dialog.
        final OtaItem firmwareItem = ProductParser.parseProductInfo(body);
        // 避免重复检查
        if (isFirmwareRequested || firmwareItem == null || firmwareItem.getFwVersion() == null || firmwareItem.getFwUrl() == null) {
            showConfirmDialog(getString(R.string.firmware_no_updated), new ConfirmDialog.DismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isUpgradeReady = false;
                    status = 0;
                    reconnectDevice();
                }
            });
            return;
        }
        // Set before any dialog so a second answer arriving meanwhile is turned away.
        isFirmwareRequested = true;
        // 首先移除等待加载动画
        dismissWaitDialog();
        if ("".equals(firmwareItem.getFwVersion()) || "".equals(firmwareItem.getFwUrl())) {
            showConfirmDialog(getString(R.string.firmware_no_updated), new ConfirmDialog.DismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isUpgradeReady = false;
                    status = 0;
                    reconnectDevice();
                }
            });
        } else if (firmwareItem.getFwVersion().equalsIgnoreCase(version)) {
            // Only a version string equal to the current one, ignoring case, counts as latest; any
            // other string, older or newer, is offered as an upgrade.
            showConfirmDialog(getString(R.string.firmware_latest_already), new ConfirmDialog.DismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isUpgradeReady = false;
                    status = 0;
                    reconnectDevice();
                }
            });
        } else {
            // 处理需升级新固件的情况
            String sText = String.format(getString(R.string.firmware_latest), firmwareItem.getFwVersion());
            String sTitle = getString(R.string.firmware_prompt);
            String sNegative = getString(R.string.cancel);
            String sPositive = getString(R.string.ok);
            // Cancelling resets to status 0 and rejoins the device, like the other refusal paths.
            mConfirmDialog = new ConfirmDialog(this, null, sText, sTitle, sNegative, sPositive);
            mConfirmDialog.setCancelable(false);
            mConfirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isUpgradeReady = false;
                    status = 0;
                    reconnectDevice();
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    // Status 3 makes updateProgressDialog show the download text; the handler must
                    // exist before the download thread posts progress.
                    isUpgradeReady = true;
                    if (handler == null) {
                        handler = new UpgradeHandler(UpgradeActivity.this);
                    }
                    Logger2.info("UpgradeActivity", "正在下载固件");
                    status = 3;
                    String url = firmwareItem.getFwUrl();
                    if (url != null) {
                        // The file name is the text after the last slash; e.g. a URL ending
                        // "/fw/dvr_1.bin" gives "dvr_1.bin", and a URL with no slash gives the
                        // whole string.
                        int index = url.lastIndexOf("/");
                        fileName = url.substring(index + 1);
                    }
                    startDownload(firmwareItem.getFwUrl(), fileName);
                }
            });
            mConfirmDialog.show();
        }
    }

    /**
     * Percent shared by the download task, the upload body and progressRunnable; each overwrites
     * it, and message 24 resets it to 0.
     */
    public int progress = 0;
    /**
     * Per-tick jump used once status reaches 6, computed on the first such tick.
     */
    public int progressStep = -1;
    /**
     * Number of fast ticks given to reach 100 after status 6.
     */
    public int leftTime = 5;

    /**
     * Ticks once a second after the upload. While status is 5 it creeps up 1 per tick to 99 (about
     * 99 seconds), holds 20 seconds, and reports failure on the next tick at 100. Status 7 fails
     * at once; status 6 fast-forwards and succeeds.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Every tick adds 1 before any status check, so the step below is based on the
            // incremented value.
            progress++;
            if (status == 6) {
                if (leftTime > 0) {
                    leftTime--;
                    if (progressStep == -1) {
                        // Example: progress 21 gives step (100 - 21) / 5 = 15, so the dialog shows
                        // 36, 52, 68, 84 and 100 a second apart. A tick 100 ms later finds
                        // leftTime 0 and reports success.
                        progressStep = (100 - progress) / 5;
                    }
                    Logger2.log("progressRunnable progress:" + progress);
                    progress += progressStep;
                    Logger2.log("progressRunnable progress:" + progress + ", leftTime:" + leftTime);
                    // Above 100 the dialog is clamped to 100 and ticks speed up to 100 ms. If
                    // status 6 arrives during the 20-second hold, the step is 0 and success
                    // follows after five 100 ms ticks.
                    if (progress >= 100) {
                        updateProgressDialog(100);
                        handler.postDelayed(this, 100);
                    } else {
                        updateProgressDialog(progress);
                        handler.postDelayed(this, 1000);
                    }
                } else {
                    onUpgradeSuccess();
                }
            } else if (status == 7) {
                onUpgradeFail();
            } else {
                if (progress < 99) {
                    updateProgressDialog(progress);
                    handler.postDelayed(this, 1000);
                } else if (progress == 99) {
                    updateProgressDialog(progress);
                    handler.postDelayed(this, 20000);
                } else if (progress == 100) {
                    onUpgradeFail();
                }
            }
        }
    };

    public final void onUpgradeFail() {
        // Stops the ticking first so no later tick shows another result, then closes dialogs and
        // deletes the downloaded file.
        handler.removeCallbacks(progressRunnable);
        dismissConfirmDialog();
        dismissWaitDialog();
        dismissUpgradeDialog();
        File destFile = new File(StoragePaths.binDir, fileName);
        if(destFile.exists()) {
            destFile.delete();
        }
        showConfirmDialog(getString(R.string.upgrade_fail), new ConfirmDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                returnToMain();
            }
        });
    }

    public final void onUpgradeSuccess() {
        // Same cleanup as onUpgradeFail; only the message differs, and both return to MainActivity
        // when dismissed.
        handler.removeCallbacks(progressRunnable);
        dismissConfirmDialog();
        dismissWaitDialog();
        dismissUpgradeDialog();
        File destFile = new File(StoragePaths.binDir, fileName);
        if(destFile.exists()) {
            destFile.delete();
        }
        showConfirmDialog(getString(R.string.upgrade_suc), new ConfirmDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                returnToMain();
            }
        });
    }

    public final void updateProgressDialog(int progress) {
        String sProgress = null;
        // The text is chosen by status: 3 download, 4 upload, 5 or 6 upgrade. For any other status
        // the text passed to the dialog is null. Each format string takes the percent as its
        // argument.
        if (status == 3) {
            if (sDownloading == null) {
                sDownloading = getString(R.string.downloading_firmware);
            }
            sProgress = String.format(sDownloading, progress);
        } else if (status == 4) {
            if (sUploading == null) {
                sUploading = getString(R.string.uploading_firmware);
            }
            sProgress = String.format(sUploading, progress);
        } else if (status == 5 || status == 6) {
            if (sUpgrading == null) {
                sUpgrading = getString(R.string.upgrading);
            }
            sProgress = String.format(sUpgrading, progress);
        }
        // Created once and shown on its first update; later calls only refresh text and bar.
        if (mUpDialog == null) {
            mUpDialog = new DownloadProgressDialog(this, R.style.CustomDialog_Dim);
            mUpDialog.setCancelable(false);
        }
        mUpDialog.update(sProgress, progress);
        if (!mUpDialog.isShowing()) {
            mUpDialog.show();
        }
    }

    public final void startDownload(String url, final String fileName) {
        // 设置文件下载进度对话框
        updateProgressDialog(0);
        // Runs on its own thread; the task holds the activity directly and reports back through
        // handler messages and runOnUiThread.
        new Thread(new FirmwareDownloadTask(this, fileName, url)).start();
    }

    /**
     * Downloads the firmware into StoragePaths.binDir, posting throttled percent as message 21,
     * then starts the step back to the device according to the API level.
     */
    public static class FirmwareDownloadTask implements Runnable {
        public final UpgradeActivity activity;
        public final String fileName;
        public final String url;

        public FirmwareDownloadTask(UpgradeActivity activity, String fileName, String url) {
            this.activity = activity;
            this.fileName = fileName;
            this.url = url;
        }

        @Override
        public void run() {
            FileOutputStream fos = null;
            InputStream is = null;
            boolean downloaded = false;
            try {
                File destFile = new File(StoragePaths.binDir, fileName);
                // An old copy is deleted, so the append-mode stream below starts on an empty file.
                if(destFile.exists()) {
                    destFile.delete();
                }
                URL url = new URL(this.url);
                // This connection only supplies the content length; the data is read from a second
                // stream opened with url.openStream().
                URLConnection conn = url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                is = new BufferedInputStream(url.openStream(), 8192);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                fos = new FileOutputStream(destFile, true);
                int lastProgress = 0;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    fos.write(data, 0, count);
                    int step = 1;
                    // Percent of the content length read so far, computed in long; e.g. 3,145,728
                    // of 12,582,912 bytes gives 25.
                    activity.progress = (int) (total * 100 / length);
                    Logger2.info("UpgradeActivity", "1. 下载进度:" + activity.progress);
                    // 进度小于5%时每增加1%通知一次，之后每增加超过5%通知一次
                    if (((activity.progress - lastProgress) >= step && activity.progress < 5) || ((activity.progress - lastProgress) > 5)) {
                        lastProgress = activity.progress;
                        Logger2.info("UpgradeActivity", "2. 更新进度:" + activity.progress);
                        Message msg = activity.handler.obtainMessage();
                        msg.what = 21;
                        msg.arg1 = activity.progress;
                        msg.sendToTarget();
                    }
                }
                fos.flush();
                // Only a full read plus flush marks success; any exception leaves it false.
                downloaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(is);
            }
            Logger2.info("UpgradeActivity", "下载完成");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and up the cellular binding is dropped on the main thread even after a
                // failed download, so the device link is back before either outcome is reported.
                activity.runOnUiThread(() -> activity.reconnectDevice());
                if (!downloaded) {
                    activity.handler.sendEmptyMessage(25);
                    return;
                }
                // After a successful download, status 4 is set and the code waits one second
                // before sending 3026 from this thread; its reply in responseListener starts the
                // upload.
                activity.status = 4;
                try {
                    Thread.sleep(1 * 1000);
                    CommandSender.send(3026, 3026, activity.responseListener);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Below API 23 the result is kept in isUpgradeReady and message 22 starts the
                // Wi-Fi rejoin; after the device accepts, case 0 sends 3026 only if the download
                // worked.
                activity.isUpgradeReady = downloaded;
                activity.handler.sendEmptyMessage(22);
            }
        }
    }

    public final void uploadFirmware(final String url) {
        // Message 23 with 0 shows the upload text at 0% on the main thread before the request
        // starts.
        Message msg = handler.obtainMessage();
        msg.what = 23;
        msg.arg1 = 0;
        msg.sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(StoragePaths.binDir, fileName);
                    //创建MultipartBody.Builder，用于添加请求的数据
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);

                    // The file body is streamed by createFileRequestBody, which posts upload
                    // percent as it writes.
                    RequestBody fileBody = createFileRequestBody(MediaType.parse("application/octet-stream"), file);
                    builder.addFormDataPart("file", file.getName(), fileBody);

                    // The device address minus its last segment is the upload target, e.g. "a/b/c"
                    // becomes "a/b"; prefix "1.0.30" uses CCKit.HOST instead.
                    String bUrl = null;
                    if (url != null && !url.isEmpty()) {
                        bUrl = url.substring(0, url.lastIndexOf("/"));
                    }
                    if ("1.0.30".equals(mVersionPrefix)) {
                        bUrl = CCKit.HOST;
                    }
                    Logger2.info("UpgradeActivity", "准备上传固件 url: " + bUrl);
                    Request request = new Request.Builder()
                            .url(bUrl)
                            .post(builder.build())
                            .build();
                    // execute blocks until the device answers, which is why this runs on its own
                    // thread.
                    okhttp3.Response response = ensureHttpClient().newCall(request).execute();

                    Log.i("UpgradeActivity", "mOkHttpClient response:\n" + response.body().string());
                    // A refused upload is a failed upgrade: no upgrade command follows.
                    if (!response.isSuccessful()) {
                        handler.sendEmptyMessage(25);
                        return;
                    }

                    try {
                        // Short pause before message 24 starts the upgrade request and the
                        // progress ticks.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(24);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any I/O error during the upload, including one rethrown from the body
                    // writer, reports failure through message 25.
                    handler.sendEmptyMessage(25);
                }
            }
        }).start();
    }

    @Override
    public void onConnectionChanged(Context context, Intent intent) {
        // Status 1 means startUpgrade is waiting for mobile data, on the path below API 23.
        if (status == 1) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only a mobile network continues; other changes in this state are ignored.
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isNetAvailable = true;
                handler.removeCallbacks(null);
                Logger2.info("UpgradeActivity", "4G网络可用");
                // The receiver is dropped so later broadcasts can't send the firmware request
                // again.
                if (mConnectionChangeReceiver != null) {
                    mConnectionChangeReceiver.setListener(null);
                    unregisterReceiver(mConnectionChangeReceiver);
                    mConnectionChangeReceiver = null;
                }
                // Runs off the main thread: resets the repeat guard, calls register(-1), waits 500
                // ms, then uses the same version table as NetworkBindCallback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        isFirmwareRequested = false;
                        CCKit.getInstance().register(-1);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if ("1.0.31".equals(mVersionPrefix)) {
                            requestFirmwareInfo(OTA_HOST + "/line_672/ota");
                        } else if ("1.0.33".equals(mVersionPrefix)) {
                            requestFirmwareInfo(OTA_HOST + "/alt_672_b/ota");
                        } else if ("1.0.38".equals(mVersionPrefix)) {
                            requestFirmwareInfo(OTA_HOST + "/alt_line/672qfn");
                        } else if ("1.0.40".equals(mVersionPrefix)) {
                            requestFirmwareInfo(OTA_HOST + "/b_b0202q/ota");
                        } else if ("1.0.50".equals(mVersionPrefix)) {
                            requestFirmwareInfo(OTA_HOST + "/alt_line/b0202g");
                        } else if ("1.0.51".equals(mVersionPrefix)) {
                            requestFirmwareInfo(OTA_HOST + "/line_b0202b_3/ota");
                        } else if ("1.0.54".equals(mVersionPrefix)){
                            requestFirmwareInfo(OTA_HOST + "/alt/line/m2121/562");
                        } else if ("1.0.30".equals(mVersionPrefix)) {
                            if (mVersionNumFix != -1 && mVersionNumFix >= 200
                                    && mVersionNumFix < 300) {
                                requestFirmwareInfo(OTA_HOST + "/line/ota");
                            } else if (mVersionNumFix != -1 && mVersionNumFix >= 300) {
                                requestFirmwareInfo(OTA_HOST + "/line_658/ota");
                            } else {
                                requestFirmwareInfo(OTA_HOST);
                            }
                        } else {
                            requestFirmwareInfo(OTA_HOST);
                        }
                    }
                }).start();
            }
        } else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Events that arrive while Wi-Fi is still off are ignored; the enable event comes
            // later.
            if (!wifiManager.isWifiEnabled()) {
                return;
            }
            // After a cancel (0) or a finished download (4), status becomes 2 and the device
            // network is requested.
            if (status == 0 || status == 4) {
                status = 2;
                reconnectWifi();
            } else if (status == 2) {
                // wifi连接成功启动命令监听
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 the router check decides whether the join worked.
                    if (NetworkUtil.isConnectedToRouter(this)) {
                        Logger2.log("连接成功");
                        if (mConnectionChangeReceiver != null) {
                            mConnectionChangeReceiver.setListener(null);
                            unregisterReceiver(mConnectionChangeReceiver);
                            mConnectionChangeReceiver = null;
                        }
                        // After a 2-second wait, register(1) runs and 8099 is sent with a value
                        // derived from the SSID. Its reply in responseListener continues the
                        // chain.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2 * 1000);
                                    CCKit.getInstance().register(1);
                                    if (mDevSSID != null) {
                                        String res = mDevSSID.replace("\"", "");
                                        // The last four characters of the unquoted SSID are the
                                        // input; e.g. "CAM_1A2B" gives "1A2B". The key comes from
                                        // the saved "model", or an empty string if none is saved.
                                        String lastSsidNum = res.substring(res.length() - 4);
                                        String model = getSharedPreferences("myPref", 0).getString("model", "");
                                        CCAlgo ccAlgo = new CCAlgo();
                                        ccAlgo.encodeKey(model);
                                        String password = ccAlgo.encryptString(lastSsidNum);
                                        CommandSender.sendWithParam(8099, 8099, password, responseListener);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        Logger2.log("############################Reconnect############################");
                        // Not joined yet: the receiver stays registered, so each new event asks
                        // again.
                        reconnectWifi();
                    }
                } else {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    NetworkInfo.State state = networkInfo != null ? networkInfo.getState() : null;
                    Logger2.log("onReceive state:" + state + ", ssid:" + (wifiInfo != null ? wifiInfo.getSSID() : null));
                    // Only a CONNECTED event counts; other states are ignored until the next
                    // broadcast.
                    if (state == NetworkInfo.State.CONNECTED) {
                        if (wifiInfo != null && wifiInfo.getSSID() != null
                                && (wifiInfo.getSSID().equals(mDevSSID) || wifiInfo.getSSID().equals("\"" + mDevSSID + "\""))) {
                            Logger2.log("连接成功");
                            if (mConnectionChangeReceiver != null) {
                                mConnectionChangeReceiver.setListener(null);
                                unregisterReceiver(mConnectionChangeReceiver);
                                mConnectionChangeReceiver = null;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2 * 1000);
                                        CCKit.getInstance().register(1);
                                        if (mDevSSID != null) {
                                            String res = mDevSSID.replace("\"", "");
                                            String lastSsidNum = res.substring(res.length() - 4);
                                            String model = getSharedPreferences("myPref", 0).getString("model", "");
                                            CCAlgo ccAlgo = new CCAlgo();
                                            ccAlgo.encodeKey(model);
                                            String password = ccAlgo.encryptString(lastSsidNum);
                                            CommandSender.sendWithParam(8099, 8099, password, responseListener);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            Logger2.log("############################Reconnect############################");
                            reconnectWifi();
                        }
                    }
                }
            }
        }
    }

    /**
     * 请求指定传输类型的网络
     *
     * @param NetworkTransportType (WIFI类型：NetworkCapabilities.TRANSPORT_WIFI; 蜂窝类型：NetworkCapabilities.TRANSPORT_CELLULAR)
     */
    public void requestNetwork(Context context, NetworkBindCallback networkBindCallback, int NetworkTransportType) {
        // Asks for a network with internet capability on the given transport. The request lasts
        // until unregisterNetworkCallback in reconnectDevice, and the callback gets onAvailable
        // once such a network is up.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest request;
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkTransportType);
            request = builder.build();
            connectivityManager.requestNetwork(request, networkBindCallback);
        }
    }

    /**
     * Request body that streams the file and reports upload percent through message 23.
     * contentLength is the file size.
     */
    public RequestBody createFileRequestBody(final MediaType mediaType, final File file) {
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    Source source = Okio.source(file);
                    Buffer buf = new Buffer();

                    // A zero-length file reads nothing, so the loop ends at once without a
                    // division or a message.
                    final long fileCount = contentLength();
                    long remaining = fileCount;

                    long readCount = 0;
                    int step = 1, lastProgress = 0;
                    final int each = 2 * 1024;
                    // Reads 2 KiB at a time; e.g. a 10,240-byte file gives 20, 40, 60, 80 and 100,
                    // and each is sent because it is more than 5 above the last.
                    while ((readCount = source.read(buf, each)) != -1) {
                        sink.write(buf, readCount);
                        remaining -= readCount;
                        // Written into the shared progress field that the handler resets when
                        // message 24 arrives.
                        progress = (int)(100 * (fileCount - remaining) / fileCount);
                        Logger2.info("UpgradeActivity", "1. 上传固件:" + progress);
                        if (((progress - lastProgress) >= step && progress < 5) || ((progress - lastProgress) > 5)) {
                            lastProgress = progress;
                            Logger2.info("UpgradeActivity", "2. 上传进度:" + progress);
                            Message msg = handler.obtainMessage();
                            msg.what = 23;
                            msg.arg1 = progress;
                            msg.sendToTarget();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The request fails with it, so the upload is not taken for complete.
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return requestBody;
    }
}
