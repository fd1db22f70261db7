/*
 * Handles broadcast actions from cast controls. A toggle-play action is sent as a fixed JSON
 * message through App.sendCastMessage. A stop action is re-sent as an activity intent to
 * GoogleCastPlayerActivity, carrying the title, both image URLs, the content ID, the MVSID and the
 * vitrine extras copied from the incoming intent. Empty or unknown actions do nothing.
 */
package com.sysavex.canalplay.prod.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.activities.GoogleCastPlayerActivity;
import com.sysavex.canalplay.prod.application.App;

import unnamed.Logger;

public class CastRemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("intent onReceive:" + intent.getAction());
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // Only these two exact action strings are handled; any other action falls through
                // without effect.
                if (action.equals("ACTION_TOGGLE_PLAY")) {
                    App.sendCastMessage("{\"action\":true,\"actionName\":\"togglePlay\"}");
                }
                else if (action.equals("ACTION_STOP")) {
                    // Forward the stop action to GoogleCastPlayerActivity
                    Intent cast = new Intent(App.appContext, GoogleCastPlayerActivity.class);
                    cast.setAction(action);
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_LAUNCH_ADJACENT
                    cast.addFlags(268439552);
                    // An extra missing from the incoming intent comes back as null and is copied
                    // as null, so the activity always gets the same set of keys.
                    cast.putExtra("INTENT_TITLE", intent.getStringExtra("INTENT_TITLE"));
                    cast.putExtra("INTENT_IMAGE_URL_PORTRAIT", intent.getStringExtra("INTENT_IMAGE_URL_PORTRAIT"));
                    cast.putExtra("INTENT_IMAGE_URL_LANDSCAPE", intent.getStringExtra("INTENT_IMAGE_URL_LANDSCAPE"));
                    cast.putExtra("INTENT_CONTENTID", intent.getStringExtra("INTENT_CONTENTID"));
                    cast.putExtra("INTENT_MVSID", intent.getStringExtra("INTENT_MVSID"));
                    cast.putExtra("INTENT_VITRINE", intent.getStringExtra("INTENT_VITRINE"));
                    // The activity is started from the application context rather than the
                    // receiver's context, which is why the new-task flag above is needed.
                    App.appContext.startActivity(cast);
                }
            }
        }
    }
}
