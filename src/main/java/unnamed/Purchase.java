package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store purchase: its item type ("subs" for a subscription) and the product it bought, read
 * from the purchase data the store returns.
 */
public final class Purchase {
    final String itemType;
    final String sku;

    /**
     * Malformed purchase data throws from here.
     */
    Purchase(String itemType, String purchaseData) throws JSONException {
        this.itemType = itemType;
        // A missing "productId" throws JSONException, so a constructed Purchase always has an sku.
        this.sku = new JSONObject(purchaseData).getString("productId");
    }
}
