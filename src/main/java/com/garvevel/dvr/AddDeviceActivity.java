/*
 * Guides the phone onto a device's Wi-Fi network and verifies the device before opening live view.
 * onCreate stores a key in preferences and builds a one-page ViewPager. It then runs a permission
 * chain: location, then phone state on Android R and above, then standBy. standBy checks the
 * current SSID on a background thread. When the SSID contains "CAR", it sends an encrypted SSID
 * suffix as request 8099; otherwise it re-enables the saved network, with ConnectionChangeReceiver
 * and an 8-second TimeoutTask racing to decide the outcome. responseListener chains the requests
 * by their "what" code until it starts LiveView3Activity, and dialog, receiver, timeoutTask,
 * handler, pageIndex and retryCount are shared across these paths.
 */
package com.garvevel.dvr;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvevel.cckit.CCKit;
import com.garvevel.dvr.fragment.Fragment1;
import com.garvevel.util.CCAlgo;
import com.svw.dvr.R;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import dialog.ConfirmDialog;

import ui.LoadingView;

import app.device.media.LocalMediaStore;
import app.device.media.ParseResult;

import app.util.CommandSender;
import util.DeviceInfoStore;
import app.util.Logger2;
import app.util.NetworkUtil;
import app.util.PermissionUtil;
import app.util.ResponseParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AddDeviceActivity extends BaseActivity {

    public ViewPager viewPager;
    /**
     * Pages for the ViewPager; standBy, dismissLoadingFragment and the 8015 handler cast the page
     * at pageIndex to LoadingView, so every page added here must implement it.
     */
    public ArrayList<Fragment> fragments;
    public FragmentManager fragmentManager;
    //点的点击指示器
    public ImageView[] pointViews;
    /**
     * Index of the indicator dot selected at start; it must be below fragments.size(), which is 1
     * after onCreate.
     */
    public int initialIndex = 0;
    /**
     * Holds the dialog from toWiFiSetting, standBy and the 8099 failure path; dismissConfirmDialog
     * closes it before a new one is assigned. The permission dialogs use locals and are not
     * tracked here.
     */
    public ConfirmDialog dialog;

    /**
     * Counts reconnect attempts in standBy; at most 5 are made, and onResume resets it to 0.
     */
    public int retryCount = 0;
    /**
     * Saved device SSID read from the "ssid" preference; saveDevWifi stores it as WifiInfo reports
     * it, quotes included, so it can equal WifiConfiguration.SSID directly. It is null until a
     * device has been saved.
     */
    public String devSsid = null;
    /**
     * Registered at most once by connectToExistWiFi; the receiver itself, TimeoutTask and onStop
     * unregister it and set it back to null.
     */
    public ConnectionChangeReceiver receiver;//连接状态变化接收器
    /**
     * onResume resets it to false, so the settings screen can be opened again after returning.
     */
    public boolean exitRequested = false; //退出请求标志，导向设备wifiNm设置后置true
    public SharedPreferences prefs;
    /**
     * Created lazily on the main looper by setTimeout; while it is null, removeTimeout does
     * nothing.
     */
    public Handler handler;
    /**
     * Follows onPageScrolled's position and picks the LoadingView page that standBy and the
     * response handlers update.
     */
    public int pageIndex = 0;
    /**
     * When false, onResume closes whatever dialog is still showing.
     */
    public boolean keepDialog = false;
    /**
     * Stops onResume from running standBy on the first resume, since onCreate's permission chain
     * already ends in standBy.
     */
    public boolean firstResume = true;
    public TimeoutTask timeoutTask; //超时设置任务

    /**
     * Waits for network-state broadcasts until the connected SSID matches the target. It then
     * unregisters itself, closes the dialog, cancels the timeout and reruns standBy one second
     * later on the UI thread.
     */
    public static class ConnectionChangeReceiver extends BroadcastReceiver {
        public String logTag = "ConnectChangeReceiver";
        /**
         * A weak reference keeps the activity collectable; if get() returns null, the instanceof
         * test below fails and nothing happens.
         */
        public WeakReference activityRef;
        public String ssid = null;

        public ConnectionChangeReceiver(Context context, String wifi) {
            activityRef = new WeakReference<Context>(context);
            ssid = wifi;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                Log.i(logTag, "onReceive action:" + intent.getAction() + ", " + wifiInfo.getSSID());
            }
            // WifiInfo usually reports the SSID in quotes, so both forms are accepted: target X
            // matches X or "X". A target that already carries quotes matches only by plain
            // equality.
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())
                    && (wifiInfo.getSSID().equals(ssid) || wifiInfo.getSSID().equals("\"" + ssid + "\""))) {
                Log.i(logTag, "Connect successfully");
                if (activityRef.get() instanceof AddDeviceActivity) {
                    final AddDeviceActivity activity = (AddDeviceActivity) activityRef.get();
                    // Unregistering first stops later broadcasts from starting standBy again, and
                    // the null keeps onStop from unregistering a second time.
                    if (activity.receiver != null) {
                        context.unregisterReceiver(activity.receiver);
                        activity.receiver = null;
                    }
                    activity.dismissConfirmDialog();
                    // Without this, the pending TimeoutTask would still show the Wi-Fi settings
                    // dialog after the connection succeeded.
                    activity.removeTimeout();
                    // Waits one second on a separate thread, then posts standBy to the UI thread,
                    // because standBy touches the page views.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.standBy();
                                    }
                                });
                            } catch (InterruptedException e) {
                                // If the sleep is interrupted, standBy is not run.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * setTimeout posts this with an 8000 ms delay. If it is not cancelled and the activity is not
     * finishing, it resets the page, shows the Wi-Fi settings dialog and unregisters the receiver.
     */
    public static class TimeoutTask implements Runnable {
        /**
         * Checked first in run, so a cancelled task does nothing even if it is still queued.
         */
        public boolean cancelled = false;

        public WeakReference activityRef;

        public TimeoutTask(AddDeviceActivity activity) {
            activityRef = new WeakReference<Context>(activity);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) return;
            if (!((AddDeviceActivity) activityRef.get()).isFinishing()) {
                ((AddDeviceActivity) activityRef.get()).dismissLoadingFragment();
                ((AddDeviceActivity) activityRef.get()).toWiFiSetting();
                // Unregistering here stops a late connection from restarting verification behind
                // the dialog just shown.
                if (((AddDeviceActivity) activityRef.get()).receiver != null) {
                    ((AddDeviceActivity) activityRef.get()).unregisterReceiver(((AddDeviceActivity) activityRef.get()).receiver);
                    ((AddDeviceActivity) activityRef.get()).receiver = null;
                }
            }
        }

    }

    /**
     * Serves the fragments list by position; the page count follows the list size.
     */
    public class PicCarouseVpAdapter extends FragmentPagerAdapter {

        public PicCarouseVpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Scans the saved configurations for one whose SSID equals ssid exactly, then enables that
     * network with disableOthers set. It returns true on a match and false when the list is null
     * or has no match. When called from this activity, it also registers the connection receiver.
     */
    public static boolean connectToExistWiFi(Context context, String ssid) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Logger2.log("connectToExistWiFi setWifiEnabled:" + wifi.isWifiEnabled());
        List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
        Logger2.log("configs length:" + (configs == null ? null : configs.size()));
        if (configs != null) {
            for (WifiConfiguration wfc : configs) {
                String configSsid = wfc.SSID;
                // Entries without an SSID are skipped so the equals call below cannot hit null.
                if (configSsid == null) {
                    continue;
                }
                if (configSsid.equals(ssid)) {
                    Logger2.log("-->enable reconnect ssid:" + wfc.SSID);
                    if (context instanceof AddDeviceActivity) {
                        AddDeviceActivity activity = (AddDeviceActivity) context;
                        // Registering only when none exists keeps repeated retries from stacking
                        // several receivers.
                        if (activity.receiver == null) {
                            activity.receiver = new ConnectionChangeReceiver(context, ssid);
                            activity.registerReceiver(activity.receiver,
                                    new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        wifi.enableNetwork(wfc.networkId, true);
                    } else {
                        wifi.enableNetwork(wfc.networkId, true);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces the current dialog with a prompt to join the device Wi-Fi. Cancel restores the help
     * view. Confirm opens the system Wi-Fi settings once, guarded by exitRequested until onResume
     * clears it.
     */
    public void toWiFiSetting() {
        Logger2.log("dialogToWiFiSetting");
        // Once the activity is finishing, no new dialog is shown.
        if (isFinishing()) {
            return;
        }
        dismissConfirmDialog();
        dialog = new ConfirmDialog(this, null, getString(R.string.connect_dev_wifi),
                getString(R.string.cancel), getString(R.string.ok));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissLoadingFragment();
            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                if (exitRequested) return;
                exitRequested = true;
                NetworkUtil.openWifiSettings(AddDeviceActivity.this);
            }
        });
        dialog.show();
    }

    //校验设备，等待时转圈圈
    public final void standBy() {
        // Switches the current page to the verifying state, then runs the connection check on a
        // new thread and handles its result on the main thread.
        Logger2.log("fragmentIndex " + pageIndex);
        // Throws ClassCastException if the current page does not implement LoadingView.
        LoadingView lv = (LoadingView) fragments.get(pageIndex);
        lv.setLoadingText(getString(R.string.device_verifying));
        lv.setLoadingVisibility(View.VISIBLE);
        lv.setHelpVisibility(View.GONE);

        // Emits true when a command chain has started and false when the settings dialog should
        // appear. It completes without a value when a reconnect and timeout have been armed, or
        // emits nothing when the permission dialog is shown.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // The SSID is read only when NetworkUtil reports a router connection; otherwise
                // control falls through to the reconnect branch.
                boolean stat = NetworkUtil.isConnectedToRouter(AddDeviceActivity.this);
                if (stat) {
                    WifiManager wifiManager = (WifiManager) getApplicationContext().
                            getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String currentWifi = null;
                    // Without fine location the SSID cannot be read: it stays null and the dialog
                    // below asks for the permission.
                    if (wifiInfo != null && ContextCompat.checkSelfPermission(AddDeviceActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != -1) {
                        if (wifiInfo.getSSID() != null) {
                            // Strips the quotes, so "\"ABCD_1234\"" becomes ABCD_1234.
                            currentWifi = wifiInfo.getSSID().replace("\"", "");
                        }
                    }
                    Logger2.log("getApplicationContext ssid " + currentWifi);
                    Logger2.log("currentWifi:" + currentWifi + ", devWifi:" + devSsid);
                    // Covers a missing SSID and the system placeholder "<unknown ssid>", both of
                    // which occur when the location permission is lacking.
                    if (TextUtils.isEmpty(currentWifi)
                            || currentWifi.contains("unknown ssid")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Built on the UI thread. It cannot be cancelled, and confirming
                                // opens this app's details screen in system settings so the
                                // permission can be granted.
                                if (!isFinishing()) {
                                    dismissConfirmDialog();

                                    dialog = new ConfirmDialog(AddDeviceActivity.this, null, getString(R.string.connection_3),
                                            getString(R.string.cancel), getString(R.string.ok));
                                    dialog.setCancelable(false);
                                    dialog.setListener(new ConfirmDialog.ConfirmListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }

                                        @Override
                                        public void onConfirm(DialogInterface dialog) {
                                            Intent intent = new Intent();
                                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        });
                        // Nothing is emitted here, so the subscriber leaves the spinner running
                        // behind the dialog.
                        return;
                    }
                    Logger2.log("currentWifi:" + currentWifi + ", devWifi:" + devSsid);
                    // An SSID containing "CAR" counts as the device's own network.
                    if (currentWifi.contains("CAR")) {
                        Logger2.trace("1, startup");
                        //startup.
                        CCKit.getInstance().register(1);
                        try {
                            // Pauses the background thread 500 ms between register(1) and the
                            // first command.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Takes the last four characters, so ABCD_1234 gives 1234; the SSID must
                        // have at least four characters at this point.
                        String wifiEndFour = currentWifi.substring(
                                currentWifi.length() - 4);
                        // Key written under "model" in onCreate; it seeds the cipher that encrypts
                        // the suffix.
                        String modelKey = prefs.getString("model", "");
                        CCAlgo algo = new CCAlgo();
                        algo.encodeKey(modelKey);
                        // The reply to request 8099 is handled in responseListener.onSucceed under
                        // what == 8099.
                        CommandSender.sendWithText(8099, 8099,
                                algo.encryptString(wifiEndFour), responseListener);
                        // True keeps the spinner running while the command chain continues.
                        subscriber.onNext(true);
                        return;
                    }
                }
                if (devSsid != null) {
                    Logger2.log("2, connectToExistWiFi:" + devSsid);
                    // Retries are capped at 5 per resume; after that, or without a matching saved
                    // network, false is emitted.
                    if (retryCount < 5) {
                        ++retryCount;
                        // On a match, either the receiver (on connection) or TimeoutTask (after 8
                        // s) decides what happens next; onCompleted emits nothing, so the spinner
                        // stays.
                        if (connectToExistWiFi(AddDeviceActivity.this, devSsid)) {
                            setTimeout();
                            subscriber.onCompleted();
                            return;
                        }
                    }
                    subscriber.onNext(false);
                } else {
                    // No saved device SSID exists, so false sends the user to the Wi-Fi settings
                    // dialog.
                    Logger2.error("3, toWiFiSetting");
                    subscriber.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object aBoolean) {
                // False hides the spinner and shows the Wi-Fi settings dialog; true needs no
                // action here.
                boolean stat = (boolean) aBoolean;
                if (!stat) {
                    dismissLoadingFragment();
                    toWiFiSetting();
                }
            }
        });
    }

    /**
     * Cancels and dequeues the pending timeout; this is a no-op before setTimeout has run.
     */
    public final void removeTimeout() {
        if (handler != null && timeoutTask != null) {
            Logger2.log("removeTimeout cancel");
            timeoutTask.cancel();
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Stores the current SSID under "ssid" as WifiInfo reports it, quotes included; the next
     * onCreate reads it back as devSsid. Null or empty values are not saved.
     */
    public final void saveDevWifi() {
        //得到当前连接的Wi-Fi
        WifiManager wifiManager = (WifiManager) getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String devWifi = null;
        if (wifiInfo != null) {
            if (wifiInfo.getSSID() != null) {
                devWifi = wifiInfo.getSSID();
            }
        }
        if (!TextUtils.isEmpty(devWifi)) {
            Logger2.log("saveDevWifi SSID:" + devWifi);
            prefs.edit().putString("ssid", devWifi).apply();
        }
    }

    /**
     * Undoes standBy's page state: hides the spinner and shows the help view again.
     */
    private void dismissLoadingFragment() {
        LoadingView lv = (LoadingView) fragments.get(pageIndex);
        lv.setLoadingVisibility(View.GONE);
        lv.setHelpVisibility(View.VISIBLE);
    }

    /**
     * Dismisses only a dialog that is showing, and never while the activity is finishing.
     */
    private void dismissConfirmDialog() {
        if (dialog != null && dialog.isShowing()) {
            if (!isFinishing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Keeps at most one timeout queued by cancelling any earlier task before posting a new one for
     * 8000 ms.
     */
    public final void setTimeout() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            handler.removeCallbacks(timeoutTask);
        }
        timeoutTask = new TimeoutTask(this);
        handler.postDelayed(timeoutTask, 8000);
    }

    /**
     * Handles every request in the chain, routing on the what code, which each call sets to the
     * same value as its command number.
     */
    public OnResponseListener responseListener = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {
            Logger2.log("onStart what:" + what);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            int responseCode = response.getHeaders().getResponseCode();
            // Formats the response code and network time for the log line below.
            String headResult = String.format(Locale.getDefault(),"{响应码:%1$d, 耗时:%2$d毫秒}", responseCode, response.getNetworkMillis());
            String result = response.get();
            Logger2.log("#######AddDevice onSucceed what:" + what + ", responseCode:" + responseCode
                    + ", headResult:" + headResult + ", result:"
                    + '\n' + result);
            // For 8099, status "0" sends 8015; "-256" sends 3035 with value 20, whose reply then
            // sends 8015. Any other or missing status shows the verify-failed dialog.
            if (what == 8099) {
                ParseResult ret = ResponseParser.parse(result);
                String ack = null;
                if (ret != null) {
                    if (ret.status != null) {
                        ack = ret.status;
                    }
                }
                if (ack != null && ack.equals("0")) {
                    CommandSender.send(
                            8015,
                            8015,
                            responseListener);
                } else if (ack != null && ack.equals("-256")) {
                    CommandSender.sendWithValue(
                            3035, 3035, 20, responseListener);
                } else {
                    dismissLoadingFragment();
                    dismissConfirmDialog();
                    dialog = new ConfirmDialog(AddDeviceActivity.this, getString(R.string.device_verify_fail),
                            getString(R.string.ok));
                    dialog.show();
                }
            }
            else if (what == 3035) {
                // A successful 3035 leads to the same 8015 request as status "0" does.
                CommandSender.send(
                        8015,
                        8015,
                        responseListener);
            }
            else if (what == 8015) {
                // The raw status, SN and MAC go to preferences whenever the reply parses,
                // including on failure.
                ParseResult ret = ResponseParser.parse(result);
                String ack = null;
                if (ret != null) {
                    if (ret.status != null) {
                        ack = ret.status;
                    }
                    prefs.edit()
                            .putString("responseStatus", ack)
                            .putString("responseSN", ret.getSnValue())
                            .putString("responseMacAddr", ret.getMacAddr())
                            .apply();
                }
                // Only status "0" with a 20-character SN and a 17-character MAC, such as
                // AA:BB:CC:DD:EE:FF, continues the chain. The other cases report "-2", "-1" or
                // "-255" and leave the spinner showing.
                if (ack != null && ack.equals("0")) {
                    String sn = ret.getSnValue();
                    String macAddr = ret.getMacAddr();
                    if (sn != null && sn.length() == 20) {
                        if (macAddr != null && macAddr.length() == 17) {
                            DeviceInfoStore.save(AddDeviceActivity.this, sn, macAddr);

                            LoadingView lv = (LoadingView) fragments.get(pageIndex);
                            lv.setLoadingText(getString(R.string.syncing_time));
                            lv.setLoadingVisibility(View.VISIBLE);
                            lv.setHelpVisibility(View.GONE);
                            // Clears the media store and config from any earlier device before the
                            // new device's values arrive.
                            LocalMediaStore.resetInstance();
                            CCKit.getInstance().getConfig().update(null);
                            // Time sync and parameter requests go out together; only the 3006
                            // reply advances the chain, since 3005 has no branch here.
                            CommandSender.syncTime(
                                    3005,
                                    3005,
                                    responseListener);
                            CommandSender.requestParams(3006,
                                    3006,
                                    responseListener);
                        } else {
                            CCKit.getInstance().uploadInfo("-2", sn, macAddr);
                        }
                    } else {
                        CCKit.getInstance().uploadInfo("-1", sn, macAddr);
                    }
                } else {
                    CCKit.getInstance().uploadInfo("-255", null, null);
                }
            }
            else if (what == 3006) {
                // Saves the current network as the device SSID for later reconnects, then requests
                // 3012.
                saveDevWifi();
                CommandSender.send(
                        3012,
                        3012,
                        responseListener);
            }
            else if (what == 3012) {
                ParseResult ret = ResponseParser.parse(result);
                // The parsed 3012 value updates the config before live view opens; this activity
                // finishes and the connected flag is set.
                CCKit.getInstance().getConfig().update(ret.getValue());
                if (!isFinishing()) {
                    Intent intent = new Intent(AddDeviceActivity.this, LiveView3Activity.class);
                    startActivity(intent);
                    finish();
                    CCKit.getInstance().setConnected(true);
                }
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Any failed request resets the page and shows the Wi-Fi settings dialog.
            Logger2.error("#######AddDevice onResponseListener Error:" + response.getException().getMessage());
            dismissLoadingFragment();
            toWiFiSetting();
        }

        @Override
        public void onFinish(int what) {
            Logger2.log("onFinish what:" + what);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // A granted location permission moves on to the phone-state check, and a granted
        // phone-state permission starts standBy; denials end the chain here.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                    && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                checkPhonePermission();
                return;
            } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                    && Manifest.permission.READ_PHONE_STATE.equals(permissions[i])) {
                standBy();
                return;
            }
        }
    }

    /**
     * Starts the permission chain, using request code 10; "prohibit" closes the dialog and nothing
     * further happens.
     */
    public final void checkLocationPermission() {
        if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.request_location_permission),
                    getString(R.string.permission_prohibit), getString(R.string.permission_allow));
            dialog.setCancelable(false);
            dialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

                @Override
                public void onConfirm(DialogInterface dialog) {
                    PermissionUtil.requestPermission(AddDeviceActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION, 10);
                }
            });
            dialog.show();
        } else {
            checkPhonePermission();
        }
    }

    public final void checkPhonePermission() {
        // READ_PHONE_STATE is required only on Android R and above; older versions go straight to
        // standBy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                ConfirmDialog dialog = new ConfirmDialog(this, null, getString(R.string.request_telephone_permission),
                        getString(R.string.permission_prohibit), getString(R.string.permission_allow));
                dialog.setCancelable(false);
                dialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        PermissionUtil.requestPermission(AddDeviceActivity.this,
                                Manifest.permission.READ_PHONE_STATE, 10);
                    }
                });
                dialog.show();
                return;
            }
        }
        standBy();
    }

    public final void startStateCheck() {
    }

    public final void stopStateCheck() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        Logger2.log("AddDeviceActivity onCreate");
        // Provides the "ssid", "model" and response entries that the rest of the activity reads
        // and writes.
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        devSsid = prefs.getString("ssid", null);
        SharedPreferences.Editor editor = prefs.edit();
        // Overwrites the model key on every creation; standBy reads it to seed the cipher.
        editor.putString("model", "MODEL_KEY_PLACEHOLDER");
        editor.commit();

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finishing so the settings dialog's confirm action cannot open Wi-Fi
                // settings.
                exitRequested = true;
                finish();
            }
        });
        //初始化控件
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        //给碎片集合初始化
        fragments = new ArrayList<>();
        // A single page, so one indicator dot is created below and pageIndex stays 0.
        fragments.add(new Fragment1());

        fragmentManager = getSupportFragmentManager();
        //给ViewPager设置适配器
        viewPager.setAdapter(new PicCarouseVpAdapter(fragmentManager));
        //给ViewPager设置监听事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a scroll, position is the leftmost visible page, and that value becomes
                // pageIndex.
                pageIndex = position;
            }

            @Override
            public void onPageSelected(int position) {
                //这里写改变点是显示状态的方法
                for (int i = 0; i < pointViews.length; i++) {
                    //选中当前点的图片，没选中的是另一个图片
                    pointViews[i].setSelected(position == i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        LinearLayout layout_point = (LinearLayout) findViewById(R.id.layout_point);
        layout_point.removeAllViews();
        pointViews = new ImageView[fragments.size()];
        for (int i = 0; i < pointViews.length; i++) {
            pointViews[i] = new ImageView(this);
            pointViews[i].setImageResource(R.drawable.sel_point);
            layout_point.addView(pointViews[i]);
        }
        // Marks the dot at initialIndex as selected at start.
        pointViews[initialIndex].setSelected(true);

        // The chain ends in standBy once both permissions are held.
        checkLocationPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag so toWiFiSetting can open the settings screen again after the user
        // returns from it.
        exitRequested = false;

        if (!keepDialog) {
            dismissConfirmDialog();
        }

        startStateCheck();

        // Each return to the screen allows five fresh reconnect attempts.
        this.retryCount = 0;
        // The same permission conditions as onCreate, checked silently on a return to this screen
        // (onCreate's check starts standBy on the first resume).
        if (!firstResume && PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                standBy();
            }
        }
        firstResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopStateCheck();
        // If unregistering throws, the exception is only printed and receiver keeps its reference.
        if (receiver != null) {
            try {
                this.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the page and closes the tracked dialog.
        dismissLoadingFragment();
        dismissConfirmDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whether or not it carries data, finishes this screen with RESULT_OK, passing
        // the result's extras on when present; requestCode and resultCode are not checked.
        if (data != null) {
            Bundle bundle = data.getExtras();
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
