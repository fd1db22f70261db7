// Stand-in for the services library's credential request result (renamed; not served here).
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;

final class CredentialRequestResultImpl implements CredentialRequestResult {
    private final Status status;
    private final Credential credential;

    CredentialRequestResultImpl(Status status, Credential credential) {
        this.status = status;
        this.credential = credential;
    }

    static CredentialRequestResultImpl fromStatus(Status status) {
        return new CredentialRequestResultImpl(status, null);
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public Credential getCredential() {
        return credential;
    }
}
