/*
 * Sizes the image to a 3:4 portrait box whose width comes from the width spec and whose height is
 * derived from it.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRatio34_Vertical extends ImageView
{
    public ImageViewRatio34_Vertical(final Context context) {
		    super(context);
	  }

    public ImageViewRatio34_Vertical(final Context context, final AttributeSet attrs) {
		    super(context, attrs);
	  }

    public ImageViewRatio34_Vertical(final Context context, final AttributeSet attrs, final int defStyle) {
		    super(context, attrs, defStyle);
	  }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The height spec and both spec modes are ignored; integer math truncates, e.g. width 300
		// gives height 400 and width 10 gives 13.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		this.setMeasuredDimension(width,width*4/3);
	}
}
