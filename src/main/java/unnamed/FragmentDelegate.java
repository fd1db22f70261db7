package unnamed;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;

/**
 * A delegate to handle fragment layouts
 */
public final class FragmentDelegate {
    /**
     * The view type associated with this delegate
     */
    public final int viewType = 0;

	/**
	 * Keyed by an Integer, and holds the fragments that views are built for.
	 */
	public final ArrayMap<Integer, CarouselState> fragmentMap;

	public final FragmentActivity activity;
    /**
     * Creates the delegate
     * @param activity The activity
     * @param fragmentMap The map of fragments to create views for
     */
    public FragmentDelegate(FragmentActivity activity, ArrayMap<Integer, CarouselState> fragmentMap) {
    	this.fragmentMap = fragmentMap;
        this.activity = activity;
    }

}
