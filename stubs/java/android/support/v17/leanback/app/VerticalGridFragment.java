// Stand-in for the leanback library's VerticalGridFragment (not served here): a title over an ObjectAdapter's items shown through a VerticalGridPresenter.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridPresenter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Extends Fragment directly and shows the title in a plain TextView that stays in view, while
 * leanback's VerticalGridFragment builds on its branded base fragment with badge and search
 * affordance and hides the title once selection leaves the first row.
 */
public class VerticalGridFragment extends Fragment {
    private VerticalGridPresenter gridPresenter;
    private ObjectAdapter adapter;
    private OnItemViewClickedListener clickedListener;
    private OnItemViewSelectedListener selectedListener;
    private CharSequence title;
    private TextView titleView;
    private FrameLayout container;
    private Presenter.ViewHolder gridHolder;

    public void setGridPresenter(VerticalGridPresenter presenter) {
        if (gridHolder != null) {
            gridPresenter.onUnbindViewHolder(gridHolder);
            gridHolder = null;
        }
        gridPresenter = presenter;
        // A null presenter throws NullPointerException here, where leanback's setGridPresenter
        // throws IllegalArgumentException.
        presenter.setOnItemViewClickedListener(clickedListener);
        presenter.setOnItemViewSelectedListener(selectedListener);
        buildGrid();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        if (gridHolder != null) {
            gridPresenter.onBindViewHolder(gridHolder, adapter);
        }
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        clickedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewClickedListener(listener);
        }
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        selectedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewSelectedListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, inflater.getContext().getResources().getDisplayMetrics());
        titleView = new TextView(inflater.getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setText(title);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container = new FrameLayout(inflater.getContext());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        buildGrid();
        return root;
    }

    @Override
    public void onDestroyView() {
        if (gridHolder != null) {
            gridPresenter.onUnbindViewHolder(gridHolder);
            gridHolder = null;
        }
        container = null;
        titleView = null;
        super.onDestroyView();
    }

    // Makes the grid view with the current presenter and shows the adapter in it.
    private void buildGrid() {
        if (container == null || gridPresenter == null) {
            return;
        }
        container.removeAllViews();
        gridHolder = gridPresenter.onCreateViewHolder(container);
        container.addView(gridHolder.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (adapter != null) {
            gridPresenter.onBindViewHolder(gridHolder, adapter);
        }
    }
}
