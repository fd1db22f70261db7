/*
 * Shows a row of season numbers with one selected season and tells DetailAdapter's listener when a
 * season is tapped. A single click listener, created once and shared by every row, finds its row's
 * holder through the view tag. It updates selectedPosition, reports the season and a starting
 * episode, then rebinds every row. onBindViewHolder then gives the selected row a selected state,
 * a bold font and, once a click has changed the selection, a visible progress bar.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;
import java.util.List;

public final class SeasonAdapter extends RecyclerView.Adapter {
    public final List<Integer> items = new ArrayList<>();
    /**
     * Index into items, not a season number; it is replaced by the constructor argument.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    private final DetailAdapter callback;
    /**
     * Starts false, so the selection passed to the constructor shows no progress bar until a click
     * moves the selection.
     */
    private boolean indicatorVisible;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            SeasonViewHolder holder = (SeasonViewHolder) view.getTag();
            // Tapping the row that is already selected leaves the selection as it is, but the
            // listener below is still called again.
            if (selectedPosition != holder.getAdapterPosition()) {
                selectedPosition = holder.getAdapterPosition();
                indicatorVisible = true;
            }
            DetailAdapter detail = callback;
            int season = items.get(selectedPosition);
            // With no listener set, the click still moves the selection and redraws but
            // loads nothing.
            if (detail.listener != null) {
                // Set before the callbacks so the flag is already in place while onSeasonChanged
                // and onNextEpisode run.
                detail.skipNextEpisode = true;
                detail.listener.onSeasonChanged(season);
                // the stored episode is only reused for the initially shown season
                if (season == detail.nextSeason && detail.nextEpisodeNumber > 0) {
                    detail.listener.onNextEpisode(season, detail.nextEpisodeNumber, detail.hasEpisodes);
                } else {
                    detail.listener.onNextEpisode(season, 1, detail.hasEpisodes);
                }
            }
            // Every row is rebound so the old selection loses its highlight and the new one gains
            // it.
            notifyItemRangeChanged(0, getItemCount());
        }
    };

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        SeasonViewHolder holder = (SeasonViewHolder) genericHolder;
        // Shows the season number as plain decimal text.
        holder.seasonNumber.setText("" + String.valueOf(items.get(position)));
        if (position == selectedPosition) {
            holder.seasonNumber.setSelected(true);
            // Older platforms get the accent colour on the spinner through a colour filter;
            // Lollipop and later skip this.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(App.resources.getColor(R.color.cAccent), PorterDuff.Mode.SRC_IN);
            }
            if (indicatorVisible) {
                holder.loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                holder.loadingProgressBar.setVisibility(View.INVISIBLE);
            }
            holder.seasonNumber.setTypeface(CPlayFont.fontBold);
        } else {
            // Rows that are not selected are reset in full, because recycled holders may still
            // carry the selected look.
            holder.loadingProgressBar.setVisibility(View.INVISIBLE);
            holder.seasonNumber.setSelected(false);
            holder.seasonNumber.setTypeface(CPlayFont.fontMedium);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.layout_adapter_season, null);
        SeasonViewHolder h = new SeasonViewHolder(v);
        // The tag lets the shared clickListener get from the clicked view back to its holder and
        // adapter position.
        h.itemView.setTag(h);
        h.itemView.setOnClickListener(clickListener);
        return h;
    }

    public SeasonAdapter(int selectedPosition, DetailAdapter callback) {
        this.selectedPosition = selectedPosition;
        this.callback = callback;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
