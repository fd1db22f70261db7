// Stand-in for the services library's nearby NearbyDevice (not served here): a nearby device with its ids and name, parcelable.
package com.google.android.gms.nearby.messages.devices;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.NearbyDeviceCreator;

public final class NearbyDevice implements Parcelable {
    public static final Parcelable.Creator<NearbyDevice> CREATOR = new NearbyDeviceCreator();

    public final int b;
    /** The primary id; not set by this constructor. */
    public final NearbyDeviceId c;
    /** The url; not set by this constructor. */
    public final String d;
    public final String e;
    public final NearbyDeviceId[] f;
    public final String[] g;

    public NearbyDevice(int version, String name, NearbyDeviceId[] ids, String[] names) {
        this.b = version;
        this.c = null;
        this.d = null;
        this.e = name;
        this.f = ids;
        this.g = names;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        NearbyDeviceCreator.writeToParcel(this, dest, flags);
    }
}
