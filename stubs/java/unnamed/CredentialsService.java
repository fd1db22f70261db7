// Stand-in for the services library's credentials service interface (renamed; not served here).
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.internal.DeleteRequest;
import com.google.android.gms.auth.api.credentials.internal.SaveRequest;

interface CredentialsService {
    void requestCredentials(CredentialCallbacks callbacks, CredentialRequest request) throws RemoteException;

    void saveCredential(CredentialCallbacks callbacks, SaveRequest request) throws RemoteException;

    void deleteCredential(CredentialCallbacks callbacks, DeleteRequest request) throws RemoteException;
}
