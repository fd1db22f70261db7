// Stand-in for the services library's nearby BleSignalImpl (not served here): a bluetooth signal reading, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BleSignalImplCreator;

public final class BleSignalImpl implements Parcelable {
    public static final Parcelable.Creator<BleSignalImpl> CREATOR = new BleSignalImplCreator();

    public final int a;
    public final int b;
    public final int c;

    public BleSignalImpl(int version, int rssi, int txPower) {
        this.a = version;
        this.b = rssi;
        this.c = txPower;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        BleSignalImplCreator.writeToParcel(this, dest);
    }
}
