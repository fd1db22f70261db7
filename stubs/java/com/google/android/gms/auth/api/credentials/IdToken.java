// Stand-in for the services library's IdToken (not served here): an account type and its token, parcelable.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.IdTokenCreator;

public final class IdToken implements Parcelable {
    public static final Parcelable.Creator<IdToken> CREATOR = new IdTokenCreator();

    public final int a;
    public final String b;
    public final String c;

    public IdToken(int version, String accountType, String idToken) {
        this.a = version;
        this.b = accountType;
        this.c = idToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        IdTokenCreator.writeIdToken(this, dest);
    }
}
