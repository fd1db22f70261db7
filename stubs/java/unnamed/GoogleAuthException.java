// Stand-in for the services library's auth exception (renamed; not served here).
package unnamed;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
