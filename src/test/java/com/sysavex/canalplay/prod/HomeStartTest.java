package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;

/** The phone start: the splash loads the start route and the menu, the home shows the catalog's sections and strata, and back leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class)
public class HomeStartTest {

    /**
     * Runs after every test, so each start meets a fresh backend.
     */
    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void homeShowsTheSectionsAndTheFirstSectionsStrata() throws Exception {
        BackendServer.start();
        Activity home = Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        List<String> texts = Start.texts(home.getWindow().getDecorView(), new ArrayList<String>());
        // the tabs of the start page, then the rows of its first section
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("À la une", "Films", "Séries", "Jeunesse")));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Nouveautés", "Les plus regardés")));
        // back at the top of the start page warns once, then leaves the program
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
