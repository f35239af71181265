/*
 * Sets one of two flags on the shared AppStatusTracker in response to system broadcasts. A
 * screen-off broadcast sets disconnectWifiOnBackground. A broadcast whose "reason" extra is
 * "homekey" sets checkWifiOnBackground. Every broadcast is logged before anything else.
 */
package com.garvevel.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.status.AppStatusTracker;
import app.util.Logger2;

/**
 * Watches the home key and the screen going off, the two ways the app leaves the foreground, and
 * arms the tracker's background handling: leaving by the home key lets the camera screens close
 * the camera's Wi-Fi at once, the screen going off after a while (AppStatusTracker reads both
 * flags when the last activity stops).
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppStatusTracker tracker = AppStatusTracker.getInstance();
        Logger2.info("HomeWatcherReceiver", intent.getAction() + " " + intent.getStringExtra("reason"));
        // The tracker may not exist yet; the broadcast is then only logged.
        if (tracker == null) {
            return;
        }
        // Screen-off is checked first. Any other broadcast whose reason is not "homekey" changes
        // no flag.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            tracker.disconnectWifiOnBackground = true;
        } else if ("homekey".equals(intent.getStringExtra("reason"))) {
            tracker.checkWifiOnBackground = true;
        }
    }
}
