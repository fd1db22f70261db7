// Stand-in for the services library's nearby NearbyDeviceId (not served here): one nearby device id, parcelable.
package com.google.android.gms.nearby.messages.devices;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.NearbyDeviceIdCreator;

public final class NearbyDeviceId implements Parcelable {
    public static final Parcelable.Creator<NearbyDeviceId> CREATOR = new NearbyDeviceIdCreator();

    public final int b;
    public final int c;
    public final byte[] d;

    public NearbyDeviceId(int version, int type, byte[] bytes) {
        this.b = version;
        this.c = type;
        this.d = bytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        NearbyDeviceIdCreator.writeToParcel(this, dest);
    }
}
