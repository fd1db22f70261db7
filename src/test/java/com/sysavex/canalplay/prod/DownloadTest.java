package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import androidx.test.platform.app.InstrumentationRegistry;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.exo.d2g.services.DownloadToGoNotificationService;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.PassManager;
import unnamed.AccountFragment;
import unnamed.DownloadAdapter;
import unnamed.ShowDetail;
import unnamed.StreamRecord;

/** Downloading a title from its detail page, as far as the licence step lets it go. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostRevealShadow.class, DetailPageTest.ToastViewShadow.class})
public class DownloadTest {

    @Rule
    public final CollectionTest.Backend server = new CollectionTest.Backend();

    @After
    public void signOut() {
        PassManager.setAuthResponse(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void aSubscriberDownloadsAFilmUntilTheLicenceIsRefusedThenFindsItOfflineAndDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // signed in, the home starts with the profiles over it
        ProfilesTest.signIn();
        Start.run(new Intent(app, SplashScreenActivity.class), 40);
        Activity home = SplashScreenActivity.getInstance();
        // a device creates the service the splash starts; the host only records the start
        Robolectric.buildService(DownloadToGoNotificationService.class).create();
        ShowDetail.openDetailPage(home, BackendServer.BASE + "cms/detail/f02");
        Activity detail = Start.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 20);
        // Wi-Fi only (the default) and only mobile data: the download is refused with its message
        detail.findViewById(R.id.d2gBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40; i++) Start.settle();
        assertEquals("Vous n'avez pas authorisé la data 3G/4G pour le téléchargement",
                shadowOf(notifications).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // on Wi-Fi, started again from its card: the row holds the stream the media page named; the licence is asked for
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        detail.findViewById(R.id.d2gBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadStartBtn).performClick();
        for (int i = 0; i < 40; i++) Start.settle();
        StreamRecord row = App.cacheDatabase.getEntry("f02");
        assertEquals("Vacances à Plouzarec", row.title);
        assertEquals(BackendServer.BASE + "video/f02.ism/Manifest", row.manifest);
        // the licence server, asked with the signed-in pass token, refuses: the download ends with its refusal in the program's own message
        assertTrue(server.requests("/drm").toString(), server.requests("/drm").get(0).contains("passToken=PASSTOKEN-DEMO-0001"));
        assertEquals(7, App.cacheDatabase.downloadState);
        Notification notification = shadowOf(notifications).getNotification("f02", 0);
        assertEquals("Erreur de licence: 403: Licence refusée", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a tap on the notification shows the downloads, whose Stockage tells the disk's space and leads to the download settings
        detail.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, shadowOf(notification.contentIntent).getSavedIntent());
        for (int i = 0; i < 40; i++) Start.settle();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.d2gMenu).isVisible());
        menu.performIdentifierAction(R.id.d2gMenu, 0);
        String total = AccountFragment.formatGigabytes(app.getFilesDir().getTotalSpace());
        assertTrue(Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>()).toString().contains("/" + total + " Go utilisés)"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40; i++) Start.settle();
        assertTrue(Start.texts(home.getWindow().getDecorView(), new ArrayList<String>()).contains("Télécharger en Wi-Fi uniquement"));

        // started again with no network: the home shows and offers offline mode, which lists the title
        home.finish();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // (signed in, the start saves the credential, which opens the profiles over the home)
        Start.run(new Intent(app, SplashScreenActivity.class), 40);
        home = SplashScreenActivity.getInstance();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 40; i++) Start.settle();
        List<String> texts = Start.texts(home.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mes téléchargements", "En cours", "Supprimer")));
        View remove = home.findViewById(R.id.removeText);
        RecyclerView list = (RecyclerView) remove.getParent().getParent();
        assertEquals("f02", ((StreamRecord) ((DownloadAdapter) list.getAdapter()).getItem(1)).productId);
        // delete, confirmed: the row goes
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10; i++) Start.settle();
        assertNull(App.cacheDatabase.getEntry("f02"));
    }
}
