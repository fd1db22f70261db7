package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal RecyclerView that, once a scroll or fling comes to rest, snaps so that the nearest
 * item starts at the left edge. decorationWidth is the space the item decoration leaves before
 * each item, so the item's edge lands one decoration width in.
 */
public class SnappingRecyclerView extends RecyclerView {

    private boolean snapEnabled;
    private int decorationWidth;

    public SnappingRecyclerView(Context context) {
        super(context);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSnapEnabled(boolean enabled) {
        this.snapEnabled = enabled;
    }

    public void setDecorationWidth(int width) {
        this.decorationWidth = width;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (snapEnabled && state == SCROLL_STATE_IDLE) {
            snapToNearestItem();
        }
    }

    private void snapToNearestItem() {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == NO_POSITION) {
            return;
        }
        // At the end of the list nothing is snapped, so the last item stays fully visible.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return;
        }
        View firstView = layoutManager.findViewByPosition(first);
        if (firstView == null) {
            return;
        }
        int left = firstView.getLeft() - decorationWidth;
        int width = firstView.getWidth() + 2 * decorationWidth;
        // More than half of the first item is out of view: the next one is brought in instead.
        int dx = -left > width / 2 ? left + width : left;
        if (dx != 0) {
            smoothScrollBy(dx, 0);
        }
    }
}
