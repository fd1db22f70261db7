// Stand-in for the services library's PasswordSpecification (not served here): rules for a generated password, parcelable.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.PasswordSpecificationCreator;

public final class PasswordSpecification implements Parcelable {
    public static final Parcelable.Creator<PasswordSpecification> CREATOR = new PasswordSpecificationCreator();

    public final int c;
    public final String d;
    public final List<String> e;
    public final List<Integer> f;
    public final int g;
    public final int h;

    public PasswordSpecification(int version, String allowedChars, List<String> requiredCharSets,
                                 List<Integer> requiredCharCounts, int minLength, int maxLength) {
        this.c = version;
        this.d = allowedChars;
        this.e = requiredCharSets;
        this.f = requiredCharCounts;
        this.g = minLength;
        this.h = maxLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        PasswordSpecificationCreator.writePasswordSpecification(this, dest);
    }
}
