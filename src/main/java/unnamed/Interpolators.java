package unnamed;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * The interpolator shared by the feature highlight's animations: fast out, slow in.
 */
enum Interpolators {
    /**
     * Single enum instance, so every animation shares one interpolator object.
     */
    INSTANCE;

    private final Interpolator interpolator = new FastOutSlowInInterpolator();

    Interpolator getInterpolator() {
        return interpolator;
    }
}
