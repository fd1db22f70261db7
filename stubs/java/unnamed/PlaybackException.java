// Stand-in for the video player library's playback exception (not served here): playback failed.
package unnamed;

public final class PlaybackException extends Exception {

    public PlaybackException(Throwable cause) {
        super(cause);
    }
}
