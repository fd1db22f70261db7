/*
 * Holds one episode tile in a RecyclerView. It sizes the episode image, looks up the title,
 * number, download button, watched icon and progress pie, and wraps the item in a
 * DownloadButtonHolder. bindEpisode gives that holder the StreamRecord matching the content id and
 * stores the position it returns. bindProgress marks the tile as in progress or watched, using two
 * parallel favorites lists.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseDetailActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.ProgressPieView;

import java.util.ArrayList;

public final class EpisodeHolder extends RecyclerView.ViewHolder {
    public FrameLayout mDownloadBtn;
    public final BaseDetailActivity activity;
    public final ShowDetail showDetail;
    public DownloadButtonHolder buttonHolder;
    public TextView titleText;
    public TextView numberText;
    public int selectedEpisodePosition;
    public int imageWidth;
    public int imageHeight;
    public ImageView episodeImage;
    private ImageView watchedIcon;
    private ProgressPieView progressPie;
    private final View rootView;

    public EpisodeHolder(BaseDetailActivity activity, View view, ShowDetail showDetail) {
        super(view);
        this.activity = activity;
        this.showDetail = showDetail;
        // The image size starts as the 16:9 integers divided by 1.3 and rounded up: 320 / 1.3 =
        // 246.15 gives 247. resolutionType 0 and lowMemory each divide again by their own scale
        // and round up, and both can apply.
        imageWidth = (int) Math.ceil((App.resources.getInteger(R.integer.img169W) / 1.3f));
        imageHeight = (int) Math.ceil((App.resources.getInteger(R.integer.img169H) / 1.3f));
        if (DeviceUtils.resolutionType == 0) {
            imageHeight = (int) Math.ceil((double) (((float) imageHeight) / App.textScaleMedium));
            imageWidth = (int) Math.ceil((double) (((float) imageWidth) / App.textScaleMedium));
        }
        if (DeviceUtils.lowMemory) {
            imageWidth = (int) Math.ceil((double) (((float) imageWidth) / App.textScaleLarge));
            imageHeight = (int) Math.ceil((double) (((float) imageHeight) / App.textScaleLarge));
        }
        rootView = view;
        View root = rootView.findViewById(R.id.episode);
        // If the layout has no R.id.episode, the view fields stay null.
        if (root != null) {
            watchedIcon = rootView.findViewById(R.id.episodeWatched);
            episodeImage = rootView.findViewById(R.id.episodeImage);
            titleText = rootView.findViewById(R.id.titleEpisode);
            if (titleText != null) {
                titleText.setTypeface(CPlayFont.fontLight);
            }
            numberText = rootView.findViewById(R.id.episodeNumber);
            if (numberText != null) {
                numberText.setTypeface(CPlayFont.fontLight);
            }
            mDownloadBtn = rootView.findViewById(R.id.episodeBtn);
            progressPie = rootView.findViewById(R.id.progressShow);
        }
        if (buttonHolder == null) {
            // The button holder is built over the whole item view.
            buttonHolder = new DownloadButtonHolder(view);
        }
    }

    /**
     * Works in the same order as the header's binding: reset first, then a matching current record
     * passed with true. Failing that, each matching list record is passed with false, and the last
     * one sets selectedEpisodePosition.
     */
    public final void bindEpisode(Content content, ArrayList<StreamRecord> streamRecords,
                                  StreamRecord currentPOJOinfo, int touchedPos) {
        selectedEpisodePosition = buttonHolder.reset();
        int size = streamRecords.size();
        if (size > 0) {
            if (currentPOJOinfo != null && currentPOJOinfo.productId.equals(content.contentId)) {
                selectedEpisodePosition = buttonHolder.updateState(currentPOJOinfo, true, touchedPos);
            } else {
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        if (streamRecords.get(i).productId.equals(content.contentId)) {
                            selectedEpisodePosition = buttonHolder.updateState(streamRecords.get(i), false, touchedPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * favoritesIds and favoritesProgress are read at the same index, and the first id equal to
     * mvsContentId decides. Positive progress shows the pie, rounded up out of 100 (42.3 becomes
     * 43), and hides the watched icon. Zero or less shows only the watched icon.
     */
    public final void bindProgress(Content content, ArrayList<String> favoritesIds, ArrayList<Float> favoritesProgress) {
        try {
            boolean found = false;
            for (int i = 0, j = favoritesIds.size(); i < j; i++) {
                if (content.mvsContentId.equals(favoritesIds.get(i))) {
                    found = true;
                    if (favoritesProgress.get(i) > 0) {
                        progressPie.setProgress((int) Math.ceil(favoritesProgress.get(i)));
                        progressPie.setMax(100);
                        progressPie.setVisibility(View.VISIBLE);
                        watchedIcon.setVisibility(View.GONE);
                    } else {
                        watchedIcon.setVisibility(View.VISIBLE);
                        progressPie.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            // With no match both markers are hidden, so a recycled tile does not keep a previous
            // episode's state.
            if (!found && (watchedIcon.getVisibility() == View.VISIBLE || progressPie.getVisibility() == View.VISIBLE)) {
                watchedIcon.setVisibility(View.GONE);
                progressPie.setVisibility(View.GONE);
            }
        } catch (Exception ignore) {
            // Any exception, such as a progress list shorter than the id list, ends in the same
            // hidden state.
            if (watchedIcon.getVisibility() == View.VISIBLE || progressPie.getVisibility() == View.VISIBLE) {
                watchedIcon.setVisibility(View.GONE);
                progressPie.setVisibility(View.GONE);
            }
        }
    }
}
