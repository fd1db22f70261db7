/*
 * Measures an image view at a fixed 580:356 width-to-height ratio, taking the width from the
 * parent's spec and ignoring the height spec, so a width of 580 gives 356 and 290 gives 178.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView Helper qui maintient les ratios differents des images
* @see ImageView
*/
public class ImageViewRatioSection extends ImageView {

    public ImageViewRatioSection(Context context) {
        super(context);
    }
    public ImageViewRatioSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ImageViewRatioSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (width * 356) / 580;
        setMeasuredDimension(width, height);
    }
}
