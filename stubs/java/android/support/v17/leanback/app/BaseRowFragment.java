// Stand-in for the leanback library's BaseRowFragment (not served here): a fragment showing an ObjectAdapter's items in a VerticalGridView.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract class BaseRowFragment extends Fragment {
    private VerticalGridView gridView;
    final ItemBridgeAdapter bridgeAdapter = new ItemBridgeAdapter() {
        @Override
        protected void onCreate(ItemBridgeAdapter.ViewHolder holder) {
            onRowViewCreated(holder);
        }

        @Override
        protected void onBind(ItemBridgeAdapter.ViewHolder holder) {
            onRowViewBound(holder);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = new VerticalGridView(inflater.getContext());
        gridView.setAdapter(bridgeAdapter);
        return gridView;
    }

    @Override
    public void onDestroyView() {
        if (gridView != null) {
            gridView.setAdapter(null);
            gridView = null;
        }
        super.onDestroyView();
    }

    public void setAdapter(ObjectAdapter adapter) {
        bridgeAdapter.setAdapter(adapter);
    }

    /** The list of rows, or null while the fragment has no view. */
    public final VerticalGridView getVerticalGridView() {
        return gridView;
    }

    public void setSelectedPosition(int position) {
        setSelectedPosition(position, true);
    }

    /** Moves focus to the row at position, scrolling the list to it first when it is not laid out. */
    public void setSelectedPosition(final int position, boolean smooth) {
        final VerticalGridView grid = gridView;
        // With no view the position is dropped; the library's fragment instead remembers it and
        // selects it once the view exists.
        if (grid == null) {
            return;
        }
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            if (smooth) {
                grid.smoothScrollToPosition(position);
            }
            holder.itemView.requestFocus();
            return;
        }
        grid.scrollToPosition(position);
        grid.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder shown = grid.findViewHolderForAdapterPosition(position);
                if (shown != null) {
                    shown.itemView.requestFocus();
                }
            }
        });
    }

    void onRowViewCreated(ItemBridgeAdapter.ViewHolder holder) {
    }

    void onRowViewBound(ItemBridgeAdapter.ViewHolder holder) {
    }
}
