// Stand-in for the leanback library's RowsFragment (not served here): a vertical list of Rows, each shown by its RowPresenter, with item listeners.
package android.support.v17.leanback.app;

import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;

public class RowsFragment extends BaseRowFragment {
    private OnItemViewClickedListener clickedListener;
    private OnItemViewSelectedListener selectedListener;

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        clickedListener = listener;
        // Leanback throws IllegalStateException once views exist; this stub passes the listener to
        // rows on screen.
        updateShownRows();
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        selectedListener = listener;
        updateShownRows();
    }

    @Override
    void onRowViewBound(ItemBridgeAdapter.ViewHolder holder) {
        if (holder.getViewHolder() instanceof RowPresenter.ViewHolder) {
            RowPresenter.ViewHolder row = (RowPresenter.ViewHolder) holder.getViewHolder();
            row.setOnItemViewClickedListener(clickedListener);
            row.setOnItemViewSelectedListener(selectedListener);
        }
    }

    // Rows already on screen get listeners set after they were bound.
    private void updateShownRows() {
        VerticalGridView grid = getVerticalGridView();
        if (grid == null) {
            return;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            onRowViewBound((ItemBridgeAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(i)));
        }
    }
}
