// Stand-in for the video player library's default fragmented-stream track selector (not served here): offers the tracks of one stream type.
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StreamTrackSelector extends ManifestParser {

    private final int type;
    private final Context context;
    private final boolean filterVideoRepresentations;
    private final boolean filterProtectedHdContent;

    /**
     * @param type 0 video, 1 audio, 2 text.
     * @param context When set with filterVideoRepresentations, video larger than the display is left out.
     * @param filterProtectedHdContent Leaves out protected video above 720 lines.
     */
    public StreamTrackSelector(int type, Context context, boolean filterVideoRepresentations,
                               boolean filterProtectedHdContent) {
        this.type = type;
        this.context = context;
        this.filterVideoRepresentations = filterVideoRepresentations;
        this.filterProtectedHdContent = filterProtectedHdContent;
    }

    @Override
    public void parse(Manifest manifest, ManifestCallback callback) throws IOException {
        for (int i = 0; i < manifest.tracks.length; i++) {
            Manifest.ManifestTrack track = manifest.tracks[i];
            if (track.type != type) {
                continue;
            }
            List<Integer> kept = new ArrayList<>();
            for (int j = 0; j < track.elements.length; j++) {
                if (keeps(manifest, track.elements[j].representation)) {
                    kept.add(j);
                }
            }
            int[] indices = new int[kept.size()];
            for (int j = 0; j < indices.length; j++) {
                indices[j] = kept.get(j);
            }
            offer(manifest, i, indices, callback);
        }
    }

    private boolean keeps(Manifest manifest, Representation representation) {
        if (type != 0) {
            return true;
        }
        if (filterProtectedHdContent && manifest.protectionElement != null
                && representation.height > 720) {
            return false;
        }
        if (filterVideoRepresentations && context != null && representation.width > 0
                && representation.height > 0) {
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            int longSide = Math.max(display.widthPixels, display.heightPixels);
            int shortSide = Math.min(display.widthPixels, display.heightPixels);
            return longSide <= 0 || (Math.max(representation.width, representation.height)
                    <= longSide * 2 && Math.min(representation.width, representation.height)
                    <= shortSide * 2);
        }
        return true;
    }
}
