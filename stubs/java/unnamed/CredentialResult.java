// Stand-in for the services library's Result (renamed; not served here): anything that carries a Status.
package unnamed;

import com.google.android.gms.common.api.Status;

public interface CredentialResult {
    Status getStatus();
}
