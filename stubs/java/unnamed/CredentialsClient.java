// Stand-in for the services library's credentials and sign-in entry points (renamed; not served here).
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class CredentialsClient {
    private CredentialsClient() {
    }

    public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();

    public static final Api API = new Api(CLIENT_KEY, new Api.ClientFactory() {
        @Override
        public Api.AnyClient connect(Context context, Object options, SmartLockApiClient owner) {
            return new CredentialsServiceClient(context);
        }
    });

    public static final CredentialsApi credentialsApi = new CredentialsClientImpl();

    private static final Api.ClientKey SIGN_IN_KEY = new Api.ClientKey();

    /** The sign-in service connects, but signs nobody in. */
    public static final Api SIGN_IN_API = new Api(SIGN_IN_KEY, new Api.ClientFactory() {
        @Override
        public Api.AnyClient connect(Context context, Object options, SmartLockApiClient owner) {
            return new Api.AnyClient() {
                @Override
                public void disconnect() {
                    // No account is ever signed in, so there is nothing to release.
                }
            };
        }
    });

    public static final SignInClient SIGN_IN_CLIENT = new SignInClient();

    public static final class SignInClient {
        static final String ACTION_SIGN_IN = "unnamed.action.SIGN_IN";

        SignInClient() {
        }

        /** The intent that would show the account picker; nothing on this host answers it. */
        public Intent getSignInIntent(SmartLockApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        /** No account can be picked here, so every result reports failure without an account. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // 12501 is the "sign-in cancelled" code.
            return new GoogleSignInResult(new Status(12501), null);
        }
    }
}
