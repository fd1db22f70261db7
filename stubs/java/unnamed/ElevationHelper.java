// Stand-in for the design library's shadow view delegate (renamed internals, not public there): what a floating button's view offers its delegate for background, shadow padding and elevation.
package unnamed;

import android.graphics.drawable.Drawable;

public interface ElevationHelper {
    /** Largest shadow size the view draws, in pixels. */
    float getMaxElevation();

    void setShadowPadding(int left, int top, int right, int bottom);

    void setBackgroundDrawable(Drawable background);

    boolean isCompatPaddingEnabled();
}
