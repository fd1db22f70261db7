// Stand-in for the leanback library's FullWidthDetailsOverviewSharedElementHelper (not served here): names the overview image for the shared element transition.
package android.support.v17.leanback.widget;

import android.app.Activity;

public class FullWidthDetailsOverviewSharedElementHelper extends FullWidthDetailsOverviewRowPresenter.Listener {
    private Activity activity;
    private String sharedElementName;

    /**
     * Only stores both; leanback also postpones the activity's enter transition here.
     */
    public final void setSharedElementEnterTransition(Activity activity, String sharedElementName) {
        this.activity = activity;
        this.sharedElementName = sharedElementName;
    }

    @Override
    public void onBindLogo(FullWidthDetailsOverviewRowPresenter.ViewHolder viewHolder) {
        if (activity == null || sharedElementName == null) {
            return;
        }
        // The image takes the name the opening screen gave its view, so the transition lands on it.
        viewHolder.logo.setTransitionName(sharedElementName);
    }
}
