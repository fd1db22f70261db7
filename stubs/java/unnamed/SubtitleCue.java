// Stand-in for the video player library's text Cue (not served here): one piece of subtitle text.
package unnamed;

/**
 * Only text; the library's Cue also carries position, line, size and alignment.
 */
public class SubtitleCue {

    public final CharSequence text;

    public SubtitleCue(CharSequence text) {
        this.text = text;
    }
}
