/*
 * Runs the TV start screen in a landscape television configuration against the local backend and
 * walks it as a remote would: headers, rows, cards, search, suggestions, paging of a row and the
 * network error. Touch mode is turned off before each test so the D-pad helper press can move
 * focus; press, focus and withText are shared with other tests. Each press ends with several
 * settles so fragment swaps and page loads finish before the next check. The backend is stopped
 * and any error dialog dismissed after every test.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackDetailActivity;
import unnamed.Content;
import unnamed.Paging;

/**
 * The TV start: headers of the menu, rows of the selected header, a card opening the TV detail, the search over the home,
 * the suggestions; the remote walking the headers; the start's error without a backend, and its retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = HostRevealShadow.class)
public class TvHomeTest {

    /**
     * Focus requests on views that are focusable only outside touch mode succeed only with touch
     * mode off.
     */
    @Before
    public void remote() {
        // A TV has no touch screen: the remote's D-pad moves the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stopBackend() {
        // Stopping the backend here makes a test that never starts it see the start screen fail.
        BackendServer.stop();
        // the start's error shows once until dismissed, for every later start of this process
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        // Idling the main looper lets the dismissal take effect before the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(Activity activity, int id) {
        // Collects the texts under the view with the given id, in view-tree order.
        return Start.texts(activity.findViewById(id), new ArrayList<String>());
    }

    /** The D-pad: the view its direction finds from the focused one takes the focus; with none focused, the window's first. */
    static void press(Activity activity, int direction) throws Exception {
        // focusSearch uses the framework's own directional search, so the test follows the same
        // path a real D-pad would.
        View focused = activity.getWindow().getDecorView().findFocus();
        View next = focused == null ? null : focused.focusSearch(direction);
        if (focused == null) activity.getWindow().getDecorView().restoreDefaultFocus();
        else if (next != null) next.requestFocus(direction);
        // Ten settles give a focus change time to swap fragments and load the rows it shows.
        for (int i = 0; i < 10; i++) Start.settle();
    }

    static View focus(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }

    static View withText(View view, String text) {
        // contentEquals compares characters only, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Depth-first in child order: the first match found is returned and null means no view
        // shows the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void headersListTheMenuAnotherHeaderLoadsItsRowsAndACardOpensTheDetail() throws Exception {
        BackendServer.start();
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 40);
        assertEquals(Arrays.asList("Accueil", "Cinéma", "Séries", "Jeunesse", "Se connecter"), texts(home, R.id.headersContainer));
        assertTrue(texts(home, R.id.rows_container).toString(), texts(home, R.id.rows_container).contains("À la une, nouveautés"));

        // From the initial focus on Accueil, down selects Cinéma, whose rows replace the home's.
        press(home, View.FOCUS_DOWN);
        List<String> rows = texts(home, R.id.rows_container);
        assertEquals(rows.toString(), Arrays.asList("Comédies", "Le Mariage de Tante Ombeline"), rows.subList(0, 2));
        // back from the rows goes to the selected header, which keeps its rows
        home.onBackPressed();
        Start.settle();
        // After back, the focused view is the Cinéma header itself.
        assertEquals(Arrays.asList("Cinéma"), Start.texts(home.getWindow().getDecorView().findFocus(), new ArrayList<String>()));
        assertEquals(rows, texts(home, R.id.rows_container));

        View card = withText(home.findViewById(R.id.rows_container), "Le Mariage de Tante Ombeline");
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LeanbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra holds JSON in which slashes are written as \/, so the expected URL is escaped
        // the same way.
        assertTrue(detail.getStringExtra("INTENT_PARENT"), detail.getStringExtra("INTENT_PARENT").contains(BackendServer.BASE.replace("/", "\\/") + "cms\\/detail\\/f01"));

        // the search covers the home: down from its field stays in it; back (the platform pops the search) shows the home
        home.findViewById(R.id.custom_search_orb).performClick();
        Start.settle();
        // The search fragment covers the home, so the headers stop being shown.
        assertFalse(home.findViewById(R.id.headersContainer).isShown());
        press(home, View.FOCUS_DOWN);
        assertTrue(String.valueOf(focus(home)), focus(home) instanceof EditText);
        // Popping the back stack stands in for the platform's back on the search.
        home.getFragmentManager().popBackStackImmediate();
        assertEquals(R.id.custom_search_orb, focus(home).getId());
        assertTrue(home.findViewById(R.id.headersContainer).isShown());

        // the suggestions (the side menu): the program's theme chip shows its name; the focused play button's text reads on its fill
        home.findViewById(R.id.sideMenu).performClick();
        Activity suggest = Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 20);
        assertTrue(Start.texts(suggest.getWindow().getDecorView(), new ArrayList<String>()).contains("Comédie"));
        suggest.findViewById(R.id.playRoot).requestFocus();
        // Once focused, the background's current state drawable gives the button's fill.
        int fill = ((GradientDrawable) suggest.findViewById(R.id.playRoot).getBackground().getCurrent()).getColor().getDefaultColor();
        assertNotEquals(fill, ((TextView) suggest.findViewById(R.id.textPlay)).getCurrentTextColor());
    }

    @Test
    public void theRemoteWalksTheHeadersDownToTheSignInPanelsButtonAndBackUp() throws Exception {
        BackendServer.start();
        LeanbackScreenActivity home = (LeanbackScreenActivity) Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 40);
        List<String> headers = texts(home, R.id.headersContainer);
        // down: each header shows its page, whose rows take the focus (left goes back to the headers); the sign-in panel's button takes it
        for (int i = 1; i < headers.size(); i++) {
            press(home, View.FOCUS_LEFT);
            press(home, View.FOCUS_DOWN);
            assertEquals(headers.get(i), home.currentRowsFragment.page.displayName);
            // A page shows either rows or, for the sign-in header, the sign-in panel.
            assertTrue(headers.get(i), !texts(home, R.id.rows_container).isEmpty() || home.findViewById(R.id.connectionFragmentContainer).isShown());
        }
        assertEquals(R.id.btnSubscritpion, focus(home).getId());
        // back to the header, from which right reaches the panel's button again; then up, each header showing its page
        home.onBackPressed();
        press(home, View.FOCUS_RIGHT);
        assertEquals(R.id.btnLogin, focus(home).getId());
        home.onBackPressed();
        // Starts at size minus 2 because focus is already on the last header.
        for (int i = headers.size() - 2; i >= 0; i--) {
            press(home, View.FOCUS_UP);
            assertEquals(headers.get(i), home.currentRowsFragment.page.displayName);
        }
        assertTrue(texts(home, R.id.rows_container).toString(), texts(home, R.id.rows_container).contains("À la une, nouveautés"));
    }

    @Test
    public void aRowWalkedPastItsFirstPageHoldsEveryItemOfTheRowInOrder() throws Exception {
        BackendServer.start();
        LeanbackScreenActivity home = (LeanbackScreenActivity) Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 40);
        // Cinéma: right into its carousel, down into Comédies (14 items, 10 in the first page), right to the row's end
        press(home, View.FOCUS_DOWN);
        press(home, View.FOCUS_RIGHT);
        press(home, View.FOCUS_DOWN);
        // Ten steps right walks past the first page of ten items, which makes the row ask for the
        // next page.
        for (int i = 0; i < 10; i++) press(home, View.FOCUS_RIGHT);
        // Index 1 is the Comédies row, the one just walked.
        ObjectAdapter row = ((ListRow) home.currentRowsFragment.rowsAdapter.get(1)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < row.size(); i++) shown.add(((Content) row.get(i)).title);
        // the whole row in one answer, as the server lists it
        Paging paging = home.currentRowsFragment.strates.get(1).paging;
        // get is set to the row's total, so the whole row comes back in one answer; the \A
        // delimiter makes Scanner return the whole stream as a single token.
        JSONArray all = new JSONObject(new Scanner(new URL(paging.urlPage + "&get=" + paging.totalAvailableContents).openStream(), "UTF-8")
                .useDelimiter("\\A").next()).getJSONArray("contents");
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) listed.add(all.getJSONObject(i).getString("title"));
        assertEquals(14, listed.size());
        // Equality of the lists checks both that nothing is missing or repeated and that the order
        // is kept.
        assertEquals(listed, shown);
    }

    @Test
    public void withoutTheBackendTheStartShowsItsNetworkError() throws Exception {
        // No backend is started, so the start's request fails and its error dialog shows.
        Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 10);
        List<String> texts = Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
        // The dialog holds exactly the network error message and the retry button, in that order.
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.no_network_error),
                RuntimeEnvironment.getApplication().getString(R.string.retry)), texts);
        // retry starts the TV start again
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.retry)).performClick();
        Start.settle();
        // Retry is checked by the next started Intent, which must be the TV start activity again.
        assertEquals(LeanbackScreenActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
