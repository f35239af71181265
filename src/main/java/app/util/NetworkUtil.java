/*
 * Wi-Fi helpers. One reads the current DHCP gateway and checks it against two fixed device gateway
 * strings. Another opens a Wi-Fi settings screen, falling back through three intents and logging
 * which one launched. intToIp turns the packed gateway integer into dotted text for that check.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.svw.dvr.R;

public abstract class NetworkUtil {

    /**
     * 检测当前WiFi网关是否为设备的地址
     */
    public static boolean isConnectedToRouter(Context context) {
        // Uses the application context so the service lookup does not hold the caller's context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off means false without reading DHCP data.
        if (wifiManager.isWifiEnabled()) {
            Logger2.logWithTag("NetworkUtil", "isWifiEnabled:" + wifiManager.isWifiEnabled());
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // DhcpInfo packs the gateway with its first octet in the low byte, which is the order
            // intToIp reads.
            String gatewayIp = intToIp(dhcpInfo.gateway);
            // Only these two exact gateway strings count as being on the device's network.
            if (gatewayIp.equals("192.168.1.254") || gatewayIp.equals("192.168.1.10")) {
                return true;
            }
        }
        return false;
    }


    /**
     * 跳转到系统wifi设置页面
     *
     * @param context Context
     */
    public static void openWifiSettings(Context context) {
        //确保wifi已开启
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()){
            // On Android 10 and later this call has no effect for ordinary apps and returns false.
            wifiManager.setWifiEnabled(true);
        }
        // Logged in finally: -1 none launched, 2 Wi-Fi settings, 1 network picker, 3 general
        // settings.
        int result = -1;
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            // resolveActivity confirms a handler exists before starting, avoiding
            // ActivityNotFoundException and driving the fallback chain.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                result = 2;
                launchSetupActivity(context, intent);
            } else {
                intent = new Intent();
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    result = 1;
                    launchSetupActivity(context, intent);
                } else {
                    intent = new Intent();
                    intent.setAction(Settings.ACTION_SETTINGS);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        result = 3;
                        // The general settings screen is started without the extra fields.
                        context.startActivity(intent);
                    }
                }
            }
        } catch (Exception exception) {
            // Any launch error is logged rather than thrown; result keeps the value set before the
            // failure.
            exception.printStackTrace();
        } finally {
            Log.i("NetworkUtil", "跳转结果:" + result);
        }
    }

    /**
     * Adds four extras, two boolean flags and two labels from app resources, then starts the
     * activity; whether they change anything depends on the receiving screen.
     */
    public static void launchSetupActivity(Context context, Intent intent) {
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("extra_prefs_set_next_text", context.getString(R.string.done));
        intent.putExtra("extra_prefs_set_back_text", context.getString(R.string.back));
        intent.putExtra("wifi_enable_next_on_connect", true);
        context.startActivity(intent);
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
}
