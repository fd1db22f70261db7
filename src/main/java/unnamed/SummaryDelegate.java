package unnamed;

import com.sysavex.canalplay.prod.activities.BaseDetailActivity;

/**
 * Holds the activity and the model for the summary row, view type 0.
 */
public final class SummaryDelegate {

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
    public final int viewType = 0;

    /**
     * If the delegate is enabled
     */
    public boolean enabled;

    /**
     * Creates the delegate
     * 
     * @param activity The activity
     * @param model The title model
     */
    public SummaryDelegate(BaseDetailActivity activity, ShowDetail model) {
        this.activity = activity;
        this.model = model;
    }


}
