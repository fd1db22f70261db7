// Stand-in for the services library's CredentialRequestResult (renamed; not served here): the status and the credential found.
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;

public interface CredentialRequestResult extends CredentialResult {
    Credential getCredential();
}
