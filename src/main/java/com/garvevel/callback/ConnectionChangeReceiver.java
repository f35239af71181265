/*
 * Asks ServerSnChecker to check the serial number with the server when the device's network
 * changes to a state that calls for it. On API 26 and later, any Wi-Fi state broadcast triggers
 * the check whenever NetworkUtil.isConnectedToRouter is false. On older releases, the check runs
 * when Wi-Fi connects to an SSID other than the one saved under "ssid" in the "myPref"
 * preferences. A connectivity broadcast for an available mobile network also triggers the check.
 * Every check passes the context held in contextRef, not the broadcast's context, so the
 * registering code must fill in contextRef and tag.
 */
package com.garvevel.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.garvevel.cckit.CCKit;

import app.util.Logger2;
import app.util.NetworkUtil;
import util.ServerSnChecker;

import java.lang.ref.WeakReference;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    public String tag;
    public WeakReference contextRef;

    //获取连接信息 WIFI,4G等
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A blocked CCKit silences every branch, so no check runs and nothing is logged.
        if (CCKit.getInstance().isBlocked()) {
            return;
        }
        //判断wifi连接状态变化
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            // From API 26 on, the intent's SSID is not read. The decision rests only on
            // NetworkUtil.isConnectedToRouter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!NetworkUtil.isConnectedToRouter(context)) {
                    Logger2.log(tag, "WiFi checkSNWithServer");
                    ServerSnChecker.checkSnWithServer(((Context) contextRef.get()));
                }
            } else {
                NetworkInfo netWorkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo mWifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

                String currSSID = null;
                NetworkInfo.State state = netWorkInfo.getState();
                if (mWifiInfo != null) {
                    currSSID = mWifiInfo.getSSID();
                }

                Logger2.log(tag, "onReceive NETWORK_STATE_CHANGED_ACTION state:" + state + ", ssid:" + currSSID);
                //判断网络是否已经连接
                if (state == NetworkInfo.State.CONNECTED) {
                    // A connected state with a null or empty SSID is ignored, because there is
                    // nothing to compare.
                    if (!TextUtils.isEmpty(currSSID)) {
                        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                        String connectSsid = prefs.getString("ssid", null);
                        // The saved SSID may lack the quotes that WifiInfo adds to readable names,
                        // so both forms count as a match. For example, saved Home against current
                        // "Home" (with quotes) matches the second test and skips the check.
                        if (!currSSID.equals(connectSsid) && !currSSID.equals("\"" + connectSsid + "\"")) {
                            Logger2.log(tag, "WiFi checkSNWithServer");
                            ServerSnChecker.checkSnWithServer(((Context) contextRef.get()));
                        }
                    }
                }
            }
        } else if (!CCKit.getInstance().isBlocked() && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            //获取联网状态的NetworkInfo对象
            NetworkInfo info = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null) {
                //如果当前的网络可用
                if (info.isAvailable()) {

                    // Wi-Fi and other network types fall through here and trigger no check from
                    // this branch.
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Logger2.log(tag, "4G checkSNWithServer");
                        ServerSnChecker.checkSnWithServer(((Context) contextRef.get()));
                    }
                }
            }
        }
    }
}
