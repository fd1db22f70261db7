// Stand-in for the video player library's caption style (not served here): colours, edge and typeface of subtitles.
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

public final class CaptionStyle {

    public static final CaptionStyle defaultStyle = new CaptionStyle(Color.WHITE, Color.BLACK,
            Color.TRANSPARENT, 0, Color.WHITE, null);

    public final int foregroundColor;
    public final int backgroundColor;
    public final int windowColor;
    /** 0 none, 1 outline, 2 drop shadow, 3 raised, 4 depressed. */
    public final int edgeType;
    public final int edgeColor;
    public final Typeface typeface;

    public CaptionStyle(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
                        int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;
        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }

    /**
     * Copies every field as it is. From API 21 on, the library's version instead puts the defaults
     * above in place of fields the user left unset.
     */
    @TargetApi(19)
    public static CaptionStyle parse(CaptioningManager.CaptionStyle style) {
        return new CaptionStyle(style.foregroundColor, style.backgroundColor, style.windowColor,
                style.edgeType, style.edgeColor, style.getTypeface());
    }
}
