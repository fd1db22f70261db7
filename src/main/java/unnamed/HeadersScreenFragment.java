/*
 * Builds the header menu of a leanback screen from the activity's rowsFragments map and swaps the
 * rows area when a header is selected. populateRows turns each map entry, keyed 0 to size-1, into
 * one ListRow whose header id is its position, and every header is drawn by MenuHeaderPresenter.
 * When the header grid reports a selected child, its position picks the matching rows fragment.
 * That fragment replaces the rows container and becomes the activity's currentRowsFragment. The
 * header titled "Se connecter" also shows the ConnexionFragment panel and hides the search orb and
 * logo; any other titled header removes the panel and restores them.
 */
package unnamed;

import android.os.Bundle;
import android.support.v17.leanback.app.HeadersFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnChildSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.PresenterSelector;
import android.support.v17.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.LinkedHashMap;

/**
 * Headers(menu items) fragment.
 */
public final class HeadersScreenFragment extends HeadersFragment {
    /**
     * Created in onActivityCreated; populateRows clears and refills it, so it must not run before
     * that.
     */
    private ArrayObjectAdapter rowsAdapter;
    private View searchOrb;
    private View logoContainer;
    /**
     * A single ConnexionFragment instance is reused each time the sign-in header is selected.
     */
    private final ConnexionFragment connexionFragment = new ConnexionFragment();

    public HeadersScreenFragment() {}

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rowsAdapter = new ArrayObjectAdapter();
        setAdapter(rowsAdapter);
        // Both views belong to the activity's layout, not this fragment's, so they are found
        // through getActivity().
        searchOrb = getActivity().findViewById(R.id.custom_search_orb);
        logoContainer = getActivity().findViewById(R.id.topRightLogoContainer);
        populateRows();

        try {
            // Pushes the header list down 128 dp and in 48 dp from the right; any exception leaves
            // the default padding.
            getView().setPadding(0, DeviceUtils.dpToPx(getActivity(), 128.0F), DeviceUtils.dpToPx(getActivity(), 48.0F), 0);
        } catch (Exception ignored) {}

