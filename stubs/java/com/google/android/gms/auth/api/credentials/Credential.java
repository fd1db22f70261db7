// Stand-in for the services library's saved Credential (not served here): an account id with its name and password, parcelable.
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import unnamed.CredentialCreator;

public final class Credential implements Parcelable {
    public static final Parcelable.Creator<Credential> CREATOR = new CredentialCreator();

    public final int a;
    /** The account id, for example an e-mail address. */
    public final String b;
    /** The display name. */
    public final String c;
    public final Uri d;
    public final List<IdToken> e;
    /** The password. */
    public final String f;
    /** The account type; null for a password credential. */
    public final String g;
    public final String h;
    public final String i;

    public Credential(int version, String id, String name, Uri profilePictureUri, List<IdToken> idTokens,
                      String password, String accountType, String generatedPassword, String givenName) {
        this.a = version;
        this.b = id;
        this.c = name;
        this.d = profilePictureUri;
        this.e = idTokens;
        this.f = password;
        this.g = accountType;
        this.h = generatedPassword;
        this.i = givenName;
    }

    /** Builds a credential for one account id. */
    public static final class a {
        private final String id;
        /** The display name. */
        public String a;
        /** The password. */
        public String b;

        public a(String id) {
            this.id = id;
        }

        public final Credential a() {
            return new Credential(1, id, a, null, null, b, null, null, null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        CredentialCreator.writeCredential(this, dest, flags);
    }
}
