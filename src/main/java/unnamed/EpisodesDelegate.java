package unnamed;

import com.sysavex.canalplay.prod.activities.BaseDetailActivity;

/**
 * Holds the activity and the model for the episodes row, view type 1.
 */
public final class EpisodesDelegate {

    /**
     * The activity
     */
    public BaseDetailActivity activity;

    /**
     * The model
     */
    public final ShowDetail model;

    /**
     * The view type associated with this delegate
     */
    public final int viewType = 1;


    /**
     * Creates the delegate
     * 
     * @param activity The activity
     * @param model The video model
     */
    public EpisodesDelegate(BaseDetailActivity activity, ShowDetail model) {
        this.activity = activity;
        this.model = model;
    }

}
