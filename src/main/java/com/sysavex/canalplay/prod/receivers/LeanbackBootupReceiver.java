/*
 * Reacts to the boot-completed broadcast with a chain of nested callbacks, so each step runs only
 * after the previous one signals that it is ready. App startup runs first. The stored auth token
 * is then restored if none is held in memory, remote configuration is initialised and the pass SDK
 * is started asynchronously. When the SDK reports that it has started, the recommendation service
 * is started on device type 4 and the web socket service on every device.
 */
package com.sysavex.canalplay.prod.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.services.UpdateRecosService;
import com.sysavex.canalplay.prod.services.WebSocketService;

import fr.evrenex.cansso.sdkandroid.response.Profile;

import java.util.List;

import unnamed.AppStartup;
import unnamed.AuthManager;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.PassSdkHelper;
import unnamed.RemoteConfiguration;

public class LeanbackBootupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("BootupActivity initiated");
        // The action is matched by suffix; any other action delivered here is ignored.
        if (intent.getAction().endsWith("android.intent.action.BOOT_COMPLETED")) {
            AppStartup.startWithContext(App.appContext, DeviceUtils.deviceLabel, new AppStartup.StartCallback() {
                @Override
                public void onReady() {
                    // A token already held in memory is kept; only an empty or null one is
                    // replaced by the saved value, which may itself be null.
                    if (TextUtils.isEmpty(AuthManager.token)) {
                        AuthManager.token = App.preferences.getString("Authenticate.token", null);
                    }
                    RemoteConfiguration.init(App.appContext, DeviceUtils.deviceLabel);
                    PassSdkHelper.startSdkAsync(App.appContext, new PassSdkHelper.SdkListener() {
                        @Override
                        public void onSdkStarted(boolean isReady) {

                            // This runs whatever isReady reports, and only device type 4 gets the
                            // recommendation service.
                            if (DeviceUtils.deviceType == 4) {
                                App.appContext.startService(new Intent(App.appContext, UpdateRecosService.class));
                            }

                            // A failure to start the web socket service is swallowed so that boot
                            // handling does not crash.
                            try {
                                App.appContext.startService(new Intent(App.appContext, WebSocketService.class));
                            } catch (Exception e) {
                            }
                        }

                        // The remaining SDK callbacks are left empty; boot handling only reacts to
                        // onSdkStarted.
                        @Override
                        public void onTokenRefreshed(int i, String s) { }

                        @Override
                        public void onProfilesLoaded(List<Profile> profileList) { }

                        @Override
                        public void onSdkStartResult(int i, String s) { }

                        @Override
                        public void onLoggedOut() { }

                    });
                }
            });
        }
    }
}
