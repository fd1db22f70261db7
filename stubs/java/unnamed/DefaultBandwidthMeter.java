// Stand-in for the video player library's DefaultBandwidthMeter (not served here): averages the transfers the data sources report.
package unnamed;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {

    private long totalBytes;
    private long totalElapsedMs;

    public DefaultBandwidthMeter() {
        this(null, null);
    }

    /** The listener has no events to be told of here. */
    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }

    /**
     * The library takes a sliding weighted median here instead.
     */
    synchronized void onTransfer(long bytes, long elapsedMs) {
        // Older transfers weigh half as much as each new one.
        totalBytes = totalBytes / 2 + bytes;
        totalElapsedMs = totalElapsedMs / 2 + Math.max(1, elapsedMs);
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return totalElapsedMs == 0 ? -1 : totalBytes * 8000 / totalElapsedMs;
    }
}
