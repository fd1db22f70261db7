package com.sysavex.canalplay.prod.activitiesleanback;

import android.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import org.json.JSONObject;

import unnamed.Content;
import unnamed.Logger;

/**
 * Base of the TV screens: shows one fragment over the TV backgrounds and reads the item the
 * screen was opened for.
 */
public class LeanbackBaseActivity extends FragmentActivity {

    /** Sets the TV browse layout and puts the fragment in it. */
    protected final void showFragment(Fragment fragment) {
        setContentView(R.layout.activity_leanback_browse);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    /** The item put as json in INTENT_PARENT by the screen that opened this one, or null. */
    protected final Content getParentContent() {
        try {
            Content content = new Content();
            Content.parse(content, new JSONObject(getIntent().getStringExtra("INTENT_PARENT")));
            return content;
        } catch (Exception e) {
            Logger.error("== no INTENT_PARENT ==> " + e);
            return null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }
}
