// Stand-in for the video player library's fragmented-stream manifest (not served here): stream elements, qualities and chunk times.
package unnamed;

import android.net.Uri;

import java.util.UUID;

public class Manifest {

    public final boolean live;
    /** Microseconds, -1 when unknown (live). */
    public final long duration;
    public final long durationMs;
    public final ProtectionElement protectionElement;
    public final ManifestTrack[] tracks;

    Manifest(boolean live, long duration, ProtectionElement protectionElement,
                    ManifestTrack[] tracks) {
        this.live = live;
        this.duration = duration;
        this.durationMs = duration < 0 ? -1 : duration / 1000;
        this.protectionElement = protectionElement;
        this.tracks = tracks;
    }

    public static final class ProtectionElement {

        public final UUID uuid;
        public final byte[] data;

        ProtectionElement(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }

    /** One quality level of a stream element, with its codec data when the manifest gives it. */
    public static final class TrackElement {

        public final Representation representation;
        public final Representation format;
        public final byte[][] privateData;

        TrackElement(Representation representation, byte[][] privateData) {
            this.representation = representation;
            this.format = representation;
            this.privateData = privateData;
        }
    }

    /** One stream element: 0 video, 1 audio, 2 text. */
    public static final class ManifestTrack {

        public final int type;
        public final int id;
        public final String mimeType;
        public final String language;
        public final TrackElement[] elements;
        public final TrackElement[] qualityLevels;
        public final int chunkCount;
        /** Chunk start times in microseconds. */
        public final long[] startTimes;
        private final long[] startTicks;
        private final long lastChunkDurationUs;
        private final String baseUri;
        private final String urlTemplate;

        ManifestTrack(int type, int id, String mimeType, String language,
                             TrackElement[] elements, long[] startTicks, long lastChunkTicks,
                             long timescale, String baseUri, String urlTemplate) {
            this.type = type;
            this.id = id;
            this.mimeType = mimeType;
            this.language = language;
            this.elements = elements;
            this.qualityLevels = elements;
            this.chunkCount = startTicks.length;
            this.startTicks = startTicks;
            this.startTimes = new long[startTicks.length];
            for (int i = 0; i < startTicks.length; i++) {
                startTimes[i] = ticksToUs(startTicks[i], timescale);
            }
            this.lastChunkDurationUs = ticksToUs(lastChunkTicks, timescale);
            this.baseUri = baseUri;
            this.urlTemplate = urlTemplate;
        }

        static long ticksToUs(long ticks, long timescale) {
            return timescale == 1000000L ? ticks : (long) (ticks * (1000000.0 / timescale));
        }

        /** The last chunk starting at or before the time, 0 before the first. */
        public int getChunkIndex(long timeUs) {
            int low = 0;
            int high = chunkCount - 1;
            int found = 0;
            while (low <= high) {
                int mid = (low + high) >>> 1;
                if (startTimes[mid] <= timeUs) {
                    found = mid;
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
            return found;
        }

        public long getChunkDuration(int chunkIndex) {
            return chunkIndex == chunkCount - 1 ? lastChunkDurationUs
                    : startTimes[chunkIndex + 1] - startTimes[chunkIndex];
        }

        public Uri getUri(int elementIndex, int chunkIndex) {
            String bitrate = Integer.toString(elements[elementIndex].representation.bitrate);
            String start = Long.toString(startTicks[chunkIndex]);
            String path = urlTemplate.replace("{bitrate}", bitrate).replace("{Bitrate}", bitrate)
                    .replace("{start time}", start).replace("{start_time}", start);
            return path.contains("://") ? Uri.parse(path) : Uri.parse(baseUri + path);
        }
    }
}
