package com.sysavex.canalplay.prod.views.plaid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Page indicator for a ViewPager: one faint dot per page and an ink dot that slides from page to
 * page following the pager's scroll.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final int dotDiameter;
    private final int gap;
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private int pageCount;
    private int currentPage;
    private float pageOffset;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both sizes are cut to whole pixels. The dot centre uses dotDiameter / 2f, so an odd
        // pixel diameter still centres.
        dotDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        unselectedPaint.setColor(0x8AFFFFFF);
        selectedPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Removing before adding keeps a single registration when the same pager is set again.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        final PagerAdapter adapter = viewPager.getAdapter();
        pageCount = adapter == null ? 0 : adapter.getCount();
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The adapter's count is read again on every scroll, because pages may be added after
        // setViewPager. A new count changes the width, so a layout is requested.
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() != pageCount) {
            pageCount = viewPager.getAdapter().getCount();
            requestLayout();
        }
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Mid-scroll, onPageScrolled already tracks the position. Moving currentPage here too
        // would jump the ink dot ahead of the offset, so it is only applied at rest.
        if (pageOffset == 0) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int desiredWidth = getPaddingLeft() + getPaddingRight()
                + Math.max(0, pageCount * dotDiameter + (pageCount - 1) * gap);
        final int desiredHeight = getPaddingTop() + getPaddingBottom() + dotDiameter;
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount <= 0) {
            return;
        }
        final float radius = dotDiameter / 2f;
        final int step = dotDiameter + gap;
        final int contentWidth = pageCount * dotDiameter + (pageCount - 1) * gap;
        // The dots are centred in the padded area. If the view is narrower than the dots, left
        // falls before the padding.
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2f;
        final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(left + i * step + radius, centerY, radius, unselectedPaint);
        }
        // The ink dot slides between dots: position 1 with offset 0.5 sits at 1.5 * step, halfway
        // between the second and third dots.
        canvas.drawCircle(left + (currentPage + pageOffset) * step + radius, centerY, radius, selectedPaint);
    }
}
