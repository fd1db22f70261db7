// Stand-in for the video player library's WebvttSubtitle (not served here): the cues of a subtitle file by time.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class AdSchedule {

    private final List<TextTrackRenderer.TimedCue> cues;

    AdSchedule(List<TextTrackRenderer.TimedCue> cues) {
        this.cues = cues;
    }

    /** The cues showing at the time, in microseconds. */
    public List<SubtitleCue> getAdCues(long timeUs) {
        List<SubtitleCue> showing = new ArrayList<>();
        for (TextTrackRenderer.TimedCue cue : cues) {
            if (cue.startUs <= timeUs && timeUs < cue.endUs) {
                showing.add(cue.cue);
            }
        }
        return showing;
    }
}
