// Stand-in for the video player library's Eia608TrackRenderer (not served here): takes the caption tracks a source names; decodes nothing.
package unnamed;

import android.os.Looper;

import com.google.android.exoplayer.MediaFormat;

public final class Eia608TrackRenderer extends SampleSourceTrackRenderer {

    final TextRenderer textRenderer;
    final Looper looper;

    public Eia608TrackRenderer(SampleSource source, TextRenderer textRenderer, Looper looper) {
        super(source);
        this.textRenderer = textRenderer;
        this.looper = looper;
    }

    @Override
    boolean handlesFormat(MediaFormat format) {
        return "application/eia-608".equals(format.b);
    }
}
