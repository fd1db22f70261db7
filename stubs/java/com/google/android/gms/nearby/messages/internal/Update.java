// Stand-in for the services library's nearby Update (not served here): one change seen by a subscriber, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.nearby.messages.Message;

import unnamed.UpdateCreator;

public final class Update implements Parcelable {
    public static final Parcelable.Creator<Update> CREATOR = new UpdateCreator();

    public final int a;
    public final int b;
    public final Message c;
    public final DistanceImpl d;
    public final BleSignalImpl e;

    public Update(int version, int type, Message message, DistanceImpl distance, BleSignalImpl bleSignal) {
        this.a = version;
        this.b = type;
        this.c = message;
        this.d = distance;
        this.e = bleSignal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        UpdateCreator.writeToParcel(this, dest, flags);
    }
}
