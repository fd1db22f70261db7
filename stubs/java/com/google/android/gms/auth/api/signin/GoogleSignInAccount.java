// Stand-in for the services library's signed-in account (not served here): its e-mail and display name.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    /** The e-mail address. */
    public final String e;
    /** The display name. */
    public final String f;

    public GoogleSignInAccount(String email, String displayName) {
        this.e = email;
        this.f = displayName;
    }
}
