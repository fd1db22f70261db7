/*
 * Draws a row of dot buttons for a pager inside a given LinearLayout, with one page marked larger
 * and raised. The constructor empties the container and setPageCount appends the dots. Callers
 * move the mark by deselecting the old position and selecting the new one.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sysavex.canalplay.prod.R;

public final class PageIndicator {
    private final Context context;
    private final LinearLayout container;

    public PageIndicator(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
        container.removeAllViews();
    }

    public final void setPageCount(int pageCount) {
        // Buttons are only appended here, so a second call adds to the existing dots, and a count
        // of zero or less adds none. Index 0 starts selected.
        for (int i = 0; i < pageCount; i++) {
            container.addView(new Button(context));
            if (i == 0) {
                selectIndicator(i);
            } else {
                deselectIndicator(i);
            }
        }
    }

    public final void setVisible(boolean b) {
        if (b) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the other dots untouched, so the previous selection stays enlarged until
     * deselectIndicator is called on it. A position outside the children gets null from
     * getChildAt.
     */
    public final void selectIndicator(int position) {
        Button indicator = (Button) container.getChildAt(position);
        indicator.setBackgroundResource(R.drawable.pager_indicator_selected);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 18.0F), DeviceUtils.dpToPx(context, 18.0F));
        params.gravity = Gravity.CENTER_VERTICAL;
        indicator.setLayoutParams(params);
        ViewCompat.setElevation(indicator, 4);
        ViewAnimator.zoomIn(indicator);
    }

    public final void deselectIndicator(int position) {
        Button indicator = (Button) container.getChildAt(position);
        indicator.setBackgroundResource(R.drawable.pager_indicator);
        // Unselected dots are 12 dp square with elevation 2, against 18 dp and 4 for the selected
        // one.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 12.0F), DeviceUtils.dpToPx(context, 12.0F));
        params.gravity = Gravity.CENTER_VERTICAL;
        indicator.setLayoutParams(params);
        ViewCompat.setElevation(indicator, 2);
    }
}
