// Stand-in for the services library's ConnectionResult (not served here): why a client could not connect.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /** The error code. */
    public final int c;
    /** The resolution to start, or null. */
    public final PendingIntent d;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.c = errorCode;
        this.d = resolution;
    }

    /** True when a resolution can be started. */
    public final boolean a() {
        return c != SUCCESS && d != null;
    }

    @Override
    public final String toString() {
        return "ConnectionResult{statusCode=" + c + ", resolution=" + d + "}";
    }
}
