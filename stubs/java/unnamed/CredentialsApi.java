// Stand-in for the services library's credentials API (renamed; not served here): request, save and delete saved credentials.
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.api.Status;

public interface CredentialsApi {
    PendingResult<CredentialRequestResult> requestCredentials(SmartLockApiClient client, CredentialRequest request);

    PendingResult<Status> saveCredential(SmartLockApiClient client, Credential credential);

    PendingResult<Status> deleteCredential(SmartLockApiClient client, Credential credential);

    default PendingResult<Status> save(SmartLockApiClient client, Credential credential) {
        return saveCredential(client, credential);
    }

    default PendingResult<Status> delete(SmartLockApiClient client, Credential credential) {
        return deleteCredential(client, credential);
    }
}
