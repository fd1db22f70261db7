// Stand-in for the services library's nearby StartScanRequest (not served here): a request to start a bootstrap scan, parcelable.
package com.google.android.gms.nearby.bootstrap.request;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.BinderInterface;

import unnamed.StartScanRequestCreator;

public final class StartScanRequest implements Parcelable {
    public static final Parcelable.Creator<StartScanRequest> CREATOR = new StartScanRequestCreator();

    public final int a_3;
    public final byte d;
    public final IInterface b;
    public final IInterface c;

    public StartScanRequest(int version, byte mediumMask, IBinder errorCallback, IBinder scanCallback) {
        this.a_3 = version;
        this.d = mediumMask;
        this.b = BinderInterface.wrap(errorCallback);
        this.c = BinderInterface.wrap(scanCallback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        StartScanRequestCreator.writeToParcel(this, dest);
    }
}
