// Stand-in for the social sign-in SDK's login result (SDK not served here). This stand-in signs nobody in, so none is made.
package unnamed;

import java.util.Set;

public final class LoginResult {
    public AccessToken accessToken;

    public static final class AccessToken {
        /** Granted permissions. */
        public Set<String> b;
        /** The token text. */
        public String d;
    }
}
