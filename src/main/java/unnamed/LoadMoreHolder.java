/*
 * Footer row that shows either a load-more button or a progress bar, never both.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class LoadMoreHolder extends RecyclerView.ViewHolder {
    private final View progressBar;
    public final Button loadMoreButton;
    public boolean loading;

    public LoadMoreHolder(View itemView) {
        super(itemView);
        loadMoreButton = (Button) itemView.findViewById(R.id.moreEpisodesText);
        loadMoreButton.setTypeface(CPlayFont.fontLight);
        progressBar = itemView.findViewById(R.id.loadingProgressBar);
    }

    /**
     * Shows one of the two views and hides the other. It then stores the state in loading, so
     * callers can check it without reading view visibility.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            loadMoreButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            loadMoreButton.setVisibility(View.VISIBLE);
        }
        this.loading = loading;
    }
}
