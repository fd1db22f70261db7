// Stand-in for the leanback library's ListRowPresenter (not served here): a row title over a horizontal list of the row's items.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListRowPresenter extends RowPresenter {

    private static final class ListRowViewHolder extends RowPresenter.ViewHolder {
        final TextView header;
        final RecyclerView items;

        ListRowViewHolder(View view, TextView header, RecyclerView items) {
            super(view);
            this.header = header;
            this.items = items;
        }
    }

    /**
     * Unlike leanback, focused items are not enlarged and unselected rows are not dimmed.
     */
    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        // Title and items start at the library's browse padding (56dp), which callers shift with the grid's padding.
        int start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, pad, 0, pad);

        TextView header = new TextView(context);
        header.setTextColor(Color.WHITE);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.setPadding(start, 0, pad, pad);
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView items = new RecyclerView(context);
        items.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        items.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        items.setClipToPadding(false);
        items.setPadding(start, 0, pad, 0);
        ((SimpleItemAnimator) items.getItemAnimator()).setSupportsChangeAnimations(false);
        root.addView(items, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ListRowViewHolder(root, header, items);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        final ListRowViewHolder vh = (ListRowViewHolder) holder;
        ListRow row = (ListRow) item;
        String title = row.getHeaderItem() == null ? null : row.getHeaderItem().getName();
        vh.header.setText(title);
        vh.header.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        // Rebinding the same row keeps its item views; the row's adapter tells them of changes.
        ItemBridgeAdapter current = (ItemBridgeAdapter) vh.items.getAdapter();
        if (current != null && current.getAdapter() == row.getAdapter()) {
            return;
        }
        // A new bridge for another row: setting it drops the item views made for the previous one.
        ItemBridgeAdapter bridge = new ItemBridgeAdapter.ItemListeners(vh) {
            @Override
            OnItemViewClickedListener clickedListener() {
                return vh.clickedListener;
            }

            @Override
            OnItemViewSelectedListener selectedListener() {
                return vh.selectedListener;
            }
        };
        bridge.setAdapter(row.getAdapter());
        vh.items.setAdapter(bridge);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        ListRowViewHolder vh = (ListRowViewHolder) holder;
        ItemBridgeAdapter bridge = (ItemBridgeAdapter) vh.items.getAdapter();
        vh.items.setAdapter(null);
        if (bridge != null) {
            bridge.setAdapter(null);
        }
        super.onUnbindRowViewHolder(holder);
    }
}
