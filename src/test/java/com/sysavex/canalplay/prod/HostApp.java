package com.sysavex.canalplay.prod;

import java.io.File;

import com.sysavex.canalplay.prod.application.App;

/** App as a device starts it: there the external cache folder that getExternalCacheDir names exists; the host makes none. */
public class HostApp extends App {

    @Override
    public void onCreate() {
        File cache = getExternalCacheDir();
        if (cache != null) cache.mkdirs();
        super.onCreate();
    }
}
