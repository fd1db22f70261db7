// Stand-in for the video player library's HLS playlist (not served here): a media playlist with its segments.
package unnamed;

import java.util.Collections;
import java.util.List;

public class HlsPlaylist {

    public final String baseUri;
    public final List<Segment> segments;
    /** False once the playlist has its end tag. */
    public final boolean live;
    public final long durationUs;

    HlsPlaylist(String baseUri, List<Segment> segments, boolean live) {
        this.baseUri = baseUri;
        this.segments = Collections.unmodifiableList(segments);
        this.live = live;
        long total = 0;
        for (Segment segment : segments) {
            total += segment.durationUs;
        }
        this.durationUs = total;
    }

    public static final class Segment {
        public final String url;
        public final long startTimeUs;
        public final long durationUs;

        Segment(String url, long startTimeUs, long durationUs) {
            this.url = url;
            this.startTimeUs = startTimeUs;
            this.durationUs = durationUs;
        }
    }
}
