/*
 * Receives the service's reply to a credentials request and turns it into a
 * CredentialRequestResultImpl set on the owning RequestCredentialsOperation.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

final class RequestCredentialsCallback extends CredentialCallbacks
{

    final RequestCredentialsOperation operation;

    @Override
    public final void onCredentialResult(Status status, Credential credential)
    {
        // When a credential comes back, the status and the credential both go into the result.
        operation.setResult(new CredentialRequestResultImpl(status, credential));
    }

    @Override
    public final void onResult(Status status)
    {
        // A reply with only a Status is converted through fromStatus.
        operation.setResult(CredentialRequestResultImpl.fromStatus(status));
    }

    RequestCredentialsCallback(RequestCredentialsOperation requestcredentialsoperation)
    {
        operation = requestcredentialsoperation;
    }
}
