// Stand-in for the services library's CredentialRequest (not served here): which saved credentials are asked for, parcelable.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CredentialRequestCreator;

public final class CredentialRequest implements Parcelable {
    public static final Parcelable.Creator<CredentialRequest> CREATOR = new CredentialRequestCreator();

    public final int a;
    /** Whether password credentials are wanted. */
    public final boolean b;
    /** The account types wanted, or null. */
    public final String[] c;
    public final CredentialPickerConfig d;
    public final CredentialPickerConfig e;

    public CredentialRequest(int version, boolean passwordLoginSupported, String[] accountTypes,
                             CredentialPickerConfig credentialPickerConfig, CredentialPickerConfig credentialHintPickerConfig) {
        this.a = version;
        this.b = passwordLoginSupported;
        this.c = accountTypes;
        this.d = credentialPickerConfig;
        this.e = credentialHintPickerConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CredentialRequestCreator.writeCredentialRequest(this, dest, flags);
    }
}
