// Stand-in for the video player library's FormatEvaluator (not served here): picks the quality to load next.
package unnamed;

import java.util.List;

public interface TrackSelector {

    /** The quality to load, with the reason it was picked and the queue length to keep. */
    final class SelectionState {
        public int queueSize;
        public Representation format;
        public int reason;
    }

    void getSelection(List<? extends MediaChunk> queue, long playbackPositionUs,
                      Representation[] formats, SelectionState state);

    /** Picks the best quality that fits three quarters of the measured bandwidth. */
    final class AdaptiveEvaluator implements TrackSelector {

        private final BandwidthMeter bandwidthMeter;

        public AdaptiveEvaluator(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public void getSelection(List<? extends MediaChunk> queue, long playbackPositionUs,
                                 Representation[] formats, SelectionState state) {
            if (formats.length == 0) {
                state.format = null;
                return;
            }
            long estimate = bandwidthMeter.getBitrateEstimate();
            // Formats come sorted by decreasing bitrate; without an estimate take the lowest.
            Representation picked = formats[formats.length - 1];
            if (estimate != -1) {
                for (Representation format : formats) {
                    if (format.bitrate <= estimate * 3 / 4) {
                        picked = format;
                        break;
                    }
                }
            }
            // Switches at once regardless of the buffer; the library's evaluator delays a switch
            // until enough is buffered.
            if (state.format != null && !state.format.equals(picked)) {
                state.reason = 3;
            } else if (state.format == null) {
                state.reason = 1;
            }
            state.format = picked;
        }
    }
}
