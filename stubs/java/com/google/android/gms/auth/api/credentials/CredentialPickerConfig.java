// Stand-in for the services library's CredentialPickerConfig (not served here): three picker switches, parcelable.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CredentialPickerConfigCreator;

public final class CredentialPickerConfig implements Parcelable {
    public static final Parcelable.Creator<CredentialPickerConfig> CREATOR = new CredentialPickerConfigCreator();

    public final int a;
    public final boolean b;
    public final boolean c;
    public final boolean d;

    public CredentialPickerConfig(int version, boolean showAddAccountButton, boolean showCancelButton, boolean forNewAccount) {
        this.a = version;
        this.b = showAddAccountButton;
        this.c = showCancelButton;
        this.d = forNewAccount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CredentialPickerConfigCreator.writeCredentialPickerConfig(this, dest);
    }
}
