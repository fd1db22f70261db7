package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.sysavex.canalplay.prod.font.CPlayFont;

/**
 * Sets one of the app fonts on the spanned text: style 103 regular, 104 medium, 105 light and
 * 108 bold. A font that is not loaded leaves the text's own typeface.
 */
public final class FontStyleSpan extends MetricAffectingSpan {
    private final int style;

    public FontStyleSpan(int style) {
        this.style = style;
    }

    private Typeface typeface() {
        switch (style) {
            case 104:
                return CPlayFont.fontMedium;
            case 105:
                return CPlayFont.fontLight;
            case 106:
                // the icon font
                return CPlayFont.fontItalic;
            case 108:
                return CPlayFont.fontBold;
            default:
                return CPlayFont.fontRegular;
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Drawing and measuring use the same typeface, so the measured width matches what is
        // drawn.
        updateMeasureState(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        Typeface typeface = typeface();
        // A font that is not loaded yet is null. The paint then keeps its current typeface instead
        // of being set to null.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
