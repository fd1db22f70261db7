// Stand-in for the leanback library's DetailsFragment (not served here): a rows list led by a details overview row that follows the focus.
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

public class DetailsFragment extends RowsFragment {
    private final ViewTreeObserver.OnGlobalFocusChangeListener focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            onFocusMoved(newFocus);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        VerticalGridView grid = getVerticalGridView();
        if (grid != null) {
            grid.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
        }
        super.onDestroyView();
    }

    /**
     * Called for each overview row on screen when the focus moves: selectedPosition is the row
     * holding the focus, and selectedSubPosition is 0 on the overview's actions, 1 elsewhere in it.
     */
    protected void onSetDetailsOverviewRowStatus(FullWidthDetailsOverviewRowPresenter presenter,
            FullWidthDetailsOverviewRowPresenter.ViewHolder viewHolder, int adapterPosition,
            int selectedPosition, int selectedSubPosition) {
        // The overview keeps its first layout while its actions have focus, and fills the row
        // from the top once the focus goes to its details or to a row below.
        boolean onActions = selectedPosition == adapterPosition && selectedSubPosition == 0;
        // This stub picks only the initial state or STATE_FULL; leanback's fragment also sets
        // STATE_HALF and STATE_SMALL here.
        presenter.setState(viewHolder, onActions ? presenter.getInitialState() : FullWidthDetailsOverviewRowPresenter.STATE_FULL);
    }

    private void onFocusMoved(View focused) {
        VerticalGridView grid = getVerticalGridView();
        if (grid == null || focused == null) {
            return;
        }
        View rowView = grid.findContainingItemView(focused);
        if (rowView == null) {
            return;
        }
        int selectedPosition = grid.getChildAdapterPosition(rowView);
        int subPosition = 0;
        ItemBridgeAdapter.ViewHolder selected = (ItemBridgeAdapter.ViewHolder) grid.getChildViewHolder(rowView);
        if (selected.getViewHolder() instanceof FullWidthDetailsOverviewRowPresenter.ViewHolder) {
            ViewGroup actions = ((FullWidthDetailsOverviewRowPresenter.ViewHolder) selected.getViewHolder()).getActionsRow();
            subPosition = isInside(focused, actions) ? 0 : 1;
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            ItemBridgeAdapter.ViewHolder holder = (ItemBridgeAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
            if (holder.getViewHolder() instanceof FullWidthDetailsOverviewRowPresenter.ViewHolder) {
                onSetDetailsOverviewRowStatus((FullWidthDetailsOverviewRowPresenter) holder.getPresenter(),
                        (FullWidthDetailsOverviewRowPresenter.ViewHolder) holder.getViewHolder(),
                        holder.getAdapterPosition(), selectedPosition, subPosition);
            }
        }
    }

    private static boolean isInside(View view, ViewGroup group) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p == group) {
                return true;
            }
        }
        return false;
    }
}
