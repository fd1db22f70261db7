// Stand-in for the services library's credentials service client (renamed; not served here): saved credentials kept in memory.
package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.internal.DeleteRequest;
import com.google.android.gms.auth.api.credentials.internal.SaveRequest;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class CredentialsServiceClient implements Api.AnyClient {
    /** The saved credentials, shared by every client of this process. */
    private static final List<Credential> saved = new ArrayList<>();

    private static final CredentialsService service = new CredentialsService() {
        @Override
        public void requestCredentials(CredentialCallbacks callbacks, CredentialRequest request) {
            Credential found = null;
            synchronized (saved) {
                for (Credential credential : saved) {
                    boolean wanted = credential.g == null
                            ? request.b
                            : request.c != null && Arrays.asList(request.c).contains(credential.g);
                    if (wanted) {
                        found = credential;
                        break;
                    }
                }
            }
            if (found != null) {
                callbacks.onCredentialResult(new Status(0), found);
            } else {
                // Nothing saved that fits: the caller has to sign in (code 4).
                callbacks.onResult(new Status(4));
            }
        }

        @Override
        public void saveCredential(CredentialCallbacks callbacks, SaveRequest request) {
            synchronized (saved) {
                remove(request.b);
                saved.add(request.b);
            }
            callbacks.onResult(new Status(0));
        }

        @Override
        public void deleteCredential(CredentialCallbacks callbacks, DeleteRequest request) {
            boolean removed;
            synchronized (saved) {
                removed = remove(request.b);
            }
            // Deleting a credential that was never saved is an error (code 13).
            callbacks.onResult(new Status(removed ? 0 : 13));
        }
    };

    /** Removes the credentials with the same id and account type; caller holds the lock. */
    private static boolean remove(Credential credential) {
        boolean removed = false;
        for (Iterator<Credential> it = saved.iterator(); it.hasNext(); ) {
            Credential c = it.next();
            if (Objects.equal(c.b, credential.b) && Objects.equal(c.g, credential.g)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    final Context context;

    CredentialsServiceClient(Context context) {
        this.context = context;
    }

    CredentialsService getService() {
        return service;
    }

    @Override
    public void disconnect() {
        // The saved credentials outlive the connection; nothing else is held.
    }
}
