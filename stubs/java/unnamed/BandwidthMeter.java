// Stand-in for the video player library's BandwidthMeter (not served here): estimates the download bitrate.
package unnamed;

public interface BandwidthMeter {

    /** Bits per second, or -1 before any estimate. */
    long getBitrateEstimate();

    /** Listener of bandwidth events. */
    interface EventListener {
    }
}
