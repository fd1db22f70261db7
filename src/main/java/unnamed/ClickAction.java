/*
 * Fills a ClickAction from the JSON of a click target, such as an onClick object. Each key is read
 * in its own try block, so a missing or mistyped key leaves only its own field unchanged and the
 * remaining keys are still read. The outer catch absorbs anything else, such as a null json, and
 * leaves the object as it was. The fields are public and callers read them directly.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClickAction {
    public String urlPage;
    public String displayTemplate;
    public String displayName;
    public String displayLogo;
    public String appId;
    public String appIdAndroid;
    public String urlMedias;
    public String[] availableModes;
    public boolean leaveAppOnClick;
    public boolean displayWebControls;
    public TemplateParameters templateParameters;

    /**
     * Writes into the caller's object instead of returning a new one, so fields whose keys are
     * absent keep any value set earlier.
     */
    public static void parse(ClickAction clickAction, JSONObject json) {
        try {
            try {
                clickAction.displayName = json.getString("displayName");
            } catch (JSONException e) {
            }
            ;
            try {
                clickAction.displayTemplate = json.getString("displayTemplate");
            } catch (JSONException e) {
            }
            ;
            try {
                clickAction.urlPage = json.getString("URLPage");
            } catch (JSONException e) {
            }
            ;
            try {
                clickAction.displayLogo = json.getString("displayLogo");
            } catch (JSONException e) {
            }
            ;
            try {
                clickAction.appId = json.getString("appId");
            } catch (JSONException e) {
            }
            ;
            try {
                clickAction.appIdAndroid = json.getString("appIdAndroid");
            } catch (JSONException e) {
            }
            ;
            try {
                clickAction.urlMedias = json.getString("URLMedias");
            } catch (JSONException e) {
            }
            ;

            // The array is sized before the loop. If reading an element throws, earlier slots keep
            // their values and the rest stay null. An empty JSON array gives a zero-length array.
            try {
                JSONArray availableModes = json.getJSONArray("availableModes");
                int len = availableModes.length();
                clickAction.availableModes = new String[availableModes.length()];
                for (int i = 0; i < len; i++) {
                    String availableMode = availableModes.getString(i);
                    clickAction.availableModes[i] = availableMode;
                }
            } catch (JSONException e) {
            }
            ;

            try {
                clickAction.leaveAppOnClick = json.getBoolean("leaveAppOnClick");
            } catch (JSONException e) {
            }
            ;
            try {
                clickAction.displayWebControls = json.getBoolean("displayWebControls");
            } catch (JSONException e) {
            }
            ;

        } catch (Exception e) {
        }
    }
}
