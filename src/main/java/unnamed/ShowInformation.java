/*
 * Fills a ShowInformation from an informations JSON object. Each scalar key is read in its own
 * try, so a missing one leaves its field unchanged. The trailer URL is taken from a nested trailer
 * object. The reviews array is scanned for the highest rating of one review type, together with
 * that reviewer's name.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowInformation {
    /**
     * Highest review rating seen, starting at 0; see the reviews loop in parse.
     */
    public float bestRating;
    public String bestRatingAuthor;
    public String title;
    public int csa;
    public boolean hd;
    public boolean isInOfferForD2G;
    public boolean availableInD2GOnDevice;
    public String editorialTitle;
    public String urlImage;
    public String urlImage169;
    public String urlImage34;
    public String summary;
    public int seasonNumber;
    public String audioLanguage;
    /**
     * Final and pre-allocated; parse only sets its value from trailer.URLVideo.
     */
    public final TextHolder trailer = new TextHolder();
    public String contentId;
    public String mvsContentId;
    public String availabilityEndDate;
    public String urlMedias;

    public static void parse(ShowInformation info, JSONObject json) {
        try {
            try {
                info.contentId = json.getString("contentID");
            } catch (JSONException e) {
            }
            ;
            try {
                info.mvsContentId = json.getString("mvsContentID");
            } catch (JSONException e) {
            }
            ;
            try {
                info.availabilityEndDate = json.getString("availabilityEndDate");
            } catch (JSONException e) {
            }
            ;
            try {
                info.seasonNumber = json.getInt("seasonNumber");
            } catch (JSONException e) {
            }
            ;
            try {
                info.csa = json.getInt("CSA");
            } catch (JSONException e) {
            }
            ;
            try {
                info.hd = json.getBoolean("HD");
            } catch (JSONException e) {
            }
            ;
            try {
                info.availableInD2GOnDevice = json.getBoolean("availableInD2GOnDevice");
            } catch (JSONException e) {
            }
            ;
            try {
                info.isInOfferForD2G = json.getBoolean("isInOfferForD2G");
            } catch (JSONException e) {
            }
            ;
            try {
                info.title = json.getString("title");
            } catch (JSONException e) {
            }
            ;
            try {
                info.summary = json.getString("summary");
            } catch (JSONException e) {
            }
            ;
            try {
                // A missing trailer object or URLVideo leaves the previous value.
                info.trailer.value = json.getJSONObject("trailer").getString("URLVideo");
            } catch (JSONException e) {
            }
            ;
            try {
                info.urlImage = json.getString("URLImage");
            } catch (JSONException e) {
            }
            ;
            try {
                info.urlImage169 = json.getString("URLImage169");
            } catch (JSONException e) {
            }
            ;
            try {
                info.urlImage34 = json.getString("URLImage34");
            } catch (JSONException e) {
            }
            ;
            try {
                info.audioLanguage = json.getString("audioLanguage");
            } catch (JSONException e) {
            }
            ;
            try {
                info.editorialTitle = json.getString("editorialTitle");
            } catch (JSONException e) {
            }
            ;
            try {
                info.urlMedias = json.getString("URLMedias");
            } catch (JSONException e) {
            }
            ;

            try {
                // Only reviews of the matching stars type are compared. bestRating starts at 0 and
                // is never reset, so ratings of 0 or below never set an author and ties keep the
                // first reviewer. A later parse into the same object changes it only for a higher
                // rating. For values 3.5, 4.0, 4.0 the result is 4.0 with the second review's
                // name.
                JSONArray reviews = json.getJSONArray("reviews");
                int len = reviews.length();
                // An entry without stars, type or value throws and ends the loop; ratings found
                // before it are kept.
                for (int i = 0; i < len; i++) {
                    String type =
                            reviews.getJSONObject(i).getJSONObject("stars").getString("type");
                    if (type.equals("allocine")) {
                        float rating =
                                (float) reviews.getJSONObject(i).getJSONObject("stars").getDouble(
                                        "value");
                        if (info.bestRating < rating) {
                            info.bestRating = rating;
                            // Set after bestRating, so a review without a name leaves the new
                            // rating paired with the previous author before the loop ends.
                            info.bestRatingAuthor = reviews.getJSONObject(i).getString("name");
                        }
                    }
                }
            } catch (JSONException e) {
            }
        } catch (Exception e) {
        }
    }
}
