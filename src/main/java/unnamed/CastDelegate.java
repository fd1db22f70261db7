package unnamed;

import com.sysavex.canalplay.prod.activities.BaseDetailActivity;

/**
 * Holds the activity and the model for the cast row, view type 2.
 */
public final class CastDelegate {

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
	public final int viewType=2;

	
	/**
	 * Creates the delegate
	 * @param activity The activity
	 * @param model The video model
	 */
	public CastDelegate(BaseDetailActivity  activity, ShowDetail model) {
		this.activity = activity;
		this.model = model;
	}

}
