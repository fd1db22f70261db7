// Stand-in for the leanback library's DetailsOverviewRow (not served here): the item, image and actions of a details overview.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class DetailsOverviewRow extends Row {
    private final Object item;
    private Drawable imageDrawable;
    private boolean imageScaleUpAllowed;
    private ObjectAdapter actionsAdapter;

    public DetailsOverviewRow(Object item) {
        this.item = item;
    }

    public final Object getItem() {
        return item;
    }

    public final Drawable getImageDrawable() {
        return imageDrawable;
    }

    /**
     * Only stores the drawable, while leanback's also notifies the row's listeners, so a bound
     * overview redraws.
     */
    public final void setImageDrawable(Drawable drawable) {
        imageDrawable = drawable;
    }

    public final boolean isImageScaleUpAllowed() {
        return imageScaleUpAllowed;
    }

    public void setImageScaleUpAllowed(boolean allowed) {
        imageScaleUpAllowed = allowed;
    }

    public final ObjectAdapter getActionsAdapter() {
        return actionsAdapter;
    }

    public final void setActionsAdapter(ObjectAdapter adapter) {
        actionsAdapter = adapter;
    }
}
