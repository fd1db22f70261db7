package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.util.TypedValue;

import com.google.android.apps.common.proguard.UsedByReflection;
import com.sysavex.canalplay.prod.R;

/**
 * This drawable draws a filled circle whose scale and translation can be animated.
 */
public final class OuterCircleDrawable extends Drawable {
    /**
     * A bounding {@link Rect} to perform various dimension-related calculations with.
     */
    final Rect bounds = new Rect();

    /**
     * A second {@link Rect} for dimension-related calculations.
     */
    final Rect tempBounds = new Rect();

    /**
     * The paint used to draw the circle.
     */
    final Paint paint;

    /**
     * The overall scale of the circle.
     */
    private float scale = 1.0f;

    /**
     * The horizontal translation of the circle.
     */
    private float translationX = 0;

    /**
     * The vertical translation of the circle.
     */
    private float translationY = 0;

    /**
     * The cx of the circle.
     */
    public float centerX;
    /**
     * The cy of the circle.
     */
    public float centerY;

    /**
     * The radius of the circle.
     */
    float radius;

    /**
     * The default alpha to use with the color of this drawable. setColor updates the current
     * alpha from the new color.
     */
    private static final int DEFAULT_ALPHA = 244;

    /**
     * Holds the alpha of the last color passed to setColor. setAlpha changes only the paint, so
     * after it this field and getAlpha can differ.
     */
    int alpha = DEFAULT_ALPHA;

    /**
     * The center threshold of the feature highlight, in pixels.
     */
    final int centerThreshold;

    /**
     * The horizontal offset of the circle's center, in pixels.
     */
    final int centerHorizontalOffset;

    final int outerPadding;

    /**
     * Constructs an outer circle drawable.
     *
     * @param ctx Context to load resources with.
     */
    public OuterCircleDrawable(Context ctx) {
        paint = new Paint();
        // From Lollipop, the theme's colorPrimary is used with its alpha replaced by
        // DEFAULT_ALPHA. Older versions use the resource color with whatever alpha it carries.
        if (ApiLevels.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            int color;
            TypedValue typedValue = new TypedValue();
            ctx.getTheme().resolveAttribute(android.R.attr.colorPrimary, typedValue, true);
            color = typedValue.data;
            setColor(ColorUtils.setAlphaComponent(color, DEFAULT_ALPHA));
        } else {
            setColor(ctx.getResources().getColor(R.color.cast_libraries_material_featurehighlight_outer_highlight_default_color));
        }
        paint.setAntiAlias(true);
        paint.setStyle(Style.FILL);

        Resources res = ctx.getResources();
        centerThreshold = res.getDimensionPixelSize(
                R.dimen.cast_libraries_material_featurehighlight_center_threshold);
        centerHorizontalOffset = res.getDimensionPixelSize(
                R.dimen.cast_libraries_material_featurehighlight_center_horizontal_offset);
        outerPadding = res.getDimensionPixelSize(
                R.dimen.cast_libraries_material_featurehighlight_outer_padding);
    }

    /**
     * Sets the color of this drawable and stores the resulting alpha.
     */
    public void setColor(@ColorInt int color) {
        paint.setColor(color);
        // Read back from the paint so the stored alpha always matches the color just set.
        alpha = paint.getAlpha();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Translation moves the drawn center without changing centerX and centerY, and scale
        // multiplies the radius, so animating them never alters the layout values.
        canvas.drawCircle(
                centerX + translationX, centerY + translationY, radius * scale, paint);
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * Sets the scale of the drawable.
     * <p/>
     * <b>Used via reflection.</b>
     *
     * @param scale The scale of the circle.
     */
    @UsedByReflection
    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    /**
     * Sets the horizontal translation of the outer circle.
     */
    @UsedByReflection
    public void setTranslationX(float x) {
        translationX = x;
        invalidateSelf();
    }

    /**
     * Sets the vertical translation of the outer circle.
     */
    @UsedByReflection
    public void setTranslationY(float y) {
        translationY = y;
        invalidateSelf();
    }

    /**
     * Returns the distance from (x, y) to the farthest corner of rect, rounded up, so a circle of
     * that radius centered there covers the whole rect. For example, (0, 0) with a 30 x 40 rect at
     * the origin gives 50; (10, 10) in a 20 x 20 rect gives 14.14..., rounded to 15. Ties between
     * corners give the same value whichever is picked.
     */
    static float getMaxCornerDistance(float x, float y, Rect rect) {
        float nw = GeometryUtils.distance(x, y, rect.left, rect.top);
        float ne = GeometryUtils.distance(x, y, rect.right, rect.top);
        float se = GeometryUtils.distance(x, y, rect.right, rect.bottom);
        float sw = GeometryUtils.distance(x, y, rect.left, rect.bottom);

        float max;
        if (nw > ne && nw > se && nw > sw) {
            max = nw;
        } else if (ne > se && ne > sw) {
            max = ne;
        } else if (se > sw) {
            max = se;
        } else {
            max = sw;
        }
        return (float) Math.ceil(max);
    }
}
