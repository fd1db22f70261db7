// Stand-in for the store's in-app billing service interface (AIDL, not served here). There is no store here: it lists the one product it sells with its price, every query answers that nothing is owned and every purchase is refused. Only a test may put another answerer in place (Stub.setForTest).
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface InAppBillingService extends IInterface {
    int RESULT_OK = 0;
    int RESULT_ERROR = 6;
    int RESULT_ITEM_NOT_OWNED = 8;

    String RESPONSE_CODE = "RESPONSE_CODE";
    String DETAILS_LIST = "DETAILS_LIST";
    String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements InAppBillingService {
        private static InAppBillingService forTest;

        /** For tests only: answers of the service from now on; null restores "not purchased". */
        public static void setForTest(InAppBillingService service) {
            forTest = service;
        }

        public static InAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Unlike a real AIDL stub, this returns no proxy over the binder, so calls never reach
            // another process and never throw RemoteException.
            return forTest != null ? forTest : new NotPurchased(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The monthly subscription is listed with its price; nothing is owned, no purchase goes through. */
    final class NotPurchased implements InAppBillingService {
        private final IBinder binder;

        NotPurchased(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle answer = answer(RESULT_OK);
            ArrayList<String> details = new ArrayList<String>();
            if (skus.getStringArrayList("ITEM_ID_LIST").contains("vod.subscription.monthly")) {
                details.add("{\"productId\":\"vod.subscription.monthly\",\"type\":\"subs\",\"price\":\"6,99 €\","
                        + "\"title\":\"Abonnement mensuel\",\"description\":\"Tout le catalogue, sans engagement.\"}");
            }
            answer.putStringArrayList(DETAILS_LIST, details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // No buy intent: the purchase is refused.
            return answer(RESULT_ERROR);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = answer(RESULT_OK);
            answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, new ArrayList<String>());
            answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
            answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }

        private static Bundle answer(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt(RESPONSE_CODE, code);
            return bundle;
        }
    }
}
