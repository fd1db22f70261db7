package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sysavex.canalplay.prod.R;

/**
 * Helpers for view animations
 */
public final class ViewAnimator {

	/**
	 * An interpolator for all animations
	 */
	public static final AccelerateDecelerateInterpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

	/**
	 * Fades into from or to an alpha level between in and out using an accelerate interpolator
	 * @param view The view to fade in
	 * @param fromLevel - A level to start with a semi transparent state.
	 * @param toLevel - A level to left on.
	 */
	public static void fadeAlphaTo(final View view,float fromLevel, final float toLevel) {
		// Skips the fade if the view is already at the target alpha, so repeated calls do not
		// restart it.
		if (view != null && view.getAlpha() != toLevel) {

			// Each helper first cancels any running property animation so a new one does not fight
			// an old one.
			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			view.setAlpha(fromLevel);

			// The duration is fixed at 100 ms.
			ViewCompat.animate(view)
			.alpha(toLevel)
			.setInterpolator(INTERPOLATOR)
			.setListener(null)
			.setDuration(100)
			.start();

		}
	}

	/**
	 * Applies a pop in animation to a view using an accelerate interpolator
	 * @param view The view to pop in
	 */
	public static void popIn(final View view) {
		if (view != null) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			// Starts 25% larger and faint, then settles to normal size and full opacity.
			view.setScaleX(1.25f);
			view.setScaleY(1.25f);
			view.setAlpha(0.2f);

			ViewCompat.animate(view)
			.scaleX(1.0f)
			.scaleY(1.0f)
			.alpha(1.0f)
			.setInterpolator(INTERPOLATOR)
			.setListener(new ViewPropertyAnimatorListener() {


				@Override
				public void onAnimationStart(View view) {

				}

				@Override
				public void onAnimationEnd(View view) {
					// Forces the final state at the end, even if it was interrupted partway.
					view.setVisibility(View.VISIBLE);
					view.setAlpha(1.0f);

				}

				@Override
				public void onAnimationCancel(View view) {
				}

			})
			.setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime))
			.start();

		}
	}

	/**
	 * Applies a reveal-from-right animation to a view
	 * @param view The view to animate
	 * @param context The context
	 * @param listener The animation listener
	 */
	public static void revealFromRight(View view, Context context, final ViewPropertyAnimatorListener listener) {
		if (view != null) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			// Attaches a view Animation while the property animator only drives the listener, so
			// that listener timing is not tied to the XML animation.
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.suggest_reveal_from_right));

			ViewCompat.animate(view)
			.setListener(listener)
			.start();

		}
	}

	/**
	 * Applies a hide-to-left animation to a view and cancels any previous animation
	 * @param view The view to animate
	 * @param context The context
	 */
	public static void hideToLeft(View view, Context context) {
		if (view != null) {

			ViewCompat.animate(view).cancel();

			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.suggest_hide_to_left));

			ViewCompat.animate(view)
			.start();

		}
	}

	/**
	 * Applies a reveal-from-bottom animation to a view using an accelerate interpolator
	 * @param view The view to animate
	 * @param context The context
	 * @param duration The duration in milliseconds
	 */
	public static void revealFromBottom(View view, Context context, int duration) {
		if (view != null) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.action_reveal_from_bottom));

			ViewCompat.animate(view)
			.setInterpolator(INTERPOLATOR)
			.setDuration(duration)
			.setStartDelay(0)
			.setListener(new ViewPropertyAnimatorListener() {


				@Override
				public void onAnimationStart(View view) {
				}

				@Override
				public void onAnimationEnd(View view) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(View view) {    	 
				}

			})
			.start();

		}
	}

	/**
	 * Applies a reveal-from-top animation to a view using an accelerate interpolator
	 * @param view The view to animate
	 * @param context The context
	 */
	public static void revealFromTop(View view, Context context) {
		if (view != null) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.action_reveal_from_top));

			ViewCompat.animate(view)
			.setInterpolator(INTERPOLATOR)
			.setDuration(150)
			.setListener(new ViewPropertyAnimatorListener() {


				@Override
				public void onAnimationStart(View view) {
				}

				@Override
				public void onAnimationEnd(View view) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(View view) {    	 
				}

			})
			.start();

		}
	}

	/**
	 * Applies a hide-to-bottom animation to a view using an accelerate interpolator
	 * @param view The view to animate
	 * @param context The context
	 * @param duration The duration in milliseconds
	 */
	public static void hideToBottom(View view, Context context, int duration) {
		if (view != null) {

			ViewCompat.animate(view).cancel();

			// The view is kept visible while it slides out and is only set to GONE when the
			// animation ends.
			view.setVisibility(View.VISIBLE);
			view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.action_hide_to_bottom));

			ViewCompat.animate(view)
			.setInterpolator(INTERPOLATOR)
			.setDuration(duration)
			.setListener(new ViewPropertyAnimatorListener() {


				@Override
				public void onAnimationStart(View view) {
				}

				@Override
				public void onAnimationEnd(View view) {
					view.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(View view) {    	 
				}

			})
			.start();

		}
	}

	/**
	 * Fades in a hidden view using an accelerate interpolator
	 * @param view The view to fade in
	 * @param duration The duration in milliseconds
	 * @param delay The start delay in milliseconds
	 */
	public static void fadeIn(final View view, final int duration, final int delay) {
		// Only acts on views that are hidden, so a visible view does not flash back to alpha 0.
		if (view != null && (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE)) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			view.setAlpha(0.0f);

			ViewCompat.animate(view)
			.alpha(1.0f)
			.setInterpolator(INTERPOLATOR)
			.setListener(new ViewPropertyAnimatorListener() {


				@Override
				public void onAnimationStart(View view) {
				}

				@Override
				public void onAnimationEnd(View view) {
					view.setAlpha(1.0f);
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(View view) {    	 
				}

			})
			.setDuration(duration)
			.setStartDelay(delay)
			.start();

		}
	}

	/**
	 * Fades in a hidden view up to the given alpha level
	 * @param view The view to fade in
	 * @param duration The duration in milliseconds
	 * @param alpha The final alpha level
	 */
	public static void fadeInTo(final View view, final int duration, final float alpha) {
		if (view != null && (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE)) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			view.setAlpha(0.0f);

			ViewCompat.animate(view)
			.alpha(alpha)
			.setInterpolator(INTERPOLATOR)
			.setListener(new ViewPropertyAnimatorListener() {


				@Override
				public void onAnimationStart(View view) {
				}

				@Override
				public void onAnimationEnd(View view) {
					view.setAlpha(alpha);
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationCancel(View view) {    	 
				}

			})
			.setDuration(duration)
			.setStartDelay(0)
			.start();

		}
	}

	/**
	 * Fades out a visible view using an accelerate interpolator
	 * @param view The view to fade out
	 * @param duration The duration in milliseconds
	 * @param delay The start delay in milliseconds
	 */
	public static void fadeOut(final View view, final int duration, final int delay) {
		if (view != null && view.getVisibility() == View.VISIBLE) {

			ViewCompat.animate(view).cancel();

			// Resets the alpha after the fade so a later show is fully opaque.
			view.setVisibility(View.VISIBLE);
			view.setAlpha(1.0f);

			ViewCompat.animate(view)
			.alpha(0.0f)
			.setInterpolator(INTERPOLATOR)
			.setDuration(duration)
			.setListener(new ViewPropertyAnimatorListener() {


				@Override
				public void onAnimationStart(View arg0) {
				}

				@Override
				public void onAnimationEnd(View view) {
					view.setVisibility(View.GONE);
					view.setAlpha(1.0f);
				}

				@Override
				public void onAnimationCancel(View view) {
					// On cancel the view is still hidden, so it never stays half faded.
					view.setVisibility(View.GONE);
					view.setAlpha(1.0f);
				}

			})
			.setStartDelay(delay)
			.start();

		}
	}

	/**
	 * A fade out and image view update using an accelerate interpolator
	 * @param view The image view to fade out and update
	 * @param bm The bitmap to set once the fade ends
	 */
	public static void fadeOutAndSetImage(final ImageView view,final Bitmap bm) {
		if (view != null) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			// Fades from 0.12 to 0, then sets the new image and leaves the view GONE; the caller
			// must show it again.
			view.setAlpha(0.12f);

			ViewCompat.animate(view)
			.alpha(0.0f)
			.setInterpolator(INTERPOLATOR)
			.setDuration(300)
			.setListener(new ViewPropertyAnimatorListener() {


				@Override
				public void onAnimationStart(View arg0) {
				}

				@Override
				public void onAnimationEnd(View jview) {
					// Uses the captured ImageView, not the callback argument, to reach
					// setImageBitmap.
					view.setVisibility(View.GONE);
					view.setAlpha(0.12f);
					view.setImageBitmap(bm);
				}

				@Override
				public void onAnimationCancel(View animatedView) {
					view.setVisibility(View.GONE);
					view.setAlpha(0.12f);
					view.setImageBitmap(bm);
				}

			})
			.setStartDelay(0)
			.start();

		}
	}

	/**
	 * Rotates a view using an accelerate interpolator
	 * @param view The view to rotate
	 * @param degreesTo The amount to rotate in degrees
	 * @param duration The duration in milliseconds
	 */
	public static void rotateTo(View view, float degreesTo, int duration) {
		if (view != null) {

			ViewCompat.animate(view).cancel();

			ViewCompat.animate(view)
			.rotation(degreesTo)
			.setInterpolator(INTERPOLATOR)
			.setListener(null)
			.setDuration(duration)
			.start();

		}
	}

	/**
	 * Zooms into a view using an accelerate interpolator
	 * @param view The view to zoom in
	 */
	public static void zoomIn(View view) {
		if (view != null ) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			view.setScaleX(0.15f);
			view.setScaleY(0.15f);

			ViewCompat.animate(view)
			.scaleX(1.0f)
			.scaleY(1.0f)
			.setInterpolator(INTERPOLATOR)
			.setListener(null)
			.setDuration(view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime))
			.start();

		}
	}

	/**
	 * Scales a level to and from using an accelerate interpolator
	 * @param view The view to scale
	 * @param fromLevel - A level to start with.
	 * @param toLevel - A level to left on.
	 */
	public static void scaleTo(View view, float fromLevel, final float toLevel) {
		// Only the X scale is compared with the target before deciding to skip.
		if (view != null && view.getScaleX() != toLevel) {

			ViewCompat.animate(view).cancel();

			view.setVisibility(View.VISIBLE);
			view.setScaleX(fromLevel);
			view.setScaleY(fromLevel);

			ViewCompat.animate(view)
			.scaleX(toLevel)
			.scaleY(toLevel)
			.setInterpolator(INTERPOLATOR)
			.setListener(null)
			.setDuration(100)
			.start();

		}
	}
}
