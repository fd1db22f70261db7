// Stand-in for the video player library's UnsupportedDrmException (not served here): the DRM scheme cannot be used.
package unnamed;

public final class UnsupportedDrmException extends Exception {

    public final int reason;

    public UnsupportedDrmException() {
        this(0, null);
    }

    public UnsupportedDrmException(int reason, Exception cause) {
        super("Unsupported DRM, reason " + reason, cause);
        this.reason = reason;
    }
}
