package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.apps.common.proguard.UsedByReflection;
import com.sysavex.canalplay.prod.R;

/**
 * Drawable for the central circle of the highlight, including its pulse.
 */
public final class PulseDrawable extends Drawable {

    /**
     * A {@link Paint} instance to paint the circle surface with.
     */
    private final Paint circlePaint = new Paint();

    /**
     * A {@link Paint} instance to paint the fading pulse with, underneath the circle.
     */
    private final Paint pulsePaint = new Paint();

    /**
     * A bounding {@link Rect} to perform various dimension-related calculations with.
     */
    final Rect bounds = new Rect();

    /**
     * The alpha of the pulse ring.
     */
    private float pulseAlpha;

    /**
     * The scale of the pulse ring.
     */
    private float pulseScale;

    /**
     * The scale of the central circle.
     */
    private float scale = 1.0f;

    /**
     * The cx of the circle.
     */
    float centerX;

    /**
     * The cy of the circle.
     */
    float centerY;

    /**
     * The radius of the circle before scaling.
     */
    float maxRadius;

    /**
     * The inner radius of the highlight.
     */
    final int innerRadius;

    /**
     * The base alpha of the pulse before we modulate it with the pulse-alpha.
     */
    private final int pulseBaseAlpha;

    /**
     * Constructs a new {@link PulseDrawable}.
     *
     * @param context The current context.
     */
    public PulseDrawable(Context context) {
        Resources resources = context.getResources();
        innerRadius = resources.getDimensionPixelSize(
                R.dimen.cast_libraries_material_featurehighlight_inner_radius);
        pulseBaseAlpha = resources.getInteger(
                R.integer.cast_libraries_material_featurehighlight_pulse_base_alpha);

        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Style.FILL);
        pulsePaint.setAntiAlias(true);
        pulsePaint.setStyle(Style.FILL);
        circlePaint.setColor(Color.WHITE);
        pulsePaint.setColor(Color.WHITE);
        invalidateSelf();
    }

    /**
     * Sets the alpha of the pulse ring.
     * <p>
     * <em>Used via reflection by {@link ObjectAnimator}.</em>
     */
    @UsedByReflection
    public void setPulseAlpha(float alpha) {
        this.pulseAlpha = alpha;
        invalidateSelf();
    }

    /**
     * Sets the scale of the pulse ring.
     * <p>
     * <em>Used via reflection by {@link ObjectAnimator}.</em>
     */
    @UsedByReflection
    public void setPulseScale(float pulseScale) {
        this.pulseScale = pulseScale;
        invalidateSelf();
    }

    /**
     * Sets the scale of the central circle.
     * <p>
     * <em>Used via reflection by {@link ObjectAnimator}.</em>
     */
    @UsedByReflection
    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    /**
     * Animates the circle scale, the drawable alpha, and the pulse scale and alpha from their
     * current values to zero over 200 ms. These property names are resolved by reflection against
     * the setters, so renaming setScale, setPulseScale or setPulseAlpha breaks this animator.
     */
    public Animator createAnimator() {
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scale", 0f),
                PropertyValuesHolder.ofInt("alpha", 0),
                PropertyValuesHolder.ofFloat("pulseScale", 0f),
                PropertyValuesHolder.ofFloat("pulseAlpha", 0f));
        anim.setInterpolator(Interpolators.INSTANCE.getInterpolator());
        return anim.setDuration(200L);
    }

    @Override
    public void draw(Canvas canvas) {
        // The pulse is skipped while fully transparent. It is drawn before the circle so the
        // circle covers its middle.
        if (pulseAlpha > 0f) {
            float radius = maxRadius * pulseScale;
            // The resource alpha is scaled by the animated factor and truncated. For example, a
            // base of 100 with pulseAlpha 0.45 gives 45.
            pulsePaint.setAlpha((int) (pulseBaseAlpha * pulseAlpha));
            canvas.drawCircle(centerX, centerY, radius, pulsePaint);
        }
        // Uses the same unscaled radius as the pulse, so scale and pulseScale compare directly:
        // with equal values the circle hides the pulse entirely.
        canvas.drawCircle(centerX, centerY, maxRadius * scale, circlePaint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the circle paint is affected. The pulse alpha comes solely from pulseBaseAlpha and
        // pulseAlpha.
        circlePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter applies to the circle only, not to the pulse.
        circlePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
