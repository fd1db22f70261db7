package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;

import java.util.Objects;

/**
 * Positions and measures the text relative to the highlight view.
 */
final class HighlightTextLayout {
    /**
     * A bounding {@link Rect} to perform various dimension-related calculations with.
     */
    final Rect bounds = new Rect();

    /**
     * The highlight view.
     */
    final HighlightView target;

    /**
     * The maximum width of the text view.
     */
    private final int maxWidth;

    /**
     * The horizontal offset applied to the text toward the side of the highlighted view with
     * more room.
     */
    private final int horizontalOffset;

    /**
     * The radius of the inner circle.
     */
    final int innerRadius;

    /**
     * The margin around the inner circle.
     */
    final int innerMargin;

    HighlightTextLayout(HighlightView target) {
        // Fails early on a null target, since its resources are read right after.
        this.target = Objects.requireNonNull(target);
        Resources res = target.getResources();
        innerRadius = res.getDimensionPixelSize(
                R.dimen.cast_libraries_material_featurehighlight_inner_radius);
        // A pixel offset truncates the dimension. The other values use pixel size, which rounds
        // and keeps a nonzero dimension at least one pixel.
        innerMargin = res.getDimensionPixelOffset(
                R.dimen.cast_libraries_material_featurehighlight_inner_margin);
        maxWidth = res.getDimensionPixelSize(
                R.dimen.cast_libraries_material_featurehighlight_text_max_width);
        horizontalOffset = res.getDimensionPixelSize(
                R.dimen.cast_libraries_material_featurehighlight_text_horizontal_offset);
    }

    /**
     * Calculates the left position of the text view. The text is centered on the highlighted
     * view and shifted by the horizontal offset toward the side with more room, then clamped so
     * that it and its margins stay within the given bounds.
     *
     * @param v         The text view.
     * @param left      The left bounds.
     * @param right     The right bounds.
     * @param textWidth The width of the text.
     * @param center    The horizontal center of the highlighted view.
     * @return The left position of the text view.
     */
    final int calculateLeft(View v, int left, int right, int textWidth, int center) {
        // Center the text on the highlighted view, shifted toward the side with more room.
        ViewGroup.MarginLayoutParams vl = (ViewGroup.MarginLayoutParams) (v.getLayoutParams());
        boolean startAligned;
        // Equal room on both sides counts as start aligned. For example, left 0, right 1000,
        // center 200, textWidth 400 and an offset of 40 give 200 - 200 + 40 = 40.
        int least = (center - left) <= (right - center) ? 1 : 0;
        if (least != 0) {
            startAligned = true;
        } else {
            startAligned = false;
        }
        int calculatedLeft;

        if (startAligned) {
            calculatedLeft = center - textWidth / 2 + horizontalOffset;
        } else {
            calculatedLeft = center - textWidth / 2 - horizontalOffset;
        }

        // If the text view left bounds plus the start margin outsets the available bounds, offset
        // the text view to obey the startMargin instead.
        if (calculatedLeft - vl.leftMargin < left) {
            calculatedLeft = left + vl.leftMargin;
            // If the text view right bounds plus the end margin outsets the available bounds,
            // offset the text view to obey the endMargin instead.
        } else if (calculatedLeft + textWidth + vl.rightMargin > right) {
            calculatedLeft = right - textWidth - vl.rightMargin;
        }
        return calculatedLeft;
    }

    /**
     * Measures the {@link HighlightTextView}.
     *
     * @param v         The text view.
     * @param widthMax  The maximum width to measure against.
     * @param heightMax The maximum height to measure against.
     */
    final void measureText(View v, int widthMax, int heightMax) {
        ViewGroup.MarginLayoutParams vl = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // Cap the text view measured width to maxWidth.
        int allowedSpace = widthMax - vl.leftMargin - vl.rightMargin;
        // EXACTLY gives the view the full capped width even when its text is shorter.
        int widthMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(Math.min(allowedSpace, maxWidth), View.MeasureSpec.EXACTLY);
        // Height may be anything up to heightMax; the view picks its own.
        int heightMeasureSpec = View.MeasureSpec
                .makeMeasureSpec(heightMax, View.MeasureSpec.AT_MOST);
        v.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
