/*
 * Shows an image scaled by matrix so that its intrinsic width fills the view's width, with the
 * top-left corner pinned and the aspect kept. The view's height comes from the imgSlideH and
 * imgSlideW integer resources. Each constructor sets the MATRIX scale type, which the manual
 * matrix in scaleImageToWidth relies on. The scaling is reapplied both when the frame is set and
 * after layout.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sysavex.canalplay.prod.R;

/** ImageView Helper qui maintient les ratios differents des images
* @see ImageView
*/
public class ImageViewRatioSlide extends ImageView {
    private final Context context;

    public ImageViewRatioSlide(Context context) {
        super(context);
        this.context = context;
        setScaleType(ImageView.ScaleType.MATRIX);

    }
    public ImageViewRatioSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setScaleType(ImageView.ScaleType.MATRIX);
    }
    public ImageViewRatioSlide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before super.setFrame, so getWidth still reports the previous frame's width;
        // onLayout scales again once the new size is in place.
        scaleImageToWidth();
        return super.setFrame(l, t, r, b);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scaleImageToWidth();

    }

    // Met l'image a l'echelle de la largeur de la vue
    private void scaleImageToWidth() {
        if (getDrawable() == null) return;
        Matrix mat = getImageMatrix();
        float scaleFactor = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();
        mat.setScale(scaleFactor, scaleFactor, 0, 0);
        setImageMatrix(mat);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Replaces the size set by super.onMeasure with the width times imgSlideH over imgSlideW,
        // in integer arithmetic.
        int height = (width*this.context.getResources().getInteger(R.integer.imgSlideH))/this.context.getResources().getInteger(R.integer.imgSlideW);

        setMeasuredDimension(width, height);
    }
}
