// Stand-in for the services library's API method base (renamed; not served here): one call run on a connected client.
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class BaseImplementation {
    private BaseImplementation() {
    }

    public interface ResultHolder<R> {
        void setResult(R result);
    }

    public abstract static class ApiMethodImpl<R extends CredentialResult> extends PendingResult<R> implements ResultHolder<R> {
        final Api.ClientKey clientKey;
        final SmartLockApiClient client;

        protected ApiMethodImpl(Api.ClientKey clientKey, SmartLockApiClient client) {
            this.clientKey = clientKey;
            this.client = client;
        }

        protected abstract void doExecute(Api.AnyClient anyClient) throws RemoteException;

        protected abstract R toResult(Status status);

        /** Runs the call; a missing client or a failed call completes it with an error status. */
        final void run(Api.AnyClient anyClient) {
            if (anyClient == null) {
                setResult(toResult(new Status(17)));
                return;
            }
            try {
                doExecute(anyClient);
            } catch (RemoteException | RuntimeException e) {
                setResult(toResult(new Status(8)));
            }
        }
    }
}
