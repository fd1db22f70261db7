/*
 * Gives empty bodies to five sign-in callbacks, so each callback it receives is ignored. Only
 * onSignInResponse is left open to override. The other four are final, so a subclass can react to
 * a sign-in response but not to the status, account or auth-account callbacks.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.AuthAccountResult;
import com.google.android.gms.signin.internal.SignInResponse;

public class SignInCallbackAdapter extends SignInService.SignInCallbacks {
    @Override
    public void onSignInResponse(SignInResponse response) throws RemoteException {
    }

    @Override
    public final void onStatusResult(Status status) throws RemoteException {
    }

    @Override
    public final void onAccountResult(Status status, GoogleSignInAccount account) throws RemoteException {
    }

    @Override
    public final void onAuthAccountResult(ConnectionResult result, AuthAccountResult authAccountResult) throws RemoteException {
    }

    @Override
    public final void onStatusComplete(Status status) throws RemoteException {
    }
}
