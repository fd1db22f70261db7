// Stand-in for the services library's nearby NearbyDeviceFilter (not served here): a filter on nearby device ids, parcelable.
package com.google.android.gms.nearby.messages.devices;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.NearbyDeviceFilterCreator;

public final class NearbyDeviceFilter implements Parcelable {
    public static final Parcelable.Creator<NearbyDeviceFilter> CREATOR = new NearbyDeviceFilterCreator();

    public final int a;
    public final int b;
    public final byte[] c;
    public final boolean d;

    public NearbyDeviceFilter(int version, int idType, byte[] ids, boolean deviceAttached) {
        this.a = version;
        this.b = idType;
        this.c = ids;
        this.d = deviceAttached;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        NearbyDeviceFilterCreator.writeToParcel(this, dest);
    }
}
