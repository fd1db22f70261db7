// Stand-in for the services library's auth account result (not served here): a code and an optional resolution intent, parcelable.
package com.google.android.gms.signin.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AuthAccountResultCreator;

public final class AuthAccountResult implements Parcelable {
    public static final Parcelable.Creator<AuthAccountResult> CREATOR = new AuthAccountResultCreator();

    public final int a;
    public final int b;
    public final Intent c;

    public AuthAccountResult(int version, int connectionResultCode, Intent rawAuthResolutionIntent) {
        this.a = version;
        this.b = connectionResultCode;
        this.c = rawAuthResolutionIntent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        AuthAccountResultCreator.writeAuthAccountResult(this, dest, flags);
    }
}
