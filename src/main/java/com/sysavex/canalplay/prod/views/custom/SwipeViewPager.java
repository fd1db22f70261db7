/*
 * A ViewPager whose paging by touch can be turned off for every instance at once through one
 * static flag.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager dont le swipe
* peut etre desactive
* @see android.support.v4.view.ViewPager
*/
public class SwipeViewPager extends ViewPager {
	
	public static boolean swipeEnabled = true;

	public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the flag false the pager neither intercepts nor consumes touches, so they reach its
        // child views instead.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }    
    

}
