// Stand-in for the services library's availability exception (renamed; not served here): the services are missing or too old.
package unnamed;

import android.content.Intent;

public class GooglePlayServicesError extends UserRecoverableError {
    public final int connectionStatusCode;

    public GooglePlayServicesError(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }
}
