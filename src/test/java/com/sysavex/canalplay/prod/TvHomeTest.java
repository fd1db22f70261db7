package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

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

/** The TV start: headers of the menu, rows of the selected header, a card opening the TV detail; the start's error without a backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = HostRevealShadow.class)
public class TvHomeTest {

    @Before
    public void remote() {
        // A TV has no touch screen: the remote's D-pad moves the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
        // the start's error shows once until dismissed, for every later start of this process
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(Activity activity, int id) {
        return Start.texts(activity.findViewById(id), new ArrayList<String>());
    }

    /** The D-pad: the view its direction finds from the focused one takes the focus. */
    private static void press(Activity activity, int direction) throws Exception {
        activity.getWindow().getDecorView().findFocus().focusSearch(direction).requestFocus();
        for (int i = 0; i < 10; i++) Start.settle();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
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
        assertEquals(Arrays.asList("Accueil", "Cinéma", "Séries", "Jeunesse", "Mes vidéos", "Se connecter"), texts(home, R.id.headersContainer));
        assertTrue(texts(home, R.id.rows_container).toString(), texts(home, R.id.rows_container).contains("À la une, nouveautés"));

        press(home, View.FOCUS_DOWN);
        List<String> rows = texts(home, R.id.rows_container);
        assertEquals(rows.toString(), Arrays.asList("Comédies", "Le Mariage de Tante Ombeline"), rows.subList(0, 2));
        // back from the rows goes to the selected header, which keeps its rows
        home.onBackPressed();
        Start.settle();
        assertEquals(Arrays.asList("Cinéma"), Start.texts(home.getWindow().getDecorView().findFocus(), new ArrayList<String>()));
        assertEquals(rows, texts(home, R.id.rows_container));

        View card = withText(home.findViewById(R.id.rows_container), "Le Mariage de Tante Ombeline");
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LeanbackDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("INTENT_PARENT"), detail.getStringExtra("INTENT_PARENT").contains(BackendServer.BASE.replace("/", "\\/") + "cms\\/detail\\/f01"));
    }

    @Test
    public void withoutTheBackendTheStartShowsItsNetworkError() throws Exception {
        Start.run(new Intent(RuntimeEnvironment.getApplication(), LeanbackScreenActivity.class), 10);
        List<String> texts = Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
        assertEquals(Arrays.asList(RuntimeEnvironment.getApplication().getString(R.string.no_network_error),
                RuntimeEnvironment.getApplication().getString(R.string.retry)), texts);
    }
}
