/*
 * Keeps the raw JSON of one product together with its item type, and reads five fields from it
 * during construction.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {

    String itemType;
    String json;
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        // Throws JSONException if the text is not a JSON object; optString returns an empty string
        // for any missing key.
        JSONObject obj = new JSONObject(this.json);
        this.productId = obj.optString("productId");
        this.type = obj.optString("type");
        this.price = obj.optString("price");
        this.title = obj.optString("title");
        this.description = obj.optString("description");
    }

    public final String toString() {
        return (new StringBuilder()).append("SkuDetails:").append(json).toString();
    }
}
