/*
 * Adds only a right gap of half the spacing after each item; with spacing 9, integer division
 * gives 4 pixels.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class RightSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public RightSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.top = 0;
        outRect.bottom = 0;
        outRect.left = 0;
        outRect.right = spacing/2;
    }

}
