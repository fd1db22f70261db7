package com.sysavex.canalplay.prod;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import java.io.File;

import org.robolectric.Shadows;

import com.sysavex.canalplay.prod.application.App;

/** App as a device starts it: there the external cache folder that getExternalCacheDir names exists; the host makes none. */
public class HostApp extends App {

    @Override
    public void onCreate() {
        File cache = getExternalCacheDir();
        if (cache != null) cache.mkdirs();
        // A device has the store's billing service to bind; here its intent binds the stand-in (unnamed.InAppBillingService)
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
        super.onCreate();
    }
}
