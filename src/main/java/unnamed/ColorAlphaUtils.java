/*
 * Replaces the alpha byte of an ARGB color int and keeps its RGB bits; for example, 0x80FF0000
 * with 255 gives 0xFFFF0000.
 */
package unnamed;

import android.support.annotation.CheckResult;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

public final class ColorAlphaUtils {
	@CheckResult
	@ColorInt
	public static int withAlpha(@ColorInt final int color, @IntRange(from = 0, to = 255) final int alpha) {
		return (color & 0xFFFFFF) | (alpha << 24);
	}
}
