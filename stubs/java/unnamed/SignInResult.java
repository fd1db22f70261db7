// Stand-in for the services library's sign-in result (renamed; not served here): a status and the account, if any.
package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class SignInResult implements CredentialResult {
    public final Status status;
    public final GoogleSignInAccount account;

    public SignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
