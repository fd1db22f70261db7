package com.sysavex.canalplay.prod.activities;

import unnamed.Logger;

import com.sysavex.canalplay.prod.application.App;

/**
 * Base of the activities that show no cast button: like BaseCastActivity, it frees the image
 * cache when memory runs low.
 */
public class BaseNoCastActivity extends BaseMultiWindowActivity {

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.warn("== onLowMemory == onTrimMemory: " + level);
        App.clearImageCache();
    }
}
