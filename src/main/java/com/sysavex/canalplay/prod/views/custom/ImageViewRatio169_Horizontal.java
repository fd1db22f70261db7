/*
 * Sizes the image to a 16:9 landscape box, with the height taken from the height spec and the
 * width derived from it.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRatio169_Horizontal extends ImageView
{
    public ImageViewRatio169_Horizontal(final Context context) {
		    super(context);
	  }

    public ImageViewRatio169_Horizontal(final Context context, final AttributeSet attrs) {
		    super(context, attrs);
	  }

    public ImageViewRatio169_Horizontal(final Context context, final AttributeSet attrs, final int defStyle) {
		    super(context, attrs, defStyle);
	  }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The width spec and both spec modes are ignored; multiplying before dividing keeps
		// precision, e.g. height 90 gives width 160 and height 100 gives 177.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(height*16/9, height);
	}
}
