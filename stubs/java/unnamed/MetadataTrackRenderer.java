// Stand-in for the video player library's MetadataTrackRenderer (not served here): takes the metadata tracks a source names; decodes nothing.
package unnamed;

import android.os.Looper;

import com.google.android.exoplayer.MediaFormat;

public final class MetadataTrackRenderer<T> extends SampleSourceTrackRenderer {

    /** Receiver of decoded metadata. */
    public interface MetadataRenderer<T> {
    }

    final Id3Parser parser;
    final MetadataRenderer<T> metadataRenderer;
    final Looper looper;

    public MetadataTrackRenderer(SampleSource source, Id3Parser parser,
                                 MetadataRenderer<T> metadataRenderer, Looper looper) {
        super(source);
        this.parser = parser;
        this.metadataRenderer = metadataRenderer;
        this.looper = looper;
    }

    /**
     * Checks one fixed type and never asks the parser, whereas the library's renderer asks its
     * parser whether it can handle the format.
     */
    @Override
    boolean handlesFormat(MediaFormat format) {
        return "application/id3".equals(format.b);
    }
}
