/*
 * Does no work when started and asks not to be restarted by the system. Its purpose is its
 * lifecycle hooks. When the app's task is removed, it releases the cast player activity, cancels
 * all app notifications and stops itself. When it is destroyed, it writes forceL3 as true to the
 * default preferences.
 */
package com.sysavex.canalplay.prod.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.sysavex.canalplay.prod.activities.GoogleCastPlayerActivity;
import com.sysavex.canalplay.prod.application.App;

import unnamed.Logger;

public class ClearFromRecentService extends Service {

    private final String appTag = "LOG_ONCLEAR_APP";

    public IBinder onBind(Intent arg0) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("Service Started");
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("forceL3", true).apply();
        } catch (Exception e) {
        }
        Logger.debug("Service Destroyed");
    }

    /**
     * Each cleanup step has its own try, so an exception in one does not skip the ones after it.
     */
    public void onTaskRemoved(Intent rootIntent) {
        try {
            GoogleCastPlayerActivity.getInstance().release();
        } catch (Exception e) {

        }
        try {
            App.notificationManager.cancelAll();
        } catch(Exception e) {
            
        }
        ClearFromRecentService.this.stopSelf();
    }

}
