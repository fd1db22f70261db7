// Stand-in for the services library's sign-in result under its second name (renamed; not served here).
package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult extends SignInResult {
    public GoogleSignInResult(Status status, GoogleSignInAccount account) {
        super(status, account);
    }
}
