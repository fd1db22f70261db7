// Stand-in for the design library's animation constants (renamed internals, not public there).
package unnamed;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

public final class MotionPresets {
    public static final Interpolator DEFAULT_INTERPOLATOR = new FastOutSlowInInterpolator();

    private MotionPresets() {
    }
}
