/*
 * DrawerLayout that stops intercepting touches that land on one chosen child view while the
 * end-side drawer is open, so that child can handle its own horizontal gestures.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

public class DrawerLayoutHorizontalSupport extends DrawerLayout {

	public DrawerLayoutHorizontalSupport(Context context) {
		super(context);
	}


	public DrawerLayoutHorizontalSupport(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawerLayoutHorizontalSupport(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	// touch target
	private View touchTarget;

	public void set(View child) {
		this.touchTarget = child;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;
		try {
			boolean touchOnTouchTarget = false;
			// Bounds are compared in this layout's coordinates, using the target's left, top,
			// right and bottom edges.
			touchOnTouchTarget = (event.getX() >= touchTarget.getLeft()) && (event.getX() <= touchTarget.getRight()) && (event.getY() >= touchTarget.getTop()) && (event.getY() <= touchTarget.getBottom());
			if (!touchOnTouchTarget || !isDrawerOpen(Gravity.END)){
				if (super.onInterceptTouchEvent(event)) {
					intercept = true;
				}
			}
		}catch (Exception e){
			// If no target was set, reading its bounds throws; the touch then gets the default
			// DrawerLayout interception.
			return super.onInterceptTouchEvent(event);
		}
		return intercept;
	}
}
