/*
 * Runs a credentials request against the service: execute sends the stored CredentialRequest with
 * a RequestCredentialsCallback bound to this operation, and that callback later sets this
 * operation's result.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.Status;

final class RequestCredentialsOperation extends CredentialOperation
{

    final CredentialRequest request;
    final CredentialsClientImpl outer;

    @Override
    protected final void execute(CredentialsService credentialsservice)
        throws RemoteException
    {
        credentialsservice.requestCredentials(new RequestCredentialsCallback(this), request);
    }

    @Override
    protected final CredentialResult toResult(Status status)
    {
        // Uses the same fromStatus conversion as the callback's status-only path.
        return CredentialRequestResultImpl.fromStatus(status);
    }

    RequestCredentialsOperation(CredentialsClientImpl credentialsclientimpl, SmartLockApiClient smartlockapiclient, CredentialRequest credentialrequest)
    {
        // super binds the operation to the api client before the request is stored.
        super(smartlockapiclient);
        outer = credentialsclientimpl;
        request = credentialrequest;
    }
}
