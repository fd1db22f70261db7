/*
 * Tests the billing rules with an RSA key pair made fresh for each test. Its public key goes into
 * RemoteConfiguration.json as the subscription's Base64 publicKey, next to the product id and the
 * refusal message, so only signatures from sign() verify. The tests cover
 * Security.verifySignature, InAppBillingHelper.queryInventory against a hand-made
 * InAppBillingService, the parsing of SkuDetails, and handleActivityResult, which shows the
 * configured message for a purchase whose signature does not match. The configuration is static,
 * so the @After step clears it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the subscription rests on: the purchase signature check, the inventory query and the parsing of the store's answers. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    /**
     * A new pair is made for each test, so a signature from one test never verifies in another.
     */
    private KeyPair keys;

    @Before
    public void keysOfThisTestOnly() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The message "refused" set here is the one the last test expects in the dialog.
        RemoteConfiguration.json = new JSONObject().put("subscriptionIAB", new JSONObject().put("productID", "monthly")
                .put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())))
                .put("iab", new JSONObject().put("iab_purchase_authentification_problem_message", "refused"));
    }

    @After
    public void forgetTheConfiguration() {
        RemoteConfiguration.json = null;
    }

    /**
     * Signs the string's bytes in the platform's default charset with SHA1withRSA, and returns the
     * standard Base64 of the signature.
     */
    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Test
    public void securityAcceptsOnlyDataSignedWithTheKey() throws Exception {
        String key = RemoteConfiguration.getSubscriptionPublicKey();
        String data = "{\"productId\":\"monthly\"}";
        assertTrue(Security.verifySignature(key, data, sign(data)));
        // A single trailing space changes the signed bytes, so the signature no longer matches.
        assertFalse(Security.verifySignature(key, data + " ", sign(data)));
        // A signature that is not Base64 has to give false, not an exception.
        assertFalse(Security.verifySignature(key, data, "not base64 !"));
        assertFalse(Security.verifySignature("", data, sign(data)));
    }

    @Test
    public void inventoryKeepsSignedPurchasesAndTheDetailsOfOwnedAndOfferedProducts() throws Exception {
        final String owned = "{\"productId\":\"yearly\"}";
        final String forged = "{\"productId\":\"forged\"}";
        final ArrayList<String> asked = new ArrayList<>();
        // Signatures are matched to purchases by position, so the forged purchase gets a valid
        // signature for different data.
        final ArrayList<String> signatures = new ArrayList<>(Arrays.asList(sign(owned), sign(owned)));
        InAppBillingService store = new InAppBillingService() {
            public Bundle getPurchases(int api, String pkg, String type, String token) {
                Bundle answer = new Bundle();
                answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>(Arrays.asList(owned, forged)));
                answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
                return answer;
            }

            public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
                // Records the product ids asked for, in order, to check which details the helper
                // requests.
                asked.addAll(skus.getStringArrayList("ITEM_ID_LIST"));
                Bundle answer = new Bundle();
                // Details come for both products; the yearly entry has only a productId, so its
                // other fields are absent.
                answer.putStringArrayList(DETAILS_LIST, new ArrayList<>(Arrays.asList(
                        "{\"productId\":\"monthly\",\"price\":\"6,99 €\",\"title\":\"Mensuel\"}", "{\"productId\":\"yearly\"}")));
                return answer;
            }

            // The remaining store operations just answer OK or null.
            public int isBillingSupported(int api, String pkg, String type) { return RESULT_OK; }
            public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) { return null; }
            public int consumePurchase(int api, String pkg, String token) { return RESULT_OK; }
            public IBinder asBinder() { return null; }
        };
        InAppBillingHelper helper = new InAppBillingHelper(Robolectric.buildActivity(Activity.class).get());
        helper.queryInventory(store);
        // the forged purchase carries the owned one's signature: refused
        assertEquals(Arrays.asList("yearly"), helper.inventory.getSkusOfType("subs"));
        // The stub gives the same purchases for every type, yet the inapp list stays empty, so no
        // purchase is recorded under that type.
        assertTrue(helper.inventory.getSkusOfType("inapp").isEmpty());
        // The owned product is asked for first, then the configured subscription product.
        assertEquals(Arrays.asList("yearly", "monthly"), asked);
        SkuDetails offered = helper.inventory.skuDetailsMap.get("monthly");
        // The price and title come from the JSON, the item type from the query, and the
        // description is empty because the JSON has none.
        assertEquals("6,99 €|Mensuel|subs|", offered.price + "|" + offered.title + "|" + offered.itemType + "|" + offered.description);
        assertEquals(new HashSet<>(Arrays.asList("monthly", "yearly")), helper.inventory.skuDetailsMap.keySet());
    }

    @Test(expected = JSONException.class)
    public void malformedProductDetailsThrow() throws Exception {
        // Truncated JSON must throw instead of giving partly filled details.
        new SkuDetails("subs", "{\"productId\":");
    }

    @Test
    public void boughtPurchaseWithABadSignatureIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String data = "{\"productId\":\"monthly\"}";
        // Response code 0 means the purchase went through, but the signature covers data plus a
        // space, so it does not match the purchase data.
        Intent result = new Intent().putExtra(InAppBillingService.RESPONSE_CODE, 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", sign(data + " "));
        new InAppBillingHelper(activity).handleActivityResult(789, Activity.RESULT_OK, result);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // The refusal shows the message configured under iab in RemoteConfiguration.
        assertEquals("refused", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }
}
