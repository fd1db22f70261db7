// Stand-in for the services library's nearby AppMetadata (not served here): the app identifiers an endpoint advertises, parcelable.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.AppMetadataCreator;

public final class AppMetadata implements Parcelable {
    public static final Parcelable.Creator<AppMetadata> CREATOR = new AppMetadataCreator();

    public final int a;
    public final List<AppIdentifier> b;

    public AppMetadata(int version, List<AppIdentifier> appIdentifiers) {
        this.a = version;
        this.b = appIdentifiers;
    }

    public AppMetadata(List<AppIdentifier> appIdentifiers) {
        this(1, appIdentifiers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AppMetadataCreator.writeToParcel(this, dest);
    }
}
