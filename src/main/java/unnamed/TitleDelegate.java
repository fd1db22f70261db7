package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;

/**
 * A delegate to handle list headers
 */
public final class TitleDelegate {

    /**
     * The view type associated with this delegate
     */
    public final int viewType;

    /**
     * Creates the delegate
     * @param viewType the viewType of the item 
     */
    public TitleDelegate(final int viewType) {
		// The type is supplied by the caller; DownloadAdapter passes 0.
		this.viewType=viewType;
	}

    /**
     * Creates a view holder for the delegate
     * @param parent The view group
     * @return The view holder
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated with no parent, so the root layout params of the XML are not applied.
        View layout = inflater.inflate(R.layout.delegate_strata_title, null);
        return new GridTitleHolder(layout);
    }

}
