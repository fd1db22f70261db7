// Stand-in for the services library's nearby ClientAppContext (not served here): the calling app of a nearby request, parcelable.
package com.google.android.gms.nearby.messages.internal;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ClientAppContextCreator;

public final class ClientAppContext implements Parcelable {
    public static final Parcelable.Creator<ClientAppContext> CREATOR = new ClientAppContextCreator();

    public final int a;
    public final String b;
    public final String c;
    public final boolean d;
    public final int e;
    public final String f;

    public ClientAppContext(int version, String zeroPartyPackageName, String realClientPackageName,
                            boolean isIgnoringNearbyPermission, int callingContext, String realClientModuleId) {
        this.a = version;
        this.b = zeroPartyPackageName;
        this.c = realClientPackageName;
        this.d = isIgnoringNearbyPermission;
        this.e = callingContext;
        this.f = realClientModuleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ClientAppContextCreator.writeToParcel(this, dest);
    }
}
