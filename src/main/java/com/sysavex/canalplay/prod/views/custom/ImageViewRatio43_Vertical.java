/*
 * Sizes the image to a 4:3 landscape box whose width comes from the width spec and whose height is
 * derived from it.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewRatio43_Vertical extends ImageView
{
    public ImageViewRatio43_Vertical(final Context context) {
		    super(context);
	  }

    public ImageViewRatio43_Vertical(final Context context, final AttributeSet attrs) {
		    super(context, attrs);
	  }

    public ImageViewRatio43_Vertical(final Context context, final AttributeSet attrs, final int defStyle) {
		    super(context, attrs, defStyle);
	  }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The height spec and both spec modes are ignored; integer math truncates, e.g. width 400
		// gives height 300 and width 10 gives 7.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		this.setMeasuredDimension(width,width*3/4);
	}
}
