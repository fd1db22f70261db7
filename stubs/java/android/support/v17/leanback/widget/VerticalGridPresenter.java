// Stand-in for the leanback library's VerticalGridPresenter (not served here): lays out an ObjectAdapter's items in a grid of columns.
package android.support.v17.leanback.widget;

import android.support.v7.widget.GridLayoutManager;
import android.util.TypedValue;
import android.view.ViewGroup;

public class VerticalGridPresenter extends Presenter {
    private int numberOfColumns = 1;
    private OnItemViewClickedListener clickedListener;
    private OnItemViewSelectedListener selectedListener;

    public void setNumberOfColumns(int numberOfColumns) {
        // A count below 1 becomes 1 in this stub, whereas leanback's VerticalGridPresenter throws
        // IllegalArgumentException for a negative count.
        this.numberOfColumns = Math.max(1, numberOfColumns);
    }

    public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        clickedListener = listener;
    }

    public final void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        VerticalGridView grid = new VerticalGridView(parent.getContext());
        grid.setLayoutManager(new GridLayoutManager(parent.getContext(), numberOfColumns));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        grid.setPadding(pad, pad, pad, pad);
        grid.setClipToPadding(false);
        // The holder is a plain Presenter.ViewHolder, unlike leanback, whose presenter returns its
        // own ViewHolder with getGridView().
        return new Presenter.ViewHolder(grid);
    }

    /** Binds the grid to item, the ObjectAdapter of the items to show. */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ItemBridgeAdapter bridge = new ItemBridgeAdapter.ItemListeners(null) {
            @Override
            OnItemViewClickedListener clickedListener() {
                return clickedListener;
            }

            @Override
            OnItemViewSelectedListener selectedListener() {
                return selectedListener;
            }
        };
        bridge.setAdapter((ObjectAdapter) item);
        ((VerticalGridView) viewHolder.view).setAdapter(bridge);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        VerticalGridView grid = (VerticalGridView) viewHolder.view;
        ItemBridgeAdapter bridge = (ItemBridgeAdapter) grid.getAdapter();
        grid.setAdapter(null);
        if (bridge != null) {
            bridge.setAdapter(null);
        }
    }
}
