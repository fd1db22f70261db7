/*
 * Applies one of the app's preloaded typefaces, picked by an integer code, to a span of text
 * during both measuring and drawing, so that the width used for layout matches the drawn glyphs.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.sysavex.canalplay.prod.font.CPlayFont;

public final class FontSpan extends MetricAffectingSpan {

    private Typeface typeface;

    /**
     * Codes 103, 104, 105, 106 and 108 each select a typeface; any other code leaves the field
     * null, and that null is then passed on to setTypeface.
     */
    public FontSpan(int fontType) {
        switch (fontType) {
            case 103:
                this.typeface = CPlayFont.fontRegular;
                break;
            case 104:
                this.typeface = CPlayFont.fontItalic;
                break;
            case 105:
                this.typeface = CPlayFont.fontMedium;
                break;
            case 106:
                this.typeface = CPlayFont.fontBold;
                break;
            case 108:
                this.typeface = CPlayFont.fontLight;
                break;
            default:
                break;
        }
        if (this.typeface != null) new LruCache<String, Typeface>(12).put(typeface.toString(), this.typeface);
    }

    @Override
    public final void updateMeasureState(TextPaint paint) {
        // Measuring and drawing must set the same typeface and flag, or line breaking would use
        // widths that differ from the drawn text.
        paint.setTypeface(this.typeface);
        paint.setFlags(paint.getFlags() | 0x80);
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        paint.setTypeface(this.typeface);
        paint.setFlags(paint.getFlags() | 0x80);
    }
}
