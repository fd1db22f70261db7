package unnamed;

import android.support.v4.util.ArrayMap;

import com.sysavex.canalplay.prod.activities.BaseMultiWindowActivity;

/**
 * A delegate to handle the multi window layout
 */
public final class MultiWindowDelegate {
    /**
     * The view type associated with this delegate
     */
    public final int viewType = 2;

    /**
     * The content holders for each track
     */
    public final ArrayMap<Integer, ContentSection> holders;

    /**
     * The controller to handle multi window mode
     */
    public final StrataAdapter controller;

	/**
	 * Stores the activity, the holders and the controller exactly as passed in.
	 */
	public final BaseMultiWindowActivity activity;

    /**
     * Creates the delegate
     * 
     * @param activity The activity containing the multi window view
     * @param holders The content holders for each track
     * @param controller The controller to handle multi window mode
     */
    public MultiWindowDelegate(BaseMultiWindowActivity activity, ArrayMap<Integer, ContentSection> holders,
    		StrataAdapter controller) {
        this.activity = activity;
        this.holders = holders;
        this.controller = controller;
    }

}
