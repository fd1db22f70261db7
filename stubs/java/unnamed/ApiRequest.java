// Stand-in for the services library's cast API call base (renamed; not served here): a call run on the connected cast client.
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class ApiRequest extends BaseImplementation.ApiMethodImpl<CredentialResult> {
    protected ApiRequest(SmartLockApiClient client) {
        super(CastPlayer.CLIENT_KEY, client);
    }

    public abstract CredentialResult createResult(Status status);

    protected abstract void doExecute(ServiceApi.Connection connection) throws RemoteException;

    @Override
    protected final void doExecute(Api.AnyClient anyClient) throws RemoteException {
        doExecute((ServiceApi.Connection) anyClient);
    }

    @Override
    protected final CredentialResult toResult(Status status) {
        return createResult(status);
    }
}
