// Stand-in for the video player library's HlsTrackSelector (not served here): which renditions of a playlist a chunk source offers.
package unnamed;

import android.content.Context;

public final class HlsTrackSelector {

    /** 0 the variants (video and muxed audio), 1 the audio renditions, 2 the subtitles. */
    final int type;
    final Context context;

    public HlsTrackSelector(Context context, int type) {
        this.context = context;
        this.type = type;
    }
}
