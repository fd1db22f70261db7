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
     * @param type the library's stream element type: 0 audio, 1 video, 2 text (the manifest's
     *             tracks number video 0 and audio 1).
     * @param context When set with filterVideoRepresentations, video larger than the smallest quality that fills the display is left out.
     * @param filterProtectedHdContent Leaves out protected video above 720 lines.
     */
    public StreamTrackSelector(int type, Context context, boolean filterVideoRepresentations,
                               boolean filterProtectedHdContent) {
        this.type = type == 1 ? 0 : type == 0 ? 1 : type;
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
            long retained = retainedPixels(track);
            List<Integer> kept = new ArrayList<>();
            for (int j = 0; j < track.elements.length; j++) {
                if (keeps(manifest, track.elements[j].representation, retained)) {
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

    /**
     * The pixels of the smallest video quality that fills the display (either way round), as the
     * library keeps nothing larger; Long.MAX_VALUE when none fills it or no filtering is asked.
     */
    private long retainedPixels(Manifest.ManifestTrack track) {
        long retained = Long.MAX_VALUE;
        if (type != 0 || !filterVideoRepresentations || context == null) {
            return retained;
        }
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        int longSide = Math.max(display.widthPixels, display.heightPixels);
        int shortSide = Math.min(display.widthPixels, display.heightPixels);
        for (Manifest.TrackElement element : track.elements) {
            Representation representation = element.representation;
            if (Math.max(representation.width, representation.height) >= longSide
                    && Math.min(representation.width, representation.height) >= shortSide) {
                retained = Math.min(retained, (long) representation.width * representation.height);
            }
        }
        return retained;
    }

    private boolean keeps(Manifest manifest, Representation representation, long retainedPixels) {
        if (type != 0) {
            return true;
        }
        if (filterProtectedHdContent && manifest.protectionElement != null
                && representation.height > 720) {
            return false;
        }
        return (long) representation.width * representation.height <= retainedPixels;
    }
}
