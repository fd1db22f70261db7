// Stand-in for the video player library's PtsTimestampAdjusterProvider (not served here): shared by the chunk sources of one HLS stream.
package unnamed;

/**
 * Empty here; the library's provider hands out a timestamp adjuster per discontinuity sequence.
 */
public final class TimestampAdjusterProvider {
}
