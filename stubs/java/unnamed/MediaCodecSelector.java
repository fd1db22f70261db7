// Stand-in for the video player library's MediaCodecSelector (not served here): the decoder choice handed to renderers.
package unnamed;

public final class MediaCodecSelector {

    /** The platform's default choice. */
    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
