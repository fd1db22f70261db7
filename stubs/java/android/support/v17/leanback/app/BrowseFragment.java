// Stand-in for the leanback library's BrowseFragment (not served here): a title over a list of rows.
package android.support.v17.leanback.app;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BrowseFragment extends RowsFragment {
    public static final int HEADERS_DISABLED = 3;
    private CharSequence title;
    private TextView titleView;

    /** This stand-in never builds a headers column, which is what HEADERS_DISABLED asks for. */
    public void setHeadersState(int headersState) {
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rows = super.onCreateView(inflater, container, savedInstanceState);
        // Only a title text sits over the rows here, whereas the library's BrowseFragment also has
        // a headers column and a title area with a search orb.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, inflater.getContext().getResources().getDisplayMetrics());
        titleView = new TextView(inflater.getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setText(title);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(rows, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onDestroyView() {
        titleView = null;
        super.onDestroyView();
    }
}
