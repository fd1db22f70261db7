// Stand-in for the services library's nearby Device (not served here): a bootstrap device and its bluetooth ids, parcelable.
package com.google.android.gms.nearby.bootstrap;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DeviceCreator;

public final class Device implements Parcelable {
    public static final Parcelable.Creator<Device> CREATOR = new DeviceCreator();

    public final int a;
    public final String b;
    public final String c;
    public final String d;
    public final byte e;

    public Device(int version, String bluetoothHardwareId, String bluetoothDiscoveryPrefix,
                  String bluetoothServicePrefix, byte semanticType) {
        this.a = version;
        this.b = bluetoothHardwareId;
        this.c = bluetoothDiscoveryPrefix;
        this.d = bluetoothServicePrefix;
        this.e = semanticType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DeviceCreator.writeToParcel(this, dest);
    }
}
