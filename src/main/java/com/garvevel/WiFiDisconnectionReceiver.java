/*
 * Listens for Wi-Fi and connectivity broadcasts and decides when to call
 * CCKit.getInstance().handleConnectionAbort(). onReceive logs each action, then branches on four
 * actions: Wi-Fi state changes, network state changes, connectivity changes and supplicant state
 * changes. Apart from the Wi-Fi disabled event, every path calls the abort only after
 * NetworkUtil.isConnectedToRouter(context) returns false, so that check is the final gate. Nothing
 * is kept between broadcasts; each call reads the intent, system services and shared preferences
 * afresh.
 */
package com.garvevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.garvevel.cckit.CCKit;

import app.util.Logger2;
import app.util.NetworkUtil;

public class WiFiDisconnectionReceiver extends BroadcastReceiver
{
    public final String logTag = "ConnectReceiver";
    
    @Override
    public void onReceive( Context context, Intent intent )
    {
        // A null or unlisted action matches none of the branches below, so it is only logged.
        String action = intent.getAction();
        Logger2.info( logTag, "action:" + action );
        
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals( action ))
        {
            // A missing extra reads as 0, which is not WIFI_STATE_DISABLED, so it never triggers
            // the abort.
            int wState = intent.getIntExtra( WifiManager.EXTRA_WIFI_STATE, 0 );
            Logger2.error( logTag, "WIFI_STATE_CHANGED_ACTION Wifi state:" + wState );
            // Only the disabled state aborts, and it does so without the router check; every other
            // Wi-Fi state is just logged.
            if (wState == WifiManager.WIFI_STATE_DISABLED)
            {
                Logger2.error( logTag, "--> WIFI_STATE_CHANGED_ACTION WIFI_STATE_DISABLED" );
                CCKit.getInstance().handleConnectionAbort();
            }
        }
        else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals( action ))
        {
            // From API 26 onward the SSID comes from WifiManager rather than the intent and is
            // only logged; the abort depends solely on the router check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                WifiManager wifiManager = (WifiManager)context.getApplicationContext()
                .getSystemService( Context.WIFI_SERVICE );
                String currentSSID = null;
                // With no connection info the SSID stays null and is logged as "null".
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null)
                {
                    currentSSID = wifiInfo.getSSID();
                }
                Logger2.error( logTag, "NETWORK_STATE_CHANGED_ACTION Network currentSSID:" + currentSSID );
                
                if (!NetworkUtil.isConnectedToRouter( context ))
                {
                    Logger2.error( logTag, "--> NETWORK_STATE_CHANGED_ACTION Network currentSSID:" + currentSSID );
                    CCKit.getInstance().handleConnectionAbort();
                }
            }
            else
            {
                // Below API 26 the network state and Wi-Fi info are taken from the broadcast's
                // extras.
                NetworkInfo netInfo = intent.getParcelableExtra( WifiManager.EXTRA_NETWORK_INFO );
                WifiInfo wifiInfo = intent.getParcelableExtra( WifiManager.EXTRA_WIFI_INFO );
                NetworkInfo.State state = netInfo.getState();
                
                String currentSSID = null;
                if (wifiInfo != null)
                {
                    currentSSID = wifiInfo.getSSID();
                }
                
                Logger2.error( logTag, "NETWORK_STATE_CHANGED_ACTION Network state:" + state + ", currentSSID:" + currentSSID );
                
                // A connected state with a known SSID is checked against the Wi-Fi network saved
                // in preferences.
                if ((state == NetworkInfo.State.CONNECTED) && !TextUtils.isEmpty( currentSSID ))
                {
                    // The saved network is read from the private "myPref" preferences under key
                    // "ssid"; if nothing is stored, devWifi is null.
                    SharedPreferences prefs = context.getSharedPreferences( "myPref", Context.MODE_PRIVATE );
                    String devWifi = prefs.getString( "ssid", null );
                    Logger2.error( logTag, "NETWORK_STATE_CHANGED_ACTION Network state:" + state + ", currentSSID:" + currentSSID + ", devWifi:" + devWifi );
                    
                    // The SSID may be reported with or without surrounding quotes
                    boolean isDevWifi = currentSSID.equals( devWifi ) || currentSSID.equals( "\"" + devWifi + "\"" );
                    // For example, with "MyNet" saved and the SSID reported as "\"MyNet\"",
                    // isDevWifi is true and nothing happens; joining any other network aborts only
                    // if the router check fails.
                    if (!isDevWifi)
                    {
                        Logger2.error( logTag, "--> NETWORK_STATE_CHANGED_ACTION Network state:" + state + ", currentSSID:" + currentSSID + ", devWifi:" + devWifi );
                        
                        if (!NetworkUtil.isConnectedToRouter( context ))
                        {
                            CCKit.getInstance().handleConnectionAbort();
                        }
                    }
                }
                else if ((state == NetworkInfo.State.DISCONNECTED) && TextUtils.isEmpty( currentSSID ))
                {
                    // Reached only for a disconnected state with no SSID; other states such as
                    // connecting fall through without action.
                    Logger2.error( logTag, "--> NETWORK_STATE_CHANGED_ACTION Network state:" + state + ", currentSSID:" + currentSSID );
                    
                    if (!NetworkUtil.isConnectedToRouter( context ))
                    {
                        CCKit.getInstance().handleConnectionAbort();
                    }
                }
            }
            
        }
        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals( action ))
        {
            // Looks at the currently active network rather than at the intent's extras.
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
            
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // With no active network the method returns after logging, so this branch never aborts
            // in that case.
            if (null == activeNetwork)
            {
                Logger2.error( logTag, "CONNECTIVITY_ACTION activeNetwork == null" );
                return;
            }
            // All network details are gathered into one log line before any decision is made.
            String info = "CONNECTIVITY_ACTION isConnect:" + activeNetwork.isConnected() + ", available:" + activeNetwork.isAvailable() + ", isRoaming:" + activeNetwork.isRoaming();
            info += ", Type:" + activeNetwork.getType();
            info += ", TypeName:" + activeNetwork.getTypeName();
            info += ", State:" + activeNetwork.getState();
            info += ", DetailedState:" + activeNetwork.getDetailedState().name();
            info += ", SubtypeName:" + activeNetwork.getSubtypeName();
            info += ", ExtraInfo:" + activeNetwork.getExtraInfo();
            
            Logger2.error( logTag, info );
            
            // A network that exists but is not connected also ends handling without an abort.
            if (!activeNetwork.isConnected())
            {
                Logger2.error( logTag, "CONNECTIVITY_ACTION !activeNetwork.isConnected" );
                return;
            }
            // A Wi-Fi network is only logged, a mobile network is passed to the router check, and
            // any other type is ignored.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
            {
                Logger2.error( logTag, "CONNECTIVITY_ACTION TYPE_WIFI 可用" );
            }
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                Logger2.error( logTag, "--> CONNECTIVITY_ACTION TYPE_MOBILE 可用" );
                if (!NetworkUtil.isConnectedToRouter( context ))
                {
                    CCKit.getInstance().handleConnectionAbort();
                }
            }
        }
        else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals( action ))
        {
            // A missing extra yields null, which does not equal DISCONNECTED, so it is only
            // logged.
            SupplicantState state = intent.getParcelableExtra( WifiManager.EXTRA_NEW_STATE );
            Logger2.error( logTag, "SUPPLICANT_STATE_CHANGED_ACTION state:" + state );
            if (SupplicantState.DISCONNECTED.equals( state ))
            {
                if (!NetworkUtil.isConnectedToRouter( context ))
                {
                    CCKit.getInstance().handleConnectionAbort();
                }
            }
        }
    }
}
