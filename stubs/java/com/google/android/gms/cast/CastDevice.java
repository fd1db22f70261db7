// Stand-in for the services library's CastDevice (not served here): the one cast route's device, read from the route extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {
    static final String EXTRA_ID = "unnamed.cast.EXTRA_DEVICE_ID";
    static final String EXTRA_NAME = "unnamed.cast.EXTRA_DEVICE_NAME";
    static final String EXTRA_CAPABILITIES = "unnamed.cast.EXTRA_DEVICE_CAPABILITIES";

    public final String id;
    /** The friendly name. */
    public final String d;
    private final int capabilities;

    public CastDevice(String id, String friendlyName, int capabilities) {
        this.id = id;
        this.d = friendlyName;
        this.capabilities = capabilities;
    }

    /** The device a route stands for, or null when the extras name none. */
    public static CastDevice getFromBundle(Bundle extras) {
        // This reads the three keys putInto writes, while the library's getFromBundle reads one
        // parcelable CastDevice extra.
        if (extras == null || extras.getString(EXTRA_ID) == null) {
            return null;
        }
        return new CastDevice(extras.getString(EXTRA_ID), extras.getString(EXTRA_NAME), extras.getInt(EXTRA_CAPABILITIES));
    }

    /** Writes this device into route extras, for getFromBundle. */
    public void putInto(Bundle extras) {
        extras.putString(EXTRA_ID, id);
        extras.putString(EXTRA_NAME, d);
        extras.putInt(EXTRA_CAPABILITIES, capabilities);
    }

    /** True when the device has every capability bit given. */
    public boolean hasCapabilities(int[] wanted) {
        for (int capability : wanted) {
            if ((capabilities & capability) != capability) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "CastDevice{" + d + " (" + id + ")}";
    }
}
