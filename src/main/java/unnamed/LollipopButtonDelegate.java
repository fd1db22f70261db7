/*
 * Provides the API 21+ behaviour of a circular image button. It builds a tinted oval background,
 * optionally layered over a border ring, wraps it in a native ripple, and hands that ripple to the
 * shadow delegate as the view's background. On API 21, elevation is set directly from the current
 * enabled, focused and pressed state; on later releases a StateListAnimator animates elevation and
 * translationZ for each state. When compat padding is on, the ripple is wrapped in an inset
 * drawable sized from the computed shadow padding.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageButton;

/**
 * Implementation of {@link BaseButtonDelegate} for Lollipop+. Uses the native
 * {@link RippleDrawable}
 * to provide the background and ripple.
 */
@TargetApi(21)
@RequiresApi(21)
public final class LollipopButtonDelegate extends BaseButtonDelegate {
  /**
   * Ripple wrapped with shadow padding; a new one is built on each updateInsetBackground call
   * while compat padding is enabled.
   */
  private InsetDrawable insetDrawable;

  public LollipopButtonDelegate(ImageButton view, ElevationHelper shadowDelegate,
      ShadowDelegateCallback shadowCallback) {
    super(view, shadowDelegate, shadowCallback);
  }

  @Override
  final void applyBackground(ColorStateList backgroundTint, PorterDuff.Mode backgroundTintMode,
      int rippleColor, int size) {
    // Now we need to setup the background drawable. We create our actual background drawable
    // which we tint and use as the drawble for a new RippleDrawable which we set
    // as the view's background.

    shapeDrawable = DrawableCompat.wrap(createOvalDrawable());
    DrawableCompat.setTintList(shapeDrawable, backgroundTint);
    if (backgroundTintMode != null) {
      DrawableCompat.setTintMode(shapeDrawable, backgroundTintMode);
    }
    final Drawable contentBackground;
    // A positive size puts a border ring beneath the tinted oval; zero or a negative size clears
    // any border kept from an earlier call.
    if (size > 0) {
      this.borderDrawable = createBorderDrawable(size, backgroundTint);
      contentBackground = new LayerDrawable(new Drawable[] { this.borderDrawable, shapeDrawable });
    } else {
      this.borderDrawable = null;
      contentBackground = shapeDrawable;
    }
    this.rippleDrawable = new RippleDrawable(ColorStateList.valueOf(rippleColor), contentBackground, null);
    // Both fields reference the same ripple instance, so later ripple colour changes and inset
    // wrapping act on what is displayed.
    this.contentBackground = this.rippleDrawable;
    shadowDelegate.setBackgroundDrawable(this.rippleDrawable);
  }

  @Override
  final void setRippleColor(int rippleColor) {
    // The instanceof test is false while rippleDrawable is still null, so before applyBackground
    // has run the base implementation handles the colour.
    if (this.rippleDrawable instanceof RippleDrawable) {
      ((RippleDrawable) this.rippleDrawable).setColor(ColorStateList.valueOf(rippleColor));
    } else {
      super.setRippleColor(rippleColor);
    }
  }

  /**
   * Left empty; above API 21 the StateListAnimator installed by applyElevation reacts to state
   * changes.
   */
  @Override
  final void onStateChanged(int[] state) {
    // no-op
  }

