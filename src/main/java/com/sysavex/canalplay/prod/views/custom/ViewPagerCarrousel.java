package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager qui prend en compte les fragments avec des hauteurs différentes
 */

public class ViewPagerCarrousel extends ViewPager {


	public ViewPagerCarrousel(Context context) {
		super(context);
	}
	public ViewPagerCarrousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			// La hauteur du ViewPager est celle de l'enfant le plus haut
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Each child is measured with an unspecified height to find its natural height.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int h = child.getMeasuredHeight();
				if (h > height) height = h;
			}
			// The pager takes the height of its tallest child. With no children, this gives 0.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		} catch (Exception e) {
			// erreur de mesure ignoree
		}
	}
}
