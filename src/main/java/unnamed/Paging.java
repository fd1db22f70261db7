/*
 * Fills paging info for a content list: end index, number of contents, total available and the
 * page URL. Each key is read independently, so a missing one leaves its field as it was.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class Paging {
    public int indexEnd;
    public int nbContents;
    public int totalAvailableContents;
    public String urlPage;

    /**
     * The ints stay 0 and urlPage stays null when their keys were never present.
     */
    public static void parse(Paging paging, JSONObject json) {
        try {
            try {
                paging.indexEnd = json.getInt("indexEnd");
            } catch (JSONException e) {
            }
            ;
            try {
                paging.nbContents = json.getInt("nbContents");
            } catch (JSONException e) {
            }
            ;
            try {
                paging.totalAvailableContents = json.getInt("totalAvailableContents");
            } catch (JSONException e) {
            }
            ;
            try {
                paging.urlPage = json.getString("URLPage");
            } catch (JSONException e) {
            }
            ;
        } catch (Exception e) {

        }
    }
}
