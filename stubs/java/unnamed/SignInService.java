// Stand-in for the services library's sign-in service callbacks (renamed; not served here).
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.AuthAccountResult;
import com.google.android.gms.signin.internal.SignInResponse;

public interface SignInService {
    abstract class SignInCallbacks {
        public abstract void onSignInResponse(SignInResponse response) throws RemoteException;

        public abstract void onStatusResult(Status status) throws RemoteException;

        public abstract void onAccountResult(Status status, GoogleSignInAccount account) throws RemoteException;

        public abstract void onAuthAccountResult(ConnectionResult result, AuthAccountResult authAccountResult) throws RemoteException;

        public abstract void onStatusComplete(Status status) throws RemoteException;
    }
}
