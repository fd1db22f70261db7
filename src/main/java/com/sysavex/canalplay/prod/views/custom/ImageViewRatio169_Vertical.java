/*
 * Sizes the image to a 16:9 box whose width comes from the width spec and whose height is derived
 * from it.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRatio169_Vertical extends ImageView
{
    public ImageViewRatio169_Vertical(final Context context) {
		    super(context);
	  }

    public ImageViewRatio169_Vertical(final Context context, final AttributeSet attrs) {
		    super(context, attrs);
	  }

    public ImageViewRatio169_Vertical(final Context context, final AttributeSet attrs, final int defStyle) {
		    super(context, attrs, defStyle);
	  }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The height spec and both spec modes are ignored; integer math truncates, e.g. width 320
		// gives height 180 and width 100 gives 56.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		this.setMeasuredDimension(width,width*9/16);
	}
}
