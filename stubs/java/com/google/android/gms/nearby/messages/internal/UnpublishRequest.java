// Stand-in for the services library's nearby UnpublishRequest (not served here): a request to stop publishing a message, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UnpublishRequestCreator;

public final class UnpublishRequest implements Parcelable {
    public static final Parcelable.Creator<UnpublishRequest> CREATOR = new UnpublishRequestCreator();

    public final int a_3;
    public final MessageWrapper b;
    public final IInterface c;
    public final String d;
    public final String e;
    public final boolean f;
    public final ClientAppContext g;

    public UnpublishRequest(int version, MessageWrapper message, IBinder callback, String zeroPartyPackageName,
                            String realClientPackageName, boolean isIgnoringNearbyPermission,
                            ClientAppContext clientAppContext) {
        this.a_3 = version;
        this.b = message;
        this.c = BinderInterface.wrap(callback);
        this.d = zeroPartyPackageName;
        this.e = realClientPackageName;
        this.f = isIgnoringNearbyPermission;
        this.g = clientAppContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        UnpublishRequestCreator.writeUnpublishRequest(this, dest, flags);
    }
}
