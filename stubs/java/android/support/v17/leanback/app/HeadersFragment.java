// Stand-in for the leanback library's HeadersFragment (not served here): a focusable list of the rows' headers.
package android.support.v17.leanback.app;

import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.view.View;

public class HeadersFragment extends BaseRowFragment {
    private final PresenterSelector defaultSelector = new PresenterSelector() {
        private final RowHeaderPresenter presenter = new RowHeaderPresenter();

        @Override
        public Presenter getPresenter(Object item) {
            return presenter;
        }
    };

    public HeadersFragment() {
        bridgeAdapter.setPresenterSelector(defaultSelector);
    }

    /** Picks the presenter of each header; the rows' own title presenter when null. */
    public final void setPresenterSelector(PresenterSelector selector) {
        bridgeAdapter.setPresenterSelector(selector == null ? defaultSelector : selector);
    }

    @Override
    void onRowViewCreated(final ItemBridgeAdapter.ViewHolder holder) {
        holder.itemView.setFocusable(true);
        final View.OnFocusChangeListener previous = holder.itemView.getOnFocusChangeListener();
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (previous != null) {
                    previous.onFocusChange(v, hasFocus);
                }
                // Here the level jumps straight to 1 or 0, whereas the library's headers animate
                // it through a focus highlight.
                if (holder.getPresenter() instanceof RowHeaderPresenter
                        && holder.getViewHolder() instanceof RowHeaderPresenter.ViewHolder) {
                    ((RowHeaderPresenter) holder.getPresenter()).setSelectLevel(
                            (RowHeaderPresenter.ViewHolder) holder.getViewHolder(), hasFocus ? 1f : 0f);
                }
            }
        });
    }
}
