package com.sysavex.canalplay.prod.views.plaid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout that lets its scrolling content be dragged past its top or bottom edge with an
 * elastic resistance. Released beyond the dismiss distance it tells its callbacks that it was
 * dismissed; released before, it settles back.
 */
public class ElasticDragDismissFrameLayout extends FrameLayout {

    /** Told of every drag step and of the dismissal. */
    public static abstract class ElasticDragDismissCallback {

        /**
         * @param elasticOffset drag progress towards the dismiss distance, 0 to 1
         * @param elasticOffsetPixels how far the content has moved, with the elasticity applied
         * @param rawOffset the raw drag progress (may exceed 1)
         * @param rawOffsetPixels how far the finger has dragged
         */
        public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
        }

        public abstract void onDragDismissed();
    }

    /** Closes the activity when the layout is dragged away. */
    public static class ActivityDismissListener extends ElasticDragDismissCallback {

        protected final Activity activity;

        public ActivityDismissListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDragDismissed() {
            if (Build.VERSION.SDK_INT >= 21) {
                activity.finishAfterTransition();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Closes the activity when dragged away and, while dragging, fades the status and navigation
     * bars so the page behind shows through.
     */
    public static class ChromeFader extends ActivityDismissListener {

        private final int statusBarAlpha;
        private final int navBarAlpha;

        public ChromeFader(Activity activity) {
            super(activity);
            statusBarAlpha = Color.alpha(activity.getWindow().getStatusBarColor());
            navBarAlpha = Color.alpha(activity.getWindow().getNavigationBarColor());
        }

        @Override
        public void onDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
            final float keep = 1f - Math.min(1f, rawOffset);
            activity.getWindow().setStatusBarColor(withAlpha(activity.getWindow().getStatusBarColor(), (int) (statusBarAlpha * keep)));
            activity.getWindow().setNavigationBarColor(withAlpha(activity.getWindow().getNavigationBarColor(), (int) (navBarAlpha * keep)));
        }

        private static int withAlpha(int color, int alpha) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
    }

    private final float dragDismissDistance;
    private final float dragElasticity = 0.8f;
    private final List<ElasticDragDismissCallback> callbacks = new ArrayList<>();

    private float totalDrag;
    private boolean draggingDown;
    private boolean draggingUp;

    public ElasticDragDismissFrameLayout(Context context) {
        this(context, null);
    }

    public ElasticDragDismissFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElasticDragDismissFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragDismissDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112, getResources().getDisplayMetrics());
    }

    public void addListener(ElasticDragDismissCallback listener) {
        callbacks.add(listener);
    }

    public void removeListener(ElasticDragDismissCallback listener) {
        callbacks.remove(listener);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // While the content is pulled away, scrolling back first undoes the pull.
        if ((draggingDown && dy > 0) || (draggingUp && dy < 0)) {
            dragScale(dy);
            consumed[1] = dy;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dragScale(dyUnconsumed);
    }

    @Override
    public void onStopNestedScroll(View child) {
        if (Math.abs(totalDrag) >= dragDismissDistance) {
            for (ElasticDragDismissCallback callback : new ArrayList<>(callbacks)) {
                callback.onDragDismissed();
            }
        } else {
            animate().translationY(0f).setDuration(200L).setInterpolator(new DecelerateInterpolator()).start();
            totalDrag = 0;
            draggingDown = draggingUp = false;
            dispatchDrag(0f, 0f, 0f, 0f);
        }
    }

    private void dragScale(int scroll) {
        if (scroll == 0) {
            return;
        }
        totalDrag += scroll;

        // The direction is fixed when a drag starts and cleared when it returns to rest.
        if (scroll < 0 && !draggingUp && !draggingDown) {
            draggingDown = true;
        } else if (scroll > 0 && !draggingDown && !draggingUp) {
            draggingUp = true;
        }
        if ((draggingDown && totalDrag >= 0) || (draggingUp && totalDrag <= 0)) {
            totalDrag = 0;
            draggingDown = draggingUp = false;
            setTranslationY(0f);
            dispatchDrag(0f, 0f, 0f, 0f);
            return;
        }

        // Logarithmic resistance: the further the pull, the less the content follows.
        final float dragFraction = (float) Math.log10(1 + (Math.abs(totalDrag) / dragDismissDistance));
        float dragTo = dragFraction * dragDismissDistance * dragElasticity;
        if (draggingUp) {
            dragTo *= -1;
        }
        setTranslationY(dragTo);
        dispatchDrag(dragFraction, dragTo, Math.min(1f, Math.abs(totalDrag) / dragDismissDistance), totalDrag);
    }

    private void dispatchDrag(float elasticOffset, float elasticOffsetPixels, float rawOffset, float rawOffsetPixels) {
        for (ElasticDragDismissCallback callback : callbacks) {
            callback.onDrag(elasticOffset, elasticOffsetPixels, rawOffset, rawOffsetPixels);
        }
    }
}
