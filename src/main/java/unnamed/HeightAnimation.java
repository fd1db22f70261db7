/*
 * Animates a view's layout height from startHeight to endHeight by resizing it on every animation
 * frame.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation {

	private final int startHeight;
	private final int endHeight;
	private final View target;

	public HeightAnimation(View target,int startHeight, int endHeight) {
		this.target = target;
		this.endHeight = endHeight;
		this.startHeight = startHeight;

	}

	@Override
	protected final void applyTransformation(final float interpolatedTime, Transformation t) {
		int newHeight;
		// With start 100, end 300 and time 0.25, the height is 150; the int cast truncates
		// fractions.
		newHeight = (int)(startHeight + (endHeight - startHeight) * interpolatedTime);
		target.getLayoutParams().height = newHeight;
		target.requestLayout();
	}

	@Override
	public final boolean willChangeBounds() {
		// Returning true tells the framework that the view's bounds change during the animation.
		return true;
	}
}
