/*
 * Keeps one binding to the billing service per helper. The first startSubscription binds, and
 * onServiceConnected then calls buy; once the service is known, later calls go straight to buy.
 * buy checks subscription support, fetches the buy PendingIntent and launches it. The activity's
 * result has to reach handleActivityResult, which filters on the request code. queryInventory
 * works separately: it takes a service as a parameter and fills inventory, which offer then reads,
 * and all user feedback goes through showDialog with texts from RemoteConfiguration.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;

/**
 * Subscription through the store's in-app billing service. startSubscription binds the service,
 * asks it for the buy screen of the configured product and starts it with request code 789; the
 * result comes back to handleActivityResult, where the purchase signature is checked against the
 * configured public key. Every refusal or failure is shown in the configured dialogs.
 */
public final class InAppBillingHelper {
    /**
     * Billing API version passed to every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Matched in handleActivityResult, so results of the activity's other requests are ignored.
     */
    private static final int REQUEST_CODE = 789;
    private static final String TYPE_SUBSCRIPTION = "subs";
    /** Set once the store answers that it has no subscription billing. */
    public static boolean disabled;
    private final Activity activity;
    private InAppBillingService service;
    /**
     * True from a successful bindService until the service disconnects; it prevents a second bind
     * while the first connection is still pending.
     */
    private boolean bound;
    /** What the store answered at start: the owned subscriptions and the offered products with their prices. */
    Inventory inventory;

    /**
     * onServiceConnected runs on the main thread after bindService, so the purchase flow goes on
     * from there without another call.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            service = InAppBillingService.Stub.asInterface(binder);
            buy();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing both fields lets the next startSubscription bind again.
            service = null;
            bound = false;
        }
    };

    public InAppBillingHelper(Activity activity) {
        this.activity = activity;
    }

    public void startSubscription() {
        Logger.debug("== startSubscription ==");
        if (service != null) {
            buy();
        } else if (!bound) {
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            // bindService returns false when the store service cannot be bound, so the store error
            // dialog is shown instead.
            if (!bound) {
                showDialog(RemoteConfiguration.getIabGoogleErrorDialogTitle(), RemoteConfiguration.getIabGoogleErrorDialogMessage(),
                        RemoteConfiguration.getIabGoogleErrorDialogOk());
            }
        }
    }

    /**
     * Asks the store for the owned subscriptions, keeping only those whose signature matches the
     * configured public key, then for the details (title, price) of
     * those and of the configured product.
     */
    public void queryInventory(InAppBillingService service) {
        // Filled as far as the queries get: an exception keeps the purchases and details read
        // before it, and that partial inventory is still stored.
        Inventory inv = new Inventory();
        try {
            String packageName = activity.getPackageName();
            Bundle owned = service.getPurchases(API_VERSION, packageName, TYPE_SUBSCRIPTION, null);
            ArrayList<String> data = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
            // The data and signature lists are paired by index; a missing list throws, and the
            // catch below absorbs it.
            for (int i = 0; i < data.size(); i++) {
                if (Security.verifySignature(RemoteConfiguration.getSubscriptionPublicKey(), data.get(i), signatures.get(i))) {
                    Purchase purchase = new Purchase(TYPE_SUBSCRIPTION, data.get(i));
                    inv.purchaseMap.put(purchase.sku, purchase);
                } else {
                    // A purchase with a mismatched signature is left out of the inventory and only
                    // logged.
                    Logger.error("== queryInventory ==> " + ResponseCodes.getResponseDesc(-1003));
                }
            }
            ArrayList<String> skus = new ArrayList<>(inv.getSkusOfType(TYPE_SUBSCRIPTION));
            // Added only if not already owned, so the id appears once in the query list.
            if (!skus.contains(RemoteConfiguration.getSubscriptionProductId())) {
                skus.add(RemoteConfiguration.getSubscriptionProductId());
            }
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", skus);
            for (String json : service.getSkuDetails(API_VERSION, packageName, TYPE_SUBSCRIPTION, query).getStringArrayList(InAppBillingService.DETAILS_LIST)) {
                SkuDetails details = new SkuDetails(TYPE_SUBSCRIPTION, json);
                inv.skuDetailsMap.put(details.productId, details);
            }
        } catch (Exception e) {
            Logger.error("== queryInventory ==> " + e);
        }
        Logger.debug("== queryInventory ==> owned: " + inv.getSkusOfType(TYPE_SUBSCRIPTION) + " offered: " + inv.skuDetailsMap.values());
        // Assigned even after a failure, so offer finds an inventory once this has run.
        inventory = inv;
    }

