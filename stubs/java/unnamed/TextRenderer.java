// Stand-in for the video player library's TextRenderer (not served here): receives the cues to show.
package unnamed;

import java.util.List;

public interface TextRenderer {
    void onCues(List<SubtitleCue> cues);
}
