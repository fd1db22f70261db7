/*
 * Scales the drawable to cover the padded view area and pins it to the top, centering it
 * horizontally when it overflows in width, by building the image matrix itself; the constructors
 * force the MATRIX scale type so that matrix is drawn. The matrix is recomputed when the frame is
 * set and again after layout, so it follows size changes.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageViewAlignTop
 *
 *             Is an ImageView that supports aligning its content to the top.
 *             This is done by setting the ScaleType to Matrix and then
 *             constructing an appropriate Matrix to align the image however you would
 *             like.
 */
public class ImageViewAlignTop extends ImageView {
    public ImageViewAlignTop(final Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
    }

    public ImageViewAlignTop(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
    }

    public ImageViewAlignTop(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.alignImageToTop();
    }

    @Override
    protected boolean setFrame(final int l, final int t, final int r, final int b) {
        // Runs before super.setFrame, so getWidth still reports the previous size here; the call
        // from onLayout recomputes with the final size.
        this.alignImageToTop();
        return super.setFrame(l, t, r, b);
    }

    private void alignImageToTop() {
        final Drawable d = getDrawable();
        if (d != null) {
            final Matrix matrix = getImageMatrix();
            final int vwidth = getWidth() - this.getPaddingLeft() - this.getPaddingRight();
            final int vheight = getHeight() - this.getPaddingTop() - this.getPaddingBottom();
            final int dwidth = d.getIntrinsicWidth();
            final int dheight = d.getIntrinsicHeight();

            float scale;
            // Cross-multiplied aspect comparison: true when the drawable is relatively wider than
            // the view, so height drives the scale and width overflows. Example: view 100x200 and
            // drawable 100x100 give scale 2, drawn width 200, shifted by -50 to center.
            if (dwidth * vheight > dheight * vwidth) {
                   scale = (float) vheight / (float) dheight;
            } else {
                   // Otherwise width drives the scale and any extra height hangs below; with view
                   // 200x100 and drawable 100x100 the image is drawn 200x200 and its bottom 100
                   // pixels are cropped, top kept.
                   scale = (float) vwidth / (float) dwidth;
            }

            matrix.setScale(scale, scale);

            if ((dwidth * scale) > vwidth) { // center the image
                  final float x = -(((dwidth * scale) - (float) vwidth) / 2.0F);
                  matrix.postTranslate(x, 0);
            }

            setImageMatrix(matrix);
        }
    }
}