        final VerticalGridView vertGridView = ((LeanbackScreenActivity) getActivity()).getHeadersGridView(HeadersScreenFragment.this);
        // With clipping off, headers scrolled into the 128 dp top padding are still drawn.
        vertGridView.setClipToPadding(false);
        vertGridView.setOnChildSelectedListener(new OnChildSelectedListener() {
            @Override
            public void onChildSelected(ViewGroup viewGroup, View view, int position, long id) {
                boolean clickAnalytics = true;
                try {
                    // Unless the check is skipped, only switch when the current rows fragment is loaded
                    if (!((LeanbackScreenActivity) getActivity()).skipRowsCheck) {
                        // Unless skipRowsCheck is set, the rows fragment switches only when the
                        // current one is loaded (a page may load no rows: the sign-in); if
                        // that lookup throws, the switch still goes ahead.
                        clickAnalytics = ((LeanbackScreenActivity) getActivity()).currentRowsFragment.isLoaded();
                    }
                } catch (Exception ignored) {}

                if (clickAnalytics) {
                    // The grid position is the key into rowsFragments, matching the 0-based keys
                    // populateRows walks; commitAllowingStateLoss lets the swap go ahead even
                    // after the activity state is saved.
                    SpideoRowsFragment fragment = ((LeanbackScreenActivity) getActivity()).rowsFragments.get(position);
                    getFragmentManager().beginTransaction().replace(R.id.rows_container, fragment).commitAllowingStateLoss();
                    ((LeanbackScreenActivity) getActivity()).currentRowsFragment = fragment;

                    try {
                        if (fragment.page != null) {
                            if (!TextUtils.isEmpty(fragment.page.displayName)) {
                                // The comparison is an exact, case-sensitive match on the literal;
                                // any other non-empty name takes the else branch.
                                if (fragment.page.displayName.equals("Se connecter")) {
                                    getActivity().findViewById(R.id.connectionFragmentContainer).setVisibility(View.VISIBLE);
                                    // the page's empty rows under the panel take no focus
                                    getActivity().findViewById(R.id.rows_container).setVisibility(View.INVISIBLE);
                                    getFragmentManager().beginTransaction().replace(R.id.connectionFragmentContainer, connexionFragment).commit();
                                    // Only a view that is showing is faded out over 120 ms, so
                                    // selecting the sign-in header again does not replay the fade.
                                    if (searchOrb.getVisibility() == View.VISIBLE) {
                                        ViewAnimator.fadeOut(searchOrb, 120, 0);
                                    }
                                    if (logoContainer.getVisibility() == View.VISIBLE) {
                                        ViewAnimator.fadeOut(logoContainer, 120, 0);
                                    }
                                } else {
                                    getActivity().findViewById(R.id.connectionFragmentContainer).setVisibility(View.GONE);
                                    getActivity().findViewById(R.id.rows_container).setVisibility(View.VISIBLE);
                                    getFragmentManager().beginTransaction().remove(connexionFragment).commit();
                                    // Alpha is set back to 1 together with visibility, so both
                                    // views are fully shown whatever a fade left behind.
                                    searchOrb.setAlpha(1.0F);
                                    searchOrb.setVisibility(View.VISIBLE);
                                    logoContainer.setAlpha(1.0F);
                                    logoContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Reports the screen by display name; a null page makes this throw, and
                        // the catch skips the report.
                        Analytics.trackScreen(fragment.page.displayName, null, null, null);
                    } catch (Exception ignored) {}
                }

                // Runs on every selection, whether or not the rows were switched: under low memory
                // it logs used and max memory in MB and clears the image cache.
                if (DeviceUtils.isLowMemory()) {
                    Logger.debug("== MEM ==> " + DeviceUtils.getUsedMemoryMb() + "/" + DeviceUtils.getMaxMemoryMb() + " isTime: " + DeviceUtils.isLowMemory());
                    App.clearImageCache();
                }
            }
        });
    }

    private final PresenterSelector presenterSelector = new PresenterSelector() {
        @Override
        public Presenter getPresenter(Object item) {
            // Every item, whatever its type, gets a new MenuHeaderPresenter.
            return new MenuHeaderPresenter();
        }
    };

    /**
     * Can be called again to rebuild the menu: the adapter is cleared first, so rows are not
     * duplicated.
     */
    public final void populateRows() {
        try {
            rowsAdapter.clear();

            setPresenterSelector(presenterSelector);

            LinkedHashMap<Integer, SpideoRowsFragment> rowsFragments = ((LeanbackScreenActivity) getActivity()).rowsFragments;
            final int rowsFragmentsSize = rowsFragments.size();

            int j = 0;
            // Keys 0 to size-1 are read in order, so the map must be keyed by consecutive
            // positions from 0; j counts the rows added and becomes each header id.
            for (int i = 0; i < rowsFragmentsSize; i++) {
                try {
                    String rowTitle = "";
                    try {
                        // A missing page or display name leaves an empty title rather than
                        // dropping the row.
                        rowTitle = rowsFragments.get(i).page.displayName;
                    } catch (Exception ignored) {}
                    HeaderItem headerItem = new HeaderItem(j, rowTitle);
                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter();
                    listRowAdapter.add(rowsFragments.get(i));
                    rowsAdapter.add(j, new ListRow(headerItem, listRowAdapter));
                    ++j;
                } catch (Exception e) {
                    // Any other failure stops the loop and returns before the notify below,
                    // keeping the rows already added.
                    return;
                }
            }
            // Marks every row as changed so the grid redraws all headers.
            rowsAdapter.notifyArrayItemRangeChanged(0, rowsAdapter.size());
        } catch (Exception ignored) {}
    }
}
