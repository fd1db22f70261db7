/*
 * Checks connectivity through NetworkUtils on every broadcast it receives and passes the result to
 * a listener supplied at construction.
 */
package com.sysavex.canalplay.prod.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.EventListener;

import unnamed.Logger;
import unnamed.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public final ConnectivityListener listener;

    public NetworkChangeReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = NetworkUtils.isConnected(context);
        Logger.debug("== onReceive == connected: " + isConnected);
        // A null listener is allowed; the check and the log still run, but nothing is notified.
        if (listener != null) {
            // Callback
            listener.onConnectivityChanged(isConnected);
        }
    }

    public interface ConnectivityListener extends EventListener {
        void onConnectivityChanged(Boolean isConnected);
    }
}
