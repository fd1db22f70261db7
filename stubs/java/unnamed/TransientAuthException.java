// Stand-in for the services library's transient auth exception (renamed; not served here): a failure worth retrying later.
package unnamed;

public class TransientAuthException extends GoogleAuthException {
    public TransientAuthException(String message) {
        super(message);
    }
}
