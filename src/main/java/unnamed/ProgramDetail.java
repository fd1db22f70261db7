/*
 * Parses the personal part ("detailPerso") and the strates of a program page JSON into a
 * ProgramDetail. Each value is read in its own try block, so a missing or mistyped key leaves that
 * field at its earlier value and parsing moves on to the next one. Strates become RowData rows,
 * and themes become one HTML string of theme links. The episodes array becomes two index-aligned
 * lists of content IDs and playback positions.
 */
package unnamed;

import android.text.SpannableString;

import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal details and strates of a program page
 */
public final class ProgramDetail {

    /**
     * Parse the program detail required objects, including strates, personal informations to a {@link ProgramDetail} object
     * @param detailPageState destination / output object
     * @param rootJson input JSON coming from the API
     */
    public static void parse(ProgramDetail detailPageState, JSONObject rootJson) {
        try {
            // user personal parameters level 1
            try {
                detailPageState.inPlaylist = rootJson.getJSONObject("detailPerso").getJSONObject("informations").getBoolean("isInPlaylist");
            } catch (JSONException ignored) {}

            // nextEpisodeNumber
            try {
                detailPageState.nextEpisodeNumber = rootJson.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("episodeNumber");
            } catch (JSONException ignored) {}

            // nextSeasonNumber
            try {
                detailPageState.nextSeasonNumber = rootJson.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("seasonNumber");
            } catch (JSONException ignored) {}

            // playbackPosition
            try {
                detailPageState.playbackPosition = (float) rootJson.getJSONObject("detailPerso").getJSONObject("informations").getDouble("playbackPosition");
            } catch (JSONException ignored) {}

            // userRating
            try {
                detailPageState.userRating = rootJson.getJSONObject("detailPerso").getJSONObject("informations").getInt("userRating");
            } catch (JSONException ignored) {}

            // guarantee
            try {
                JSONObject guaranteeObject = rootJson.getJSONObject("detailPerso").getJSONObject("informations").getJSONObject("guarantee");
                // Builds a three-part styled text: reason "R", title "T" and details "Abc" give
                // the parts "R ", "T" and ", abc"; any missing key skips the guarantee entirely.
                detailPageState.guaranteeText = CPlayFont.applyThreePartFonts(guaranteeObject.getString("reason") + " ", guaranteeObject.getString("refContentTitle"), ", " + guaranteeObject.getString("details").toLowerCase());
            } catch (JSONException ignored) {}

            // themes HTML
            try {
                JSONArray themesObject = rootJson.getJSONObject("detailPerso").getJSONObject("informations").getJSONArray("themes");
                int length = themesObject.length();
                // Reset only when the themes array exists; otherwise any earlier value stays.
                detailPageState.themesHtml = "";

                for (int i = 0; i < length; i++) {
                    String display = themesObject.getJSONObject(i).getJSONObject("onClick").getString("displayName");
                    String urlPage = themesObject.getJSONObject(i).getJSONObject("onClick").getString("URLPage");

                    // In landscape on device types 2 or 3, themes are separated by <br>; otherwise
                    // every theme but the last ends with ", " inside its bold link text, so A, B,
                    // C render as "A, ", "B, " and "C".
                    if (DeviceUtils.isLandscape(App.appContext) && ((DeviceUtils.deviceType == 2) || (DeviceUtils.deviceType ==3))) { // add a <br> separator between themes
                        if (i > 0) detailPageState.themesHtml += "<br>";
                        detailPageState.themesHtml += "<font color=\"#fcfcfc\"><a href=\"cplay://theme/" + display + "/" + urlPage + "\" style=\"text-decoration: none\" target=\"_blank\"><b>" + display + "</b></a></font>";
                    }
                    else { // otherwise separate themes with a comma
                        if (i < (length - 1) && length > 1)
                            detailPageState.themesHtml += "<font color=\"#fcfcfc\"><a href=\"cplay://theme/" + display + "/" + urlPage + "\" style=\"text-decoration: none\" target=\"_blank\"><b>" + display + ", </b></a></font>";
                        else
                            detailPageState.themesHtml += "<font color=\"#fcfcfc\"><a href=\"cplay://theme/" + display + "/" + urlPage + "\" style=\"text-decoration: none\" target=\"_blank\"><b>" + display + "</b></a></font>";
                    }
                }
            } catch (JSONException ignored) {}

            // strates
            try {
                // Rows are appended without clearing the list, so parsing twice into one object
                // adds the rows again.
                JSONArray jArray = rootJson.getJSONArray("strates");
                int count = jArray.length();

                for(int i = 0; i < count; i++) {
                    RowData strate = new RowData();
                    RowData.parse(strate, jArray.getJSONObject(i));
                    detailPageState.strates.add(strate);
                }
            } catch (JSONException ignored) {}

            // episodes contentId array
            try {
                JSONArray episodesObject = rootJson.getJSONObject("detailPerso").getJSONArray("episodes");
                int length = episodesObject.length();

                // Both lists are replaced only when the JSON has at least one episode; an empty
                // array keeps the earlier IDs and positions.
                if (length > 0) {
                    detailPageState.episodeIds.clear();
                    detailPageState.episodePositions.clear();
                    for (int i = 0; i < length; i++) {
                        // A missing contentID throws out of the loop, leaving both lists filled
                        // only up to the previous episode.
                        detailPageState.episodeIds.add(episodesObject.getJSONObject(i).getString("contentID"));
                        try {
                            // A missing position is stored as 0 so episodePositions stays aligned
                            // with episodeIds, index by index.
                            detailPageState.episodePositions.add((float) episodesObject.getJSONObject(i).getDouble("playbackPosition"));
                        } catch (JSONException e) {
                            detailPageState.episodePositions.add(0f);
                        }
                    }
                }
            } catch (JSONException ignored) {}
        } catch (Exception ignored) {}
    }
    
    /**
     * Episode and season numbers come from detailPerso.nextEpisode and stay 0 when absent.
     */
    public int nextEpisodeNumber;
    public int nextSeasonNumber;
    public SpannableString guaranteeText;
    public float playbackPosition;
    /**
     * Stays -2 when the JSON has no userRating.
     */
    public int userRating = -2;
    public boolean inPlaylist;
    // strate
    public final ArrayList<RowData> strates = new ArrayList<RowData>();
    // themes links as HTML
    private String themesHtml;
    // Episode ContentIds
    public final ArrayList<String> episodeIds = new ArrayList<String>();
    public final ArrayList<Float> episodePositions = new ArrayList<Float>();
}
