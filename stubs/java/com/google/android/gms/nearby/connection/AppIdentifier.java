// Stand-in for the services library's nearby AppIdentifier (not served here): an app identifier (package name), parcelable.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppIdentifierCreator;

public final class AppIdentifier implements Parcelable {
    public static final Parcelable.Creator<AppIdentifier> CREATOR = new AppIdentifierCreator();

    public final int a;
    public final String b;

    public AppIdentifier(int version, String identifier) {
        this.a = version;
        this.b = identifier;
    }

    public AppIdentifier(String identifier) {
        this(1, identifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppIdentifierCreator.writeToParcel(this, dest);
    }
}
