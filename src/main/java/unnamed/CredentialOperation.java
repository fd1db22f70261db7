/*
 * Base for credential calls: when run, it casts the generic client to CredentialsServiceClient,
 * takes that client's service and hands it to the subclass's execute, which makes the remote call.
 */
package unnamed;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

abstract class CredentialOperation<R extends CredentialResult> extends BaseImplementation.ApiMethodImpl
{

    @Override
    protected final void doExecute(Api.AnyClient anyclient)
        throws RemoteException
    {
        CredentialsServiceClient client = (CredentialsServiceClient)anyclient;
        Context context = client.context;
        execute((CredentialsService)client.getService());
    }

    protected abstract void execute(CredentialsService credentialsservice)
        throws DeadObjectException, RemoteException;

    /**
     * Binds the operation to CredentialsClient.CLIENT_KEY and the given api client.
     */
    CredentialOperation(SmartLockApiClient smartlockapiclient)
    {
        super(CredentialsClient.CLIENT_KEY, smartlockapiclient);
    }
}
