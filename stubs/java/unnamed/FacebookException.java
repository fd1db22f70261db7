// Stand-in for the social sign-in SDK's exception (SDK not served here).
package unnamed;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
