// Stand-in for the services library's GeneratePasswordRequest (not served here): the rules a generated password follows, parcelable.
package com.google.android.gms.auth.api.credentials.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.PasswordSpecification;

import unnamed.GeneratePasswordRequestCreator;

public final class GeneratePasswordRequest implements Parcelable {
    public static final Parcelable.Creator<GeneratePasswordRequest> CREATOR = new GeneratePasswordRequestCreator();

    public final int a;
    public final PasswordSpecification b;

    public GeneratePasswordRequest(int version, PasswordSpecification passwordSpecification) {
        this.a = version;
        this.b = passwordSpecification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        GeneratePasswordRequestCreator.writeGeneratePasswordRequest(this, dest, flags);
    }
}
