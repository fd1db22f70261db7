// Stand-in for the video player library's chunk Format (not served here): one quality level of a stream.
package unnamed;

import java.util.Comparator;

public class Representation {

    public final String id;
    public final String mimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int channels;
    public final int sampleRate;
    public final String language;
    public final String codecs;

    Representation(String id, String mimeType, int bitrate, int width, int height,
                          int channels, int sampleRate, String language, String codecs) {
        this.id = id;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.language = language;
        this.codecs = codecs;
    }

    // Two formats are the same quality when their ids match, also across manifest refreshes.
    @Override
    public boolean equals(Object other) {
        return other instanceof Representation && id != null
                && id.equals(((Representation) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "Representation(" + id + ", " + mimeType + ", " + bitrate + ")";
    }

    /** Orders formats by decreasing bitrate. */
    public static final class BitrateComparator implements Comparator<Representation> {
        @Override
        public int compare(Representation a, Representation b) {
            return b.bitrate < a.bitrate ? -1 : b.bitrate == a.bitrate ? 0 : 1;
        }
    }
}