  @Override
  final void applyElevation(float elevation, float pressedTranslationZ) {
    // API 21 gets no StateListAnimator, so these values reflect the enabled, focused and pressed
    // state only as it is at the time of this call.
    if (Build.VERSION.SDK_INT == 21) {
      if (view.isEnabled()) {
        view.setElevation(elevation);
        if (view.isFocused() || view.isPressed()) {
          view.setTranslationZ(pressedTranslationZ);
        } else {
          view.setTranslationZ(0.0F);
        }
      } else {
        view.setElevation(0.0F);
        view.setTranslationZ(0.0F);
      }
    } else {
      // A StateListAnimator uses the first entry whose state set matches, so pressed and focused
      // must be added before the plain enabled entry and the empty fallback.
      StateListAnimator stateListAnimator = new StateListAnimator();

      // Animate elevation and translationZ to our values when pressed
      AnimatorSet set = new AnimatorSet();
      set.play(ObjectAnimator.ofFloat(view, "elevation", new float[] { elevation }).setDuration(0L))
          .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[] { pressedTranslationZ }).setDuration(100L));
      set.setInterpolator(INTERPOLATOR);
      stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, set);

      set = new AnimatorSet();
      set.play(ObjectAnimator.ofFloat(view, "elevation", new float[] { elevation }).setDuration(0L))
          .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[] { pressedTranslationZ }).setDuration(100L));
      set.setInterpolator(INTERPOLATOR);
      stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, set);

      // Animate translationZ back to 0
      set = new AnimatorSet();
      // On leaving pressed or focused, elevation snaps to its value, translationZ first animates
      // to the value captured while this set is built, then eases to 0, each step taking 100 ms.
      set.playSequentially(ObjectAnimator.ofFloat(view, "elevation", new float[] { elevation }).setDuration(0L),
          ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[] { view.getTranslationZ() })
              .setDuration(100L),
          ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[] { 0.0F }).setDuration(100L));
      set.setInterpolator(INTERPOLATOR);
      stateListAnimator.addState(ENABLED_STATE_SET, set);

      // Animate everything to 0
      set = new AnimatorSet();
      // Added last so it is reached only when no earlier state matches, such as a disabled view;
      // both values drop to 0 with no animation.
      set.play(ObjectAnimator.ofFloat(view, "elevation", new float[] { 0.0F }).setDuration(0L))
          .with(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, new float[] { 0.0F }).setDuration(0L));
      set.setInterpolator(INTERPOLATOR);
      stateListAnimator.addState(EMPTY_STATE_SET, set);

      this.view.setStateListAnimator(stateListAnimator);
    }

    // Shadow padding depends on the view's elevation, so it is recomputed after the elevation
    // changes.
    if (this.shadowDelegate.isCompatPaddingEnabled()) {
      updateShadowPadding();
    }
  }

  @Override
  public final float getElevation() {
    return view.getElevation();
  }

  @Override
  final void refreshShadow() {
    updateShadowPadding();
  }

  @Override
  final void onDetachedFromWindow() {
    // nothing to do
  }

  @Override
  final void updateInsetBackground(Rect shadowPadding) {
    // Each call wraps the same ripple in a fresh InsetDrawable using the padding's four sides;
    // without compat padding, the bare ripple is used.
    if (this.shadowDelegate.isCompatPaddingEnabled()) {
      this.insetDrawable = new InsetDrawable(this.rippleDrawable, shadowPadding.left, shadowPadding.top,
          shadowPadding.right, shadowPadding.bottom);
      this.shadowDelegate.setBackgroundDrawable(this.insetDrawable);
    } else {
      shadowDelegate.setBackgroundDrawable(this.rippleDrawable);
    }

  }

  @Override
  final boolean requiresShadowPadding() {
    // Shadows here come from platform elevation, so this delegate reserves no extra padding for
    // them.
    return false;
  }

  @Override
  final BorderDelegate createBorderDelegate() {
    return new BorderDelegateImpl();
  }

  @Override
  final GradientDrawable createShapeDrawable() {
    return new StatefulGradientDrawable();
  }

  @Override
  final void getShadowPadding(Rect rect) {
    // Padding is sized for the resting elevation plus pressedTranslationZ, so the shadow fits
    // while pressed; ceil rounds up, so 3.2 becomes 4. The horizontal value goes on left and
    // right, the vertical value on top and bottom.
    if (shadowDelegate.isCompatPaddingEnabled()) {
      float maxShadowRadius = shadowDelegate.getMaxElevation();
      float elevation = view.getElevation() + pressedTranslationZ;
      final int hPadding = (int) Math.ceil(ShadowMath.calculateHorizontalPadding(
          elevation, maxShadowRadius, false));
      final int vPadding = (int) Math.ceil(ShadowMath.calculateVerticalPadding(
          elevation, maxShadowRadius, false));
      rect.set(hPadding, vPadding, hPadding, vPadding);
    } else {
      rect.set(0, 0, 0, 0);
    }
  }


  /**
   * Oval shape returned by createShapeDrawable; a GradientDrawable that always reports itself
   * stateful.
   */
  final static class StatefulGradientDrawable extends GradientDrawable {
    /**
     * Needed so that the background tint is updated.
     */
    @Override
    public final boolean isStateful() {
      return true;
    }
  }
}
