// Stand-in for the design library's floating button delegate base (renamed internals, not public there): the drawables and shadow padding shared by the version-specific delegates.
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

abstract class BaseButtonDelegate {
    static final Interpolator INTERPOLATOR = MotionPresets.DEFAULT_INTERPOLATOR;
    static final int[] PRESSED_ENABLED_STATE_SET = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] FOCUSED_ENABLED_STATE_SET = {android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    static final int[] EMPTY_STATE_SET = new int[0];

    final ImageButton view;
    final ElevationHelper shadowDelegate;
    final ShadowDelegateCallback shadowCallback;
    Drawable shapeDrawable;
    BorderDelegate borderDrawable;
    Drawable rippleDrawable;
    Drawable contentBackground;
    float pressedTranslationZ;
    private final Rect tmpRect = new Rect();

    BaseButtonDelegate(ImageButton view, ElevationHelper shadowDelegate, ShadowDelegateCallback shadowCallback) {
        this.view = view;
        this.shadowDelegate = shadowDelegate;
        this.shadowCallback = shadowCallback;
    }

    abstract void applyBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth);

    /** Tints the ripple layer; subclasses with a real ripple set its color instead. */
    void setRippleColor(int rippleColor) {
        if (rippleDrawable != null) {
            DrawableCompat.setTintList(rippleDrawable, ColorStateList.valueOf(rippleColor));
        }
    }

    abstract void onStateChanged(int[] state);

    abstract void applyElevation(float elevation, float pressedTranslationZ);

    public abstract float getElevation();

    abstract void refreshShadow();

    abstract void onDetachedFromWindow();

    abstract void updateInsetBackground(Rect shadowPadding);

    abstract boolean requiresShadowPadding();

    abstract BorderDelegate createBorderDelegate();

    abstract GradientDrawable createShapeDrawable();

    abstract void getShadowPadding(Rect rect);

    /** Recomputes the padding the shadow needs and hands it to the background and the view. */
    final void updateShadowPadding() {
        Rect rect = tmpRect;
        getShadowPadding(rect);
        updateInsetBackground(rect);
        shadowDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    /** An opaque white oval, to be tinted. */
    final GradientDrawable createOvalDrawable() {
        GradientDrawable drawable = createShapeDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFFFFFF);
        return drawable;
    }

    /** A ring borderWidth wide, lighter at the top and darker at the end, over the tint. */
    final BorderDelegate createBorderDrawable(int borderWidth, ColorStateList borderTint) {
        BorderDelegate border = createBorderDelegate();
        border.topOuterStrokeColor = 0x30FFFFFF;
        border.topInnerStrokeColor = 0x18FFFFFF;
        border.endInnerStrokeColor = 0x18000000;
        border.endOuterStrokeColor = 0x30000000;
        border.borderWidth = borderWidth;
        border.paint.setStrokeWidth(borderWidth);
        border.dirty = true;
        border.setBorderTint(borderTint);
        return border;
    }
}
