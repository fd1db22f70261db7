/*
 * Builds one titled, horizontally scrolling row of content tiles from a RecyclerView item view.
 * The constructor sets up the inner SnappingRecyclerView with a horizontal LinearLayoutManager, a
 * ContentAdapter and a bottom spacing decoration, but only when the item view contains
 * R.id.vitrine. updateSpanCount then works out how many tiles fit across the screen and sets the
 * list height from the tile width, so the row height follows orientation, deviceType and
 * multi-window state.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseDetailActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.SnappingRecyclerView;

public final class ContentRowHolder extends RecyclerView.ViewHolder {
    private final View rowView;
    private final Context context;
    private final BaseDetailActivity activity;
    public TextView titleText;
    private SnappingRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ContentAdapter adapter;
    private int spanCount = 3;
    private BottomSpacingDecoration spacingDecoration;

    public ContentRowHolder(BaseDetailActivity activity, final View rowView) {
        super(rowView);
        context = rowView.getContext();
        this.activity = activity;

        this.rowView = rowView;
        View root = this.rowView.findViewById(R.id.vitrine);
        if (root != null) {
            titleText = this.rowView.findViewById(R.id.titleRow);
            if (titleText != null) {
                titleText.setTypeface(CPlayFont.fontLight);
            }

            recyclerView = this.rowView.findViewById(R.id.recyclerViewRow);
            recyclerView.setSnapEnabled(true);
            // Decoration width is one and a half row margins, halved with integer division first:
            // a 15 px margin gives 7 + 15 = 22 px.
            recyclerView.setDecorationWidth(
                    (App.resources.getDimensionPixelSize(R.dimen.margin_content_row) / 2)
                            + App.resources.getDimensionPixelSize(R.dimen.margin_content_row)
            );

            layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setNestedScrollingEnabled(false);
            layoutManager.setSmoothScrollbarEnabled(true);
            // The list can declare a fixed size because its height comes from updateSpanCount, not
            // from the adapter's items.
            recyclerView.setHasFixedSize(true);
            // This must run after recyclerView is assigned, because it writes the list's layout
            // params.
            updateSpanCount();

            adapter = new ContentAdapter(this.activity, 1, "contentRow");
            recyclerView.setAdapter(adapter);

            try {
                recyclerView.removeItemDecoration(spacingDecoration);
            } catch (Exception ignored) {
                // nop
            }

            spacingDecoration = new BottomSpacingDecoration(
                    App.resources.getDimensionPixelSize(R.dimen.margin_content_row));
            recyclerView.addItemDecoration(spacingDecoration);
        }
    }

    /**
     * Chooses the tile count from orientation and deviceType, adds one for any deviceType other
     * than 1, and adds one more in landscape multi-window. Portrait with deviceType 2 gives 4 + 1
     * = 5, and landscape multi-window with deviceType 3 gives 6 + 1 + 1 = 8.
     */
    public final void updateSpanCount() {
        if (DeviceUtils.isLandscape(App.appContext)) {
            switch (DeviceUtils.deviceType) {
                case 1:
                    spanCount = 5;
                    break;
                case 2:
                case 3:
                    spanCount = 6;
                    break;
            }
        } else {
            switch (DeviceUtils.deviceType) {
                case 1:
                    spanCount = 3;
                    break;
                case 2:
                case 3:
                    spanCount = 4;
                    break;
            }
        }

        if (DeviceUtils.deviceType != 1) {
            spanCount++;
        }

        // isInMultiWindowMode exists only from API 24, so older versions count as not in
        // multi-window.
        boolean inMultiWindowMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? false : activity.isInMultiWindowMode();
        if (inMultiWindowMode && DeviceUtils.isLandscape(App.appContext)) {
            spanCount++;
        }

        // The screen width is split evenly into tiles, and the height below uses a 3:4 tile plus
        // one margin: 1080 / 5 = 216 wide gives 216 * 4 / 3 = 288 plus the margin.
        int width = DeviceUtils.getScreenWidth(App.appContext) / spanCount;

        recyclerView.getLayoutParams().height = width * 4 / 3
                + App.resources.getDimensionPixelSize(R.dimen.margin_content_row);

    }
}
