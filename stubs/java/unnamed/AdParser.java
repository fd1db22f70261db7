// Stand-in for the video player library's WebvttParser (not served here): reads a WebVTT file into a cue schedule.
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class AdParser {

    /** Throws when the data is not WebVTT. */
    public AdSchedule parse(byte[] data, int length) throws IOException {
        String text = new String(data, 0, length, StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        if (!text.startsWith("WEBVTT")) {
            throw new IOException("Not WebVTT");
        }
        List<TextTrackRenderer.TimedCue> cues = new ArrayList<>();
        TextTrackRenderer.parse(text, cues);
        return new AdSchedule(cues);
    }
}
