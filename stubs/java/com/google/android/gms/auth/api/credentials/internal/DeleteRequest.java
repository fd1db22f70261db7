// Stand-in for the services library's credential DeleteRequest (not served here): one credential to delete, parcelable.
package com.google.android.gms.auth.api.credentials.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;

import unnamed.DeleteRequestCreator;

public final class DeleteRequest implements Parcelable {
    public static final Parcelable.Creator<DeleteRequest> CREATOR = new DeleteRequestCreator();

    public final int a;
    /** The credential. */
    public final Credential b;

    public DeleteRequest(int version, Credential credential) {
        this.a = version;
        this.b = credential;
    }

    public DeleteRequest(Credential credential) {
        this(1, credential);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        DeleteRequestCreator.writeDeleteRequest(this, dest, flags);
    }
}
