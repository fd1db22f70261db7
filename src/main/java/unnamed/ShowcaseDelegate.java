package unnamed;

import com.sysavex.canalplay.prod.activities.BaseDetailActivity;

/**
 * Holds the activity for the showcase row, view type 3.
 */
public final class ShowcaseDelegate {

    /**
     * The view type associated with this delegate
     */
    public final int viewType = 3;

    public final BaseDetailActivity activity;

    /**
     * @param activity The activity
     */
    public ShowcaseDelegate(BaseDetailActivity activity) {
        this.activity = activity;
    }

}
