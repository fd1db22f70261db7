/*
 * Full-width details overview row presenter that runs the standard bind and then lets the details
 * frame size itself to its content.
 */
package unnamed;

import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sysavex.canalplay.prod.R;

public final class DetailsOverviewPresenter extends FullWidthDetailsOverviewRowPresenter {

    public DetailsOverviewPresenter(Presenter detailsPresenter) {
        super(detailsPresenter);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        FullWidthDetailsOverviewRowPresenter.ViewHolder vh = (FullWidthDetailsOverviewRowPresenter.ViewHolder) holder;
        FrameLayout frameLayout = (FrameLayout) vh.view.findViewById(R.id.details_frame);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // The existing LayoutParams object is changed in place without calling setLayoutParams, so
        // the new height takes effect when the frame is next laid out.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
