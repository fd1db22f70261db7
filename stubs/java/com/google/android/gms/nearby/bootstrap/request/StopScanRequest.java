// Stand-in for the services library's nearby StopScanRequest (not served here): a request to stop a bootstrap scan, parcelable.
package com.google.android.gms.nearby.bootstrap.request;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.internal.BinderInterface;

import unnamed.StopScanRequestCreator;

public final class StopScanRequest implements Parcelable {
    public static final Parcelable.Creator<StopScanRequest> CREATOR = new StopScanRequestCreator();

    public final int a_3;
    public final IInterface b;

    public StopScanRequest(int version, IBinder scanCallback) {
        this.a_3 = version;
        this.b = BinderInterface.wrap(scanCallback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        StopScanRequestCreator.writeToParcel(this, dest);
    }
}
