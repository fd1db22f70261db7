package com.sysavex.canalplay.prod;

import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.telephony.TelephonyManager;

import java.io.File;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import com.sysavex.canalplay.prod.application.App;

/** App as a device starts it: there the external cache folder that getExternalCacheDir names exists; the host makes none. */
public class HostApp extends App {

    @Override
    public void onCreate() {
        File cache = getExternalCacheDir();
        if (cache != null) cache.mkdirs();
        // A device's StatFs tells the size and free space of the download folder's disk; the host's tells none.
        File files = getFilesDir();
        ShadowStatFs.registerStats(files, (int) (files.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), (int) (files.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (files.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        // A device has the store's billing service to bind; here its intent binds the stand-in (unnamed.InAppBillingService)
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        // A device's UI mode manager tells the configuration's mode (television on a TV); the host's tells none.
        Shadows.shadowOf((UiModeManager) getSystemService(UI_MODE_SERVICE)).setCurrentModeType(getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK);
        // A device's network has a known type; the host's mobile network has none, which the sign-in SDK counts as offline.
        Shadows.shadowOf((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        super.onCreate();
    }
}
