/*
 * Spaces the strata adapter's items with half the spacing on every side, but lays Content items
 * whose kind is title or contentRow flush, with no offsets.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class TitleSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final StrataAdapter rowItems;

    public TitleSpacingDecoration(final int spacing, final StrataAdapter rowItems) {
        this.spacing = spacing;
        this.rowItems = rowItems;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // The defaults are written first, so any failure in the lookup below, whether a bad
        // position or a null kind, leaves the half spacing in place.
        outRect.top = spacing/2;
        outRect.bottom = spacing/2;

        outRect.left = spacing/2;
        outRect.right = spacing/2;

        try {
            final int pos = parent.getChildAdapterPosition(view);

            if (rowItems.getItem(pos) instanceof Content) {
                final Content content = (Content)rowItems.getItem(pos);

                // A null kind throws here and is caught by the empty handler, keeping the default
                // spacing.
                if (content.kind.equals("title") || (content.kind.equals("contentRow"))) {
                    outRect.top = 0;
                    outRect.bottom = 0;

                    outRect.left = 0;
                    outRect.right = 0;
                }
            }
        } catch (final Exception e) { /* Ignore... */ }
    }

}
