/*
 * Provides Property objects that let animators read and write a view's background color and an
 * ImageView's image alpha as ints. It also offers a screen-shape test and an outline provider that
 * shapes a view to the oval inside its padding.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class ViewProperties {
    /**
     * setValue replaces any background with a plain color, so animating this property discards a
     * drawable background.
     */
    public static final Property<View, Integer> backgroundColorProperty = new InterpolatorHelper.IntProperty<View>("backgroundColor") {
        @Override
        public void setValue(final View view, final int value) {
            view.setBackgroundColor(value);
        }

        /**
         * Returns the color of a {@link ColorDrawable} background, 0 otherwise.
         */
        @Override
        public Integer get(final View view) {
            final Drawable background = view.getBackground();
            // Returning 0, a fully transparent color, means an animation over a non-color
            // background starts from transparent.
            return (background instanceof ColorDrawable) ? ((ColorDrawable) background).getColor() : Integer.valueOf(0);
        }
    };

    private static int cachedFlag = -1;
    /**
     * Image alpha runs from 0 to 255 and applies to the ImageView's drawable, not to its
     * background.
     */
    public static final Property<ImageView, Integer> imageAlphaProperty = new InterpolatorHelper.IntProperty<ImageView>("imageAlpha") {
        @Override
        public void setValue(final ImageView imageView, final int value) {
            imageView.setImageAlpha(value);
        }

        @Override
        public Integer get(final ImageView iv) {
            return iv.getImageAlpha();
        }
    };
    public static boolean isTablet(@NonNull final Context context) {
        final Resources res = context.getResources();
        final Configuration config = context.getResources().getConfiguration();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        final boolean notSquare = metrics.widthPixels != metrics.heightPixels;
        final boolean belowSw600dp = config.smallestScreenWidthDp < 600;
        return !(notSquare && belowSw600dp) || metrics.widthPixels < metrics.heightPixels;
    }
    /**
     * The oval spans the padded content box; for example, a 100x80 view with 10 px padding on each
     * side gets the oval (10, 10, 90, 70). ViewOutlineProvider requires API 21, matching the
     * class's target.
     */
    public static final ViewOutlineProvider ovalOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(final View view, final Outline outline) {
            outline.setOval(view.getPaddingLeft(), //
                    view.getPaddingTop(), //
                    view.getWidth() - view.getPaddingRight(), //
                    view.getHeight() - view.getPaddingBottom());
        }
    };
}
