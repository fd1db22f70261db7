// Stand-in for the services library's auth token provider (renamed; not served here): no account is signed in, so no token is issued.
package unnamed;

import android.content.Context;

import java.io.IOException;

public final class GoogleTokenProvider {
    private GoogleTokenProvider() {
    }

    /** There is no signed-in account on this host, so every request fails. */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GoogleAuthException("No account " + accountName + " is signed in");
    }

    /** Forgets a token; since none is ever issued, there is none to forget. */
    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
        if (token == null) {
            throw new GoogleAuthException("No token given");
        }
    }
}
