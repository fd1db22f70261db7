// Stand-in for the leanback library's ItemBridgeAdapter (not served here): shows an ObjectAdapter in a RecyclerView through each item's Presenter.
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter presenter;
        final Presenter.ViewHolder holder;
        Object item;

        ViewHolder(Presenter presenter, Presenter.ViewHolder holder) {
            super(holder.view);
            this.presenter = presenter;
            this.holder = holder;
        }

        public final Presenter getPresenter() {
            return presenter;
        }

        public final Presenter.ViewHolder getViewHolder() {
            return holder;
        }

        public final Object getItem() {
            return item;
        }
    }

    // Shows nothing for an item that has no presenter.
    private static final Presenter NO_PRESENTER = new Presenter() {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new Presenter.ViewHolder(new View(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            viewHolder.view.setVisibility(View.GONE);
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            viewHolder.view.setVisibility(View.VISIBLE);
        }
    };

    private ObjectAdapter adapter;
    private PresenterSelector presenterSelector;
    // One view type per presenter instance; a holder is always bound by the presenter that made it.
    private final ArrayList<Presenter> presenters = new ArrayList<>();
    private final ObjectAdapter.DataObserver observer = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }
    };

    public final void setAdapter(ObjectAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerObserver(observer);
        }
        notifyDataSetChanged();
    }

    final ObjectAdapter getAdapter() {
        return adapter;
    }

    /** Presents every item with this selector instead of the adapter's own. */
    public final void setPresenterSelector(PresenterSelector selector) {
        presenterSelector = selector;
        notifyDataSetChanged();
    }

    /** Called once the presenter has made the view of a new holder. */
    protected void onCreate(ViewHolder holder) {
    }

    /** Called before the presenter binds a holder to its item. */
    protected void onBind(ViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return adapter == null ? 0 : adapter.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = adapter.get(position);
        Presenter presenter = presenterSelector != null ? presenterSelector.getPresenter(item) : adapter.getPresenter(item);
        if (presenter == null) {
            presenter = NO_PRESENTER;
        }
        for (int i = 0; i < presenters.size(); i++) {
            if (presenters.get(i) == presenter) {
                return i;
            }
        }
        presenters.add(presenter);
        return presenters.size() - 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Presenter presenter = presenters.get(viewType);
        ViewHolder holder = new ViewHolder(presenter, presenter.onCreateViewHolder(parent));
        onCreate(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.item = adapter.get(position);
        // Unlike the library, which lets the presenter bind first and calls onBind afterwards,
        // this stub calls onBind before the presenter binds.
        onBind(holder);
        holder.presenter.onBindViewHolder(holder.holder, holder.item);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.presenter.onUnbindViewHolder(holder.holder);
        holder.item = null;
    }

    /** Tells item clicks and focus to the listeners of the row or grid that shows the items. */
    abstract static class ItemListeners extends ItemBridgeAdapter {
        private final RowPresenter.ViewHolder rowHolder;

        ItemListeners(RowPresenter.ViewHolder rowHolder) {
            this.rowHolder = rowHolder;
        }

        abstract OnItemViewClickedListener clickedListener();

        abstract OnItemViewSelectedListener selectedListener();

        @Override
        protected void onCreate(final ViewHolder holder) {
            final View.OnFocusChangeListener previous = holder.itemView.getOnFocusChangeListener();
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (previous != null) {
                        previous.onFocusChange(v, hasFocus);
                    }
                    OnItemViewSelectedListener listener = selectedListener();
                    if (hasFocus && listener != null && holder.item != null) {
                        listener.onItemSelected(holder.holder, holder.item, rowHolder, rowHolder == null ? null : rowHolder.getRow());
                    }
                }
            });
        }

        @Override
        protected void onBind(final ViewHolder holder) {
            // Set before the presenter binds, so a presenter may still make its view unclickable.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemViewClickedListener listener = clickedListener();
                    if (listener != null && holder.item != null) {
                        listener.onItemClicked(holder.holder, holder.item, rowHolder, rowHolder == null ? null : rowHolder.getRow());
                    }
                }
            });
        }
    }
}
