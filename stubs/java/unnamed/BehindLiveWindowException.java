// Stand-in for the video player library's BehindLiveWindowException (not served here): playback fell out of the live window.
package unnamed;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
