// Stand-in for the services library's credentials service client (renamed; not served here): saved credentials kept in memory.
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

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

    private final CredentialsService service = new CredentialsService() {
        @Override
        public void requestCredentials(CredentialCallbacks callbacks, CredentialRequest request) {
            // The first saved credential that fits is returned even when several fit; the real
            // service asks the user to choose, with a resolution-required status.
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
            boolean held;
            synchronized (saved) {
                held = remove(request.b);
                if (held) saved.add(request.b);
            }
            // A credential not held yet is saved once the user confirms it: code 6, resolution required.
            callbacks.onResult(held ? new Status(0) : new Status(6, confirmation(request.b)));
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

    /** The resolution of a save: the service's prompt (CredentialSavePrompt), which saves the credential if the user says yes. */
    private PendingIntent confirmation(Credential credential) {
        Intent prompt = new Intent(context, CredentialSavePrompt.class).putExtra(CredentialSavePrompt.EXTRA_CREDENTIAL, credential);
        return PendingIntent.getActivity(context, 0, prompt, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Saves the credential in place of one with the same id and account type. */
    static void keep(Credential credential) {
        synchronized (saved) {
            remove(credential);
            saved.add(credential);
        }
    }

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
