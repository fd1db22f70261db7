// Stand-in for the services library's server auth check result (not served here): whether a new code is needed and for which scopes, parcelable.
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.List;

import unnamed.CheckServerAuthResultCreator;

public final class CheckServerAuthResult implements Parcelable {
    public static final Parcelable.Creator<CheckServerAuthResult> CREATOR = new CheckServerAuthResultCreator();

    public final int a;
    public final boolean b;
    public final List<Scope> c;

    public CheckServerAuthResult(int version, boolean newAuthCodeRequired, List<Scope> additionalScopes) {
        this.a = version;
        this.b = newAuthCodeRequired;
        this.c = additionalScopes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CheckServerAuthResultCreator.writeCheckServerAuthResult(this, dest);
    }
}
