/*
 * Implements the credentials API by wrapping each call in a CredentialOperation that runs against
 * the credentials service. requestCredentials queues a RequestCredentialsOperation through
 * enqueue, while save and delete pass anonymous operations to execute. Each operation builds its
 * own callback, so the service's reply lands in that same operation's result.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.internal.DeleteRequest;
import com.google.android.gms.auth.api.credentials.internal.SaveRequest;
import com.google.android.gms.common.api.Status;

public final class CredentialsClientImpl implements CredentialsApi
{
     /**
      * Adapts a result holder to the callback type the service takes, forwarding each Status it
      * receives to the holder.
      */
     static final class StatusResultCallback extends CredentialCallbacks
    {

        private BaseImplementation.ResultHolder<Status> callback;

        @Override
        public final void onResult(Status status)
        {
            callback.setResult(status);
        }

        StatusResultCallback(BaseImplementation.ResultHolder<Status> resultholder)
        {
            callback = resultholder;
        }
    }


    public CredentialsClientImpl()
    {
    }

    @Override
    public final PendingResult<CredentialRequestResult> requestCredentials(SmartLockApiClient smartlockapiclient, CredentialRequest credentialrequest)
    {
        // The same api client is both the target of enqueue and the client the operation is built
        // with.
        return smartlockapiclient.enqueue(new RequestCredentialsOperation(this, smartlockapiclient, credentialrequest));
    }

    @Override
    public final PendingResult<Status> saveCredential(SmartLockApiClient smartlockapiclient, final Credential credential)
    {
        return smartlockapiclient.execute(new CredentialOperation(smartlockapiclient) {

            @Override
            protected final void execute(CredentialsService credentialsservice)
                throws RemoteException
            {
                // The callback wraps this operation as its result holder, so the Status the
                // service reports becomes this PendingResult's outcome; the credential is sent
                // wrapped in a SaveRequest.
                credentialsservice.saveCredential(new StatusResultCallback(this), new SaveRequest(credential));
            }


            @Override
            protected final CredentialResult toResult(Status status)
            {
                // The Status object itself is returned as the result.
                return status;
            }
        }
);
    }

    @Override
    public final PendingResult<Status> deleteCredential(SmartLockApiClient smartlockapiclient, final Credential credential)
    {
        return smartlockapiclient.execute(new CredentialOperation(smartlockapiclient) {

            @Override
            protected final void execute(CredentialsService credentialsservice)
                throws RemoteException
            {
                // Same pattern as saving, with the credential wrapped in a DeleteRequest.
                credentialsservice.deleteCredential(new StatusResultCallback(this), new DeleteRequest(credential));
            }


            @Override
            protected final CredentialResult toResult(Status status)
            {
                return status;
            }
        }
);
    }
}
