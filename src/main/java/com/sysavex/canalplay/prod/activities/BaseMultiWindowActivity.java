package com.sysavex.canalplay.prod.activities;

import android.app.Activity;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.sysavex.canalplay.prod.R;

/**
 * Base of the phone activities whose layouts follow the multi-window state. The state can be
 * asked on every API level: before API 24 there is no multi-window, so it is false.
 */
public class BaseMultiWindowActivity extends AppCompatActivity {

    /**
     * The toolbar's navigation icon: a close cross while the page is in a window of its own
     * (multi-window), the back arrow otherwise.
     */
    protected static void updateNavigationIcon(Activity activity, Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        // isInMultiWindowMode exists from API 24 on. The level check comes first, so older devices
        // never call it.
        boolean multiWindow = Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
        toolbar.setNavigationIcon(multiWindow ? R.drawable.abc_ic_clear_material : R.drawable.abc_ic_ab_back_material);
    }

    @Override
    public boolean isInMultiWindowMode() {
        // The same guard applies to every caller and subclass.
        return Build.VERSION.SDK_INT >= 24 && super.isInMultiWindowMode();
    }
}
