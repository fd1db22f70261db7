/*
 * Abstract base for a floating image button's behaviour. It holds the button, its shadow helper
 * and its drawables, and leaves elevation, tint, ripple and show/hide animation to subclasses.
 * setElevation forwards to setElevationAndTranslation only when the value changes.
 * updateShadowPadding asks the subclass for padding, lets it react, then passes the rect to the
 * shadow helper. animationState records a running show or hide, so isOrWillBeShown and
 * isOrWillBeHidden report where the button is heading, not just its current visibility.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

public abstract class FloatingButtonImpl {
   static final Interpolator INTERPOLATOR = MotionPresets.DEFAULT_INTERPOLATOR;
   static final int[] PRESSED_ENABLED_STATE_SET = new int[] {16842919, 16842910};
   static final int[] FOCUSED_ENABLED_STATE_SET = new int[] {16842908, 16842910};
   static final int[] ENABLED_STATE_SET = new int[] {16842910};
   static final int[] EMPTY_STATE_SET = new int[0];
   final ShadowDelegateCallback shadowCallback;
   public final ImageButton view;
   /**
    * This scratch rect is reused by every updateShadowPadding call, so its contents are only
    * meaningful during that call.
    */
   private final Rect tmpRect;
   final ElevationHelper shadowDelegate;
   BorderDelegate borderDrawable;
   public Drawable contentBackground;
   public float elevation;
   public float pressedTranslationZ;
   Drawable rippleDrawable;
   Drawable shapeDrawable;
   public ViewTreeObserver.OnPreDrawListener preDrawListener;
   /**
    * 0 means idle. The isOrWillBe checks treat 1 as a hide in progress and 2 as a show in
    * progress.
    */
   int animationState;

   FloatingButtonImpl(ImageButton view, ElevationHelper shadowDelegate, ShadowDelegateCallback shadowCallback) {
      this.animationState = 0;
      this.tmpRect = new Rect();
      this.view = view;
      this.shadowDelegate = shadowDelegate;
      this.shadowCallback = shadowCallback;
   }

   abstract void getPadding(Rect rect);

   public interface VisibilityListener {
      void onShown();

      void onHidden();
   }

   public final void setElevation(float elevation) {
      // An unchanged value returns early, so the subclass elevation work is not repeated.
      if(this.elevation != elevation) {
         this.elevation = elevation;
         this.setElevationAndTranslation(elevation, this.pressedTranslationZ);
      }
   }

   public abstract float getElevation();

   public abstract void setElevationAndTranslation(float elevation, float pressedTranslationZ);

   public final void updateShadowPadding() {
      // The order matters: getPadding fills the rect, onPaddingUpdated can act on it, and only
      // then does the shadow helper receive the final values.
      Rect rect = this.tmpRect;
      this.getPadding(rect);
      this.onPaddingUpdated(rect);
      this.shadowDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
   }

   void onPaddingUpdated(Rect rect) {}

   public boolean isPaddingRequired() {
      return false;
   }

   public abstract void onStateChanged(int[] state);

   public abstract void onViewAttached();

   public abstract void onDrawableStateChanged();

   public abstract void setBackgroundTintList(ColorStateList tint);

   public abstract void setBackgroundTintMode(PorterDuff.Mode tintMode);

   public abstract void setBackgroundDrawableWithRipple(ColorStateList backgroundTint, PorterDuff.Mode tintMode, int rippleColor, int borderWidth);

   public abstract void setRippleColor(int rippleColor);

   public abstract void show(@Nullable VisibilityListener listener, boolean fromUser);

   public abstract void hide(@Nullable VisibilityListener listener, boolean fromUser);

    /**
     * Sets the four stroke colors from design resources, then the width and the tint. The paint
     * stroke is the width times 1.3333, so 3 becomes 4.0. The border is marked dirty and
     * invalidated only when the width differs from its current one.
     */
    final BorderDelegate createBorderDrawable(int borderWidth, ColorStateList borderTint) {
      Context context = this.view.getContext();
      BorderDelegate border = this.newBorderDrawable();
      int topOuterColor = ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color);
      int topInnerColor = ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color);
      int endInnerColor = ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color);
      int endOuterColor = ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color);
      border.topOuterStrokeColor = topOuterColor;
      border.topInnerStrokeColor = topInnerColor;
      border.endInnerStrokeColor = endInnerColor;
      border.endOuterStrokeColor = endOuterColor;
      float width = (float)borderWidth;
      if(border.borderWidth != width) {
         border.borderWidth = width;
         border.paint.setStrokeWidth(width * 1.3333F);
         border.dirty = true;
         border.invalidateSelf();
      }

      border.setBorderTint(borderTint);
      return border;
   }

    /**
     * Non-final, so a subclass can return its own border instance.
     */
    BorderDelegate newBorderDrawable() {
      return new BorderDelegate();
   }

   void onCompatModeChanged(){
   }

   final GradientDrawable createOvalDrawable() {
      GradientDrawable drawable = this.newGradientDrawable();
      // Shape 1 is GradientDrawable's oval, and color -1 is opaque white (0xFFFFFFFF).
      drawable.setShape(1);
      drawable.setColor(-1);
      return drawable;
   }

    GradientDrawable newGradientDrawable() {
      return new GradientDrawable();
   }

    /**
     * Visible and idle (0) gives true, visible but hiding (1) gives false, and not visible but
     * showing (2) gives true.
     */
    final boolean isOrWillBeShown() {
      boolean result = true;
      if(this.view.getVisibility() != View.VISIBLE) {
         if(this.animationState != 2) {
            result = false;
         }
      } else if(this.animationState == 1) {
         result = false;
      }

      return result;
   }

    /**
     * Visible and idle gives false, visible and hiding (1) gives true, and not visible unless
     * showing (2) gives true.
     */
    final boolean isOrWillBeHidden() {
      boolean result = true;
      if(this.view.getVisibility() == View.VISIBLE) {
         if(this.animationState != 1) {
            result = false;
         }
      } else if(this.animationState == 2) {
         result = false;
      }

      return result;
   }
}
