/*
 * Supplies one shared fast-out-slow-in interpolator, and a base Property type whose subclasses
 * write int values through setValue.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Property;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class InterpolatorHelper {
	private static Interpolator	interpolator;

	public static Interpolator getInterpolator(final Context context) {
		// Loaded on the first call and cached statically, so later calls ignore their context
		// argument.
		if (interpolator == null) {
			interpolator = AnimationUtils.loadInterpolator(context, //
					android.R.interpolator.fast_out_slow_in);
		}
		return interpolator;
	}

	public abstract static class IntProperty<T> extends Property<T, Integer> {

		public IntProperty(final String name) {
			super(Integer.class, name);
		}

		/**
		 * A type-specific variant of {@link #set(Object, Object)} for fields of type {@code int}.
		 */
		public abstract void setValue(T object, int value);

		@Override
		public void set(final T object, final Integer value) {
			// Unboxes the value, so a null Integer throws NullPointerException.
			setValue(object, value.intValue());
		}
	}
}
