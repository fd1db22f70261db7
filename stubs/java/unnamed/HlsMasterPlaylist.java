// Stand-in for the video player library's HlsMasterPlaylist (not served here): the variants and the audio and subtitle renditions.
package unnamed;

import java.util.Collections;
import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {

    public final List<Rendition> variants;
    public final List<Rendition> audios;
    public final List<Rendition> subtitles;

    HlsMasterPlaylist(String baseUri, List<Rendition> variants, List<Rendition> audios,
                      List<Rendition> subtitles) {
        super(baseUri, Collections.<Segment>emptyList(), false);
        this.variants = Collections.unmodifiableList(variants);
        this.audios = Collections.unmodifiableList(audios);
        this.subtitles = Collections.unmodifiableList(subtitles);
    }

    /** A variant stream or a rendition, with the URL of its media playlist (null when muxed in). */
    public static final class Rendition {
        public final String url;
        public final Representation format;

        Rendition(String url, Representation format) {
            this.url = url;
            this.format = format;
        }
    }
}
