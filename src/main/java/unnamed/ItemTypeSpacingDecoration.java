/*
 * Gives half the spacing on every side to items that the download adapter returns as StreamRecord.
 * RecyclerView clears the Rect before asking, so every other item gets no offsets at all.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ItemTypeSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final DownloadAdapter adapterItems;

    public ItemTypeSpacingDecoration(final int spacing, final DownloadAdapter adapterItems) {
        this.spacing = spacing;
        this.adapterItems = adapterItems;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // Whatever position comes back, including -1 for a view without one, is passed straight to
        // getItem.
        final int pos = parent.getChildAdapterPosition(view);

        try {
            if (adapterItems.getItem(pos) instanceof StreamRecord) {
                outRect.top = spacing/2;
                outRect.bottom = spacing/2;
                outRect.left = spacing/2;
                outRect.right = spacing/2;
            }
        } catch (Exception e) {
            outRect.top = spacing/2;
            outRect.bottom = spacing/2;
            outRect.left = spacing/2;
            outRect.right = spacing/2;
        }
    }

}
