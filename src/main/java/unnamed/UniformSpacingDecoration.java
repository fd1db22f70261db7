/*
 * Gives every item the same half-spacing gap on all four sides, so neighbours sit a full spacing
 * apart. An odd spacing loses a pixel: 7 gives 3 per side and 6 between items.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class UniformSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public UniformSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.top = spacing/2;
        outRect.bottom = spacing/2;
        outRect.left = spacing/2;
        outRect.right = spacing/2;
    }

}
