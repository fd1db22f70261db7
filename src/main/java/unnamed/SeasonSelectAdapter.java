/*
 * Shows a row of season numbers for EpisodeSeasonPanel, with one selected season, and tells that
 * panel's SeasonEpisodeAdapter listener when a season is tapped. Each row shares one click
 * listener. It finds its holder through the view tag, moves selectedPosition, reports the season
 * number and rebinds every row. Callers can set the public enabled flag to false to ignore taps.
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

public final class SeasonSelectAdapter extends RecyclerView.Adapter {
    public final List<Integer> items = new ArrayList<>();
    public int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * enabled defaults to true; indicatorVisible defaults to false, so the spinner stays hidden
     * until a click changes the selection or a caller sets it.
     */
    public boolean enabled = true, indicatorVisible;
    private final EpisodeSeasonPanel callback;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // While disabled, a tap changes nothing and causes no redraw.
            if (enabled) {
                SeasonViewHolder holder = (SeasonViewHolder) view.getTag();
                // Re-tapping the current season keeps the selection but reports the season again.
                if (selectedPosition != holder.getAdapterPosition()) {
                    selectedPosition = holder.getAdapterPosition();
                    indicatorVisible = true;
                }
                SeasonEpisodeAdapter episodes = callback.episodesAdapter;
                int season = items.get(selectedPosition);
                // With no listener, the tap still moves the highlight but reports nothing.
                if (episodes.listener != null) {
                    // The flag is set on the episodes adapter before the listener receives the
                    // season number.
                    episodes.seasonSelected = true;
                    episodes.listener.onSeasonNumber(season);
                }
                // All rows are rebound so only the newly selected row keeps the highlight.
                notifyItemRangeChanged(0, getItemCount());
            }
        }
    };

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        SeasonViewHolder holder = (SeasonViewHolder) genericHolder;
        holder.seasonNumber.setText("" + String.valueOf(items.get(position)));
        if (position == selectedPosition) {
            holder.seasonNumber.setSelected(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(App.resources.getColor(R.color.cAccent), PorterDuff.Mode.SRC_IN);
            }
            // The spinner appears only on the selected row.
            if (indicatorVisible) {
                holder.loadingProgressBar.setVisibility(View.VISIBLE);
            } else {
                holder.loadingProgressBar.setVisibility(View.INVISIBLE);
            }
            holder.seasonNumber.setTypeface(CPlayFont.fontBold);
        } else {
            // Unselected rows are fully reset, because recycled holders may keep an earlier
            // selected look.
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
        // The tag lets the shared listener find this holder from the clicked view.
        h.itemView.setTag(h);
        h.itemView.setOnClickListener(clickListener);
        return h;
    }

    public SeasonSelectAdapter(int selectedPosition, EpisodeSeasonPanel callback) {
        this.selectedPosition = selectedPosition;
        this.callback = callback;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
