// Stand-in for the services library's sign-in response (not served here): the outcome of one sign-in.
package com.google.android.gms.signin.internal;

import com.google.android.gms.common.ConnectionResult;

/**
 * Not parcelable in this stub, unlike the services library's class.
 */
public final class SignInResponse {
    public final ConnectionResult result;

    public SignInResponse(ConnectionResult result) {
        this.result = result;
    }
}