    /** The offered products as "title : price" lines, as the inventory query got them. */
    public String offer() {
        // Needs queryInventory to have run first, since it reads inventory; an empty details map
        // gives an empty string.
        StringBuilder offer = new StringBuilder();
        for (SkuDetails sku : inventory.skuDetailsMap.values()) {
            offer.append(sku.title).append(" : ").append(sku.price).append("\n");
        }
        // trim drops the newline after the last line.
        return offer.toString().trim();
    }

    private void buy() {
        try {
            String packageName = activity.getPackageName();
            // A non-OK answer marks billing as unavailable for every helper, since the flag is
            // static, and shows the store error dialog instead of the buy screen.
            if (service.isBillingSupported(API_VERSION, packageName, TYPE_SUBSCRIPTION) != InAppBillingService.RESULT_OK) {
                disabled = true;
                showDialog(RemoteConfiguration.getIabGoogleErrorDialogTitle(), RemoteConfiguration.getIabGoogleErrorDialogMessage(),
                        RemoteConfiguration.getIabGoogleErrorDialogOk());
                return;
            }
            // The developer payload is empty, and the product is always the configured
            // subscription id.
            Bundle answer = service.getBuyIntent(API_VERSION, packageName, RemoteConfiguration.getSubscriptionProductId(), TYPE_SUBSCRIPTION, "");
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            if (answer.getInt(InAppBillingService.RESPONSE_CODE) != InAppBillingService.RESULT_OK || buyIntent == null) {
                Logger.error("== startSubscription ==> response " + answer.getInt(InAppBillingService.RESPONSE_CODE));
                showError(null);
                return;
            }
            // The result reaches the activity with REQUEST_CODE and no flags, and from there must
            // be passed to handleActivityResult.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // A RemoteException from the service or a failure to start the intent sender ends here
            // with the generic error.
            Logger.error("== startSubscription ==> " + e);
            showError(null);
        }
    }

    /**
     * A cancelled purchase shows nothing; any other failure or a purchase whose signature does
     * not match the configured public key shows an error.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity can forward every result here; other request codes and user cancellations
        // return without any dialog.
        if (requestCode != REQUEST_CODE || resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // A missing response code extra reads as 0 before it is compared with RESULT_OK.
        if (data == null || resultCode != Activity.RESULT_OK || data.getIntExtra(InAppBillingService.RESPONSE_CODE, 0) != InAppBillingService.RESULT_OK) {
            showError(null);
            return;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // Both the signature and the product id must match; for example, a valid signature for
            // another product still shows the authentication problem message.
            if (!Security.verifySignature(RemoteConfiguration.getSubscriptionPublicKey(), purchaseData, signature)
                    || !new Purchase(TYPE_SUBSCRIPTION, purchaseData).sku.equals(RemoteConfiguration.getSubscriptionProductId())) {
                showError(RemoteConfiguration.getIabPurchaseAuthentificationProblemMessage());
                return;
            }
        } catch (Exception e) {
            // Parsing the purchase data can throw, so that case is treated like a failed check.
            showError(RemoteConfiguration.getIabPurchaseAuthentificationProblemMessage());
            return;
        }
        // Only this dialog marks success; inventory is not updated by the purchase.
        showDialog(RemoteConfiguration.getSubscriptionActivatedTitle(), RemoteConfiguration.getSubscriptionActivatedMessage(),
                RemoteConfiguration.getSubscriptionActivatedOk());
    }

    private void showError(String message) {
        // A null message selects the configured generic message.
        showDialog(RemoteConfiguration.getIabErrorDialogTitle(), message != null ? message : RemoteConfiguration.getIabErrorDialogMessage(),
                RemoteConfiguration.getIabErrorDialogOk());
    }

    private void showDialog(String title, String message, String ok) {
        try {
            // Any exception while building or showing the dialog is ignored, so callers never see
            // it; all three texts go through CPlayFont.applyDefaultFont.
            new AlertDialog.Builder(activity, R.style.AppThemeDialogLight).setTitle(CPlayFont.applyDefaultFont(title))
                    .setMessage(CPlayFont.applyDefaultFont(message)).setPositiveButton(CPlayFont.applyDefaultFont(ok), null).show();
        } catch (Exception e) {
        }
    }
}
