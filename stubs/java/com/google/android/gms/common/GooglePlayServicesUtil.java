// Stand-in for the services library's availability helper (not served here): the sign-in services are absent on this host.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** The sign-in services are not installed here, so this reports SERVICE_MISSING. */
    public static int isGooglePlayServicesAvailable(Context context) {
        // Fixed here, while the library reports SUCCESS when the services are present.
        return ConnectionResult.SERVICE_MISSING;
    }

    /** A plain dialog telling the user the services are unavailable (error code shown). */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Sign-in services are not available on this device (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
