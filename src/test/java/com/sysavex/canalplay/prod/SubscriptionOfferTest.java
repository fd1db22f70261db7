/*
 * Walks a guest from the splash start to the detail page of film f01, taps play, and follows the
 * dialogs that open: the sign-in choice, the offer with the store's product and price, and the
 * store's refusal. The subscription state is checked last, after the purchase was refused.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.activities.DetailPageActivity;
import unnamed.PassSdkHelper;

/** A film needs a subscription: the offer shows the store's product and price, buying is refused by the store and the film stays locked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRevealShadow.class)
public class SubscriptionOfferTest {

    /**
     * Stops the server even when an assertion fails, so the next test starts its own.
     */
    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void offerShowsTheStoreProductAndBuyingIsRefused() throws Exception {
        BackendServer.start();
        // The splash run completes the app's start before the detail page is opened directly.
        Start.run(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class), 40);
        // The detail page is opened from its URL extras, not from a card on the home.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), DetailPageActivity.class)
                .putExtra("URLPage", BackendServer.BASE + "cms/detail/f01").putExtra("type", "detailPage");
        Activity page = Start.run(detail, 20);
        page.findViewById(R.id.layoutPlay).performClick();
        Start.settle();
        // not signed in: connect or free trial; the free trial opens the offer
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        // The offer is a framework AlertDialog, unlike the support one that came before it.
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        List<String> texts = Start.texts(offer.getWindow().getDecorView(), new ArrayList<String>());
        // The collected texts become the failure message, so a mismatch shows what the offer
        // displayed.
        assertTrue(texts.toString(), texts.contains("Abonnement mensuel : 6,99 €"));
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.settle();
        texts = Start.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains("L'achat n'a pas abouti."));
        // The refusal leaves the user unsubscribed, so the film stays locked.
        assertFalse(PassSdkHelper.isSubscribed());
    }
}
