// Stand-in for the services library's user-recoverable auth exception (renamed; not served here): carries the intent that lets the user fix it.
package unnamed;

import android.content.Intent;

public class UserRecoverableError extends GoogleAuthException {
    public final Intent intent;

    public UserRecoverableError(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }
}
