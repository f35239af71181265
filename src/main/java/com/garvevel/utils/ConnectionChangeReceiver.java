/*
 * Forwards every broadcast it receives, with its context and intent, to the one listener set
 * through setListener; which broadcasts arrive depends on how the receiver is registered.
 */
package com.garvevel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    public ConnectionChangeListener listener;
    public String tag = "ConnectChangeReceiver";

    public interface ConnectionChangeListener {
        void onConnectionChanged(Context context, Intent intent);
    }

    public void setListener(ConnectionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the broadcast is dropped.
        if (this.listener != null) {
            this.listener.onConnectionChanged(context, intent);
        }
    }
}
