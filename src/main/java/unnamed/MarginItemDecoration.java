package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a horizontal row: half the margin around each item, so two neighbours are one
 * margin apart, and a whole margin before the first and after the last item.
 */
public final class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public MarginItemDecoration(final int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int pos = parent.getChildAdapterPosition(view);
        // An odd margin loses its remainder to integer division: a margin of 5 gives 2 on each
        // side, so two neighbours end up 4 apart.
        outRect.top = margin / 2;
        outRect.bottom = margin / 2;
        // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a view that is being
        // removed, so such a view gets the half margin on both sides.
        outRect.left = pos == 0 ? margin : margin / 2;
        outRect.right = pos == state.getItemCount() - 1 ? margin : margin / 2;
    }

}
