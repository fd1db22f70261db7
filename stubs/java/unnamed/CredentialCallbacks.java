// Stand-in for the services library's credentials service callbacks (renamed; not served here).
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

abstract class CredentialCallbacks {
    public abstract void onResult(Status status);

    /** A found credential; by default only its status is passed on. */
    public void onCredentialResult(Status status, Credential credential) {
        onResult(status);
    }
}
