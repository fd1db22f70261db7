/*
 * Leaves the item at adapter position 0 flush with no offsets, and gives every later item a full
 * spacing above plus half the spacing on each side, with nothing below.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class FirstItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public FirstItemSpacingDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // getChildAdapterPosition returns NO_POSITION (-1) for a view without a current adapter
        // position, and that falls to the else branch and gets spacing.
        final int pos = parent.getChildAdapterPosition(view);

        if (pos == 0) {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        } else {
            outRect.top = spacing;
            outRect.bottom = 0;

            outRect.left = spacing/2;
            outRect.right = spacing/2;
        }

    }

}
