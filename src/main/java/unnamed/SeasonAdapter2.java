/*
 * RecyclerView adapter for a row of season-number buttons on a TV detail page. The constructor
 * copies each season number from state.showDetail.seasons and starts with state.selectedIndex as
 * the selected row. Clicking a different button moves selectedPosition, sets selectionMade, passes
 * the row's adapter position to the callback and rebinds every row, so the new selection shows its
 * loading bar. Focus changes restyle and scale the focused button. selectedPosition and
 * selectionMade are shared by both listeners and onBindViewHolder, which styles each row from
 * them.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;
import java.util.List;

public final class SeasonAdapter2 extends RecyclerView.Adapter {
    /**
     * -1 matches no row, so nothing is drawn as selected.
     */
    public int selectedPosition = -1;
    private final List<Integer> items = new ArrayList();
    private final EpisodeDetailPresenter.EpisodeDetailCallback listener;
    /**
     * False until the first click that changes the selection, so the row selected at construction
     * shows no loading bar. Only the constructor sets it back to false.
     */
    private boolean selectionMade;
    /**
     * One listener is shared by all rows and finds its row through the holder stored as the view's
     * tag.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            try {
                SeasonHolder holder = (SeasonHolder) view.getTag();
                // Clicking the already-selected row does nothing, which avoids a repeat callback
                // and rebind.
                if (SeasonAdapter2.this.selectedPosition != holder.getAdapterPosition()) {
                    SeasonAdapter2.this.selectedPosition = holder.getAdapterPosition();
                    SeasonAdapter2.this.selectionMade = true;
                    if (SeasonAdapter2.this.listener != null) {
                        // The callback gets the row position, not the season number: with items
                        // [1, 2, 5], clicking the third button passes 2, not 5.
                        SeasonAdapter2.this.listener.onEpisodeClick(holder.getAdapterPosition());
                    }
                    SeasonAdapter2.this.notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    };
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public final void onFocusChange(View view, boolean hasFocus) {
            try {
                SeasonHolder holder = (SeasonHolder) view.getTag();
                if (hasFocus) {
                    // A focused selected button gets the accent circle; a focused unselected
                    // button keeps the normal drawable. Both grow from 1.0 to 1.11 scale.
                    if (holder.getAdapterPosition() == SeasonAdapter2.this.selectedPosition) {
                        holder.seasonNumber.setBackground(App.resources.getDrawable(R.drawable.tv_circle_accent_dark));
                        holder.seasonNumber.setTextColor(App.resources.getColorStateList(R.color.tv_button_prime));
                    } else {
                        holder.seasonNumber.setBackground(App.resources.getDrawable(R.drawable.season_btn));
                        holder.seasonNumber.setTextColor(App.resources.getColorStateList(R.color.tv_button));
                    }
                    ViewAnimator.scaleTo(view, 1.0F, 1.11F);
                } else {
                    ViewAnimator.scaleTo(view, 1.11F, 1.0F);
                    // When focus leaves the selected button, it returns to the white style used by
                    // onBindViewHolder. Unselected buttons keep the normal style that focus gave
                    // them, which matches their bound style.
                    if (holder.getAdapterPosition() == SeasonAdapter2.this.selectedPosition) {
                        holder.seasonNumber.setBackground(App.resources.getDrawable(R.drawable.season_btn_white));
                        holder.seasonNumber.setTextColor(App.resources.getColorStateList(R.color.tv_button_prime));
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public SeasonAdapter2(DetailPageState state, EpisodeDetailPresenter.EpisodeDetailCallback callback) {
        this.listener = callback;
        int size = state.showDetail.seasons.size();
        // Used directly as a row position, so it has to be -1 or a valid index into the seasons
        // list.
        this.selectedPosition = state.selectedIndex;
        for (int i = 0; i < size; i++) {
            this.items.add(state.showDetail.seasons.get(i).seasonNumber);
        }
        this.selectionMade = false;
        notifyDataSetChanged();
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row's layout params come from the RecyclerView
        // rather than from the layout's root.
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_leanback_season, null);
        SeasonHolder holder = new SeasonHolder(view);
        // The tag links the clicked or focused view back to its holder for the shared listeners.
        holder.seasonNumber.setTag(holder);
        holder.seasonNumber.setOnClickListener(this.clickListener);
        holder.seasonNumber.setOnFocusChangeListener(this.focusListener);
        return holder;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        SeasonHolder holder = (SeasonHolder) genericHolder;
        holder.seasonNumber.setText(new StringBuilder().append(this.items.get(position)).toString());
        if (position == this.selectedPosition) {
            holder.seasonNumber.setBackground(App.resources.getDrawable(R.drawable.season_btn_white));
            holder.seasonNumber.setTextColor(App.resources.getColorStateList(R.color.tv_button_prime));
            holder.seasonNumber.setSelected(true);
            // The loading bar appears only on the selected row, and only after a user click has
            // changed the selection.
            if (this.selectionMade) {
                holder.loadingBar.setVisibility(View.VISIBLE);
            } else {
                holder.loadingBar.setVisibility(View.INVISIBLE);
            }
            holder.seasonNumber.setTypeface(CPlayFont.fontMedium);
            return;
        }
        // Unselected rows are reset in full because a recycled view may still carry the selected
        // styling and a visible loading bar.
        holder.loadingBar.setVisibility(View.INVISIBLE);
        holder.seasonNumber.setBackground(App.resources.getDrawable(R.drawable.season_btn));
        holder.seasonNumber.setTextColor(App.resources.getColorStateList(R.color.tv_button));
        holder.seasonNumber.setSelected(false);
        holder.seasonNumber.setTypeface(CPlayFont.fontRegular);
    }

    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
