// Stand-in for the services library's Status (not served here): a status code, and an optional resolution to start.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

import unnamed.CredentialResult;

public final class Status implements CredentialResult {
    /** The status code; 0 is success, any other code a failure. */
    public final int i;
    private final PendingIntent resolution;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, PendingIntent resolution) {
        this.i = statusCode;
        this.resolution = resolution;
    }

    /** True when the code is 0 or less. */
    public final boolean c() {
        return i <= 0;
    }

    public final boolean isSuccess() {
        return c();
    }

    /** True when a resolution can be started. */
    public final boolean b() {
        return resolution != null;
    }

    /** Starts the resolution for a result under the given request code; does nothing without one. */
    public final void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public final Status getStatus() {
        return this;
    }

    @Override
    public final String toString() {
        return "Status{statusCode=" + i + ", resolution=" + resolution + "}";
    }
}
