// Stand-in for the services library's credential SaveRequest (not served here): one credential to save, parcelable.
package com.google.android.gms.auth.api.credentials.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;

import unnamed.SaveRequestCreator;

public final class SaveRequest implements Parcelable {
    public static final Parcelable.Creator<SaveRequest> CREATOR = new SaveRequestCreator();

    public final int a;
    /** The credential. */
    public final Credential b;

    public SaveRequest(int version, Credential credential) {
        this.a = version;
        this.b = credential;
    }

    public SaveRequest(Credential credential) {
        this(1, credential);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SaveRequestCreator.writeSaveRequest(this, dest, flags);
    }
}
