/*
 * Runs the home screen. Its bottom bar opens the add-device page, the local album or the Me page,
 * and it routes the tab switches those pages report back. Each page is started for a result with
 * its own request code, and onActivityResult maps the result code to the next page to open. This
 * lets Me and the album hand over to another tab just by finishing with a result. onCreate also
 * prepares the shared CCKit request queue, registers the Wi-Fi and home-key receivers that
 * onDestroy unregisters, and opens the agreement page until it has been accepted.
 */
package com.garvevel.dvr;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvevel.WiFiDisconnectionReceiver;
import com.garvevel.cckit.CCKit;
import com.garvevel.helper.HomeWatcherReceiver;
import com.svw.dvr.R;

import app.util.Logger2;
import dialog.ConfirmDialog;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    public String tag = "MainActivity";

    /**
     * Each receiver field is non-null only while registered; the register methods and onDestroy
     * rely on that so nothing is registered or unregistered twice.
     */
    public WiFiDisconnectionReceiver wifiReceiver = null;
    public HomeWatcherReceiver homeWatcher = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // From the Me page: result 1 switches to add device, result 2 to the album, and anything
        // else just returns here.
        if(requestCode == 3) {

            if(resultCode == 1) {
                // Add Device
                Logger2.debug("add device");
                openAddDevice();

            } else if (resultCode == 2){

                // local album
                openLocalAlbum();
            }
        } else if(requestCode == 2) {
            // From the album: result 3 switches to Me and result 1 to add device.
            if(resultCode == 3) {
                // me
                openMe();

            } else if(resultCode == 1) {
                // go to add device
                openAddDevice();
            }
        } else if(requestCode == 4 && resultCode != RESULT_OK) {
            // agreement refused
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // In landscape, Back only turns the screen back to portrait and is consumed; the quit
        // dialog appears only on a portrait Back.
        Configuration config = this.getResources().getConfiguration();
        Logger2.log("MainActivity orientation:"+config.orientation + ", " + getRequestedOrientation());

        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            return;
        }

        // Quitting asks first; cancel leaves everything as it is.
        ConfirmDialog confirmDialog = new ConfirmDialog(this,null,getString(R.string.quit_confirm),
                getString(R.string.cancel), getString(R.string.ok));
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel


            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                // ok
                finishAffinity();
                // finishAffinity closes this task's activities and System.exit then ends the whole
                // process.
                System.exit(0);
            }
        });

        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The three bottom-bar ids call the same open methods that onActivityResult uses for tab
        // switches.
        switch (v.getId()) {
            case R.id.txt_dash_cam:
                openAddDevice();
                break;

            case R.id.txt_album:
                openLocalAlbum();
                break;

            case R.id.txt_me:
                openMe();
                break;
            default:

                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Logger2.log("MainActivity onCreate");

        TextView titleText = findViewById(R.id.toolbar_title);
        titleText.setText(getString(R.string.liveview_title));

        ImageButton leftBtn = findViewById(R.id.left_btn);
        leftBtn.setVisibility(View.INVISIBLE);

        TextView text = findViewById(R.id.txt_dash_cam);
        text.setOnClickListener(this);

        text = findViewById(R.id.txt_album);
        text.setOnClickListener(this);

        text = findViewById(R.id.txt_me);
        text.setOnClickListener(this);

        //CCKit create request queue;
        CCKit.getInstance().ensureRequestQueue();
        // Resets the connection flag each time this activity is created.
        CCKit.getInstance().setConnected(false);


        //Register wifi receiver
        registerWifiReceiver();

        //Register Home key receiver
        registerHomeWatcher();

        //Agreement until accepted
        if (getSharedPreferences("myPref", MODE_PRIVATE).getBoolean("isAgreement", true)) {
            // The preference reads true when it was never written, so a first run shows the
            // agreement; under code 4 a result other than RESULT_OK finishes this activity.
            startActivityForResult(new Intent(this, AgreementActivity.class), 4);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the CCKit resources prepared in onCreate before the receivers are removed.
        CCKit.getInstance().release();
        //unregister receiver
        if(wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            // Cleared so a later registerWifiReceiver call registers afresh.
            wifiReceiver = null;
        }
        if (homeWatcher != null) {
            unregisterReceiver(homeWatcher);
            homeWatcher = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public final void registerWifiReceiver() {
        if (wifiReceiver == null) {
            wifiReceiver = new WiFiDisconnectionReceiver();
            IntentFilter filter = new IntentFilter();
            // Covers general connectivity changes as well as Wi-Fi state, network and supplicant
            // changes, so the receiver hears both Wi-Fi being switched off and the link dropping.
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiver(wifiReceiver, filter);
        }
    }

    public final void registerHomeWatcher() {
        if (homeWatcher == null) {
            homeWatcher = new HomeWatcherReceiver();
            IntentFilter homeFilter = new IntentFilter();
            homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Not exported: other apps cannot send to this receiver, while system broadcasts such
            // as screen-off still arrive.
            ContextCompat.registerReceiver(this, homeWatcher, homeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * open addDevice page
     */
    public final void openAddDevice() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        // Request codes used by this activity are 1 for add device, 2 for the album, 3 for Me and
        // 4 for the agreement. onActivityResult acts on 2, 3 and 4.
        startActivityForResult(intent, 1);
    }

    /**
     * open local album page
     */
    public final void openLocalAlbum() {
        Intent intent = new Intent(this, LocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 4);
        intent.putExtras(bundle);
        // Under request code 2 the album can return 1 or 3 to switch tabs.
        startActivityForResult(intent, 2);
    }

    /**
     * open me page
     */
    public final void openMe() {
        Intent intent = new Intent(this, MeActivity.class);
        // Me finishes with 1 or 2 to switch tabs; see the requestCode 3 branch.
        startActivityForResult(intent, 3);
    }
}
