/*
 * Gives every item in a RecyclerView the same padding: half the spacing on the top, left and
 * right, and 1.2 times the spacing, rounded up, below.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class BottomSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public BottomSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.top = spacing/2;
        // Example: spacing 7 gives 3 on the top, left and right (integer division) and ceil(8.4) =
        // 9 below.
        outRect.bottom = (int)Math.ceil(spacing*1.2f);
        outRect.left = spacing/2;
        outRect.right = spacing/2;
    }

}
