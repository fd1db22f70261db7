// Stand-in for the services library's nearby RegisterStatusCallbackRequest (not served here): a request to follow the nearby status, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.RegisterStatusCallbackRequestCreator;

public final class RegisterStatusCallbackRequest implements Parcelable {
    public static final Parcelable.Creator<RegisterStatusCallbackRequest> CREATOR = new RegisterStatusCallbackRequestCreator();

    public final int a_3;
    public final IInterface b;
    public final IInterface c;
    public final boolean d;
    public final String e;
    public final ClientAppContext f;

    public RegisterStatusCallbackRequest(int version, IBinder callback, IBinder statusCallback,
                                         boolean isIgnoringNearbyPermission, String zeroPartyPackageName,
                                         ClientAppContext clientAppContext) {
        this.a_3 = version;
        this.b = BinderInterface.wrap(callback);
        this.c = BinderInterface.wrap(statusCallback);
        this.d = isIgnoringNearbyPermission;
        this.e = zeroPartyPackageName;
        this.f = clientAppContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        RegisterStatusCallbackRequestCreator.writeRegisterStatusCallbackRequest(this, dest, flags);
    }
}
