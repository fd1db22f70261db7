// Stand-in for the leanback library's RowPresenter (not served here): a Presenter for Rows whose holders carry the item listeners.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class RowPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        Row row;
        OnItemViewClickedListener clickedListener;
        OnItemViewSelectedListener selectedListener;

        public ViewHolder(View view) {
            super(view);
        }

        public final Row getRow() {
            return row;
        }

        public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
            clickedListener = listener;
        }

        public final void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
            selectedListener = listener;
        }
    }

    protected abstract ViewHolder createRowViewHolder(ViewGroup parent);

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createRowViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindRowViewHolder((ViewHolder) viewHolder, item);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        onUnbindRowViewHolder((ViewHolder) viewHolder);
    }

    protected void onBindRowViewHolder(ViewHolder vh, Object item) {
        // The cast fails on an item that is not a Row. Leanback's RowPresenter instead keeps such
        // an item and leaves getRow() null.
        vh.row = (Row) item;
    }

    protected void onUnbindRowViewHolder(ViewHolder vh) {
        vh.row = null;
    }
}
