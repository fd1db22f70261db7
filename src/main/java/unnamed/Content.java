/*
 * Maps one content item's JSON onto a Content, and builds lists of them from JSON arrays. parse
 * sets each field from its own key inside a separate try, so absent keys leave defaults (kind
 * stays "default") and later keys are still read. parseList creates one Content per array element
 * and appends it. The raw JSON object is kept on the item, and the click target is parsed into a
 * ClickAction.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Content {
    public String urlImage;
    public String urlImageLandscape;
    public String urlImagePortrait;
    public String displayName;
    public String labelImage;
    public String kind = "default";
    public String contentId;
    public String mvsContentId;
    public boolean availableInD2GOnDevice;
    public String picto;

    public String title;
    public String summary;
    public ClickAction click;
    public boolean disabled;
    public String episodeName;
    public int episodeNumber;
    public int seasonNumber;
    public float userProgress;
    public JSONObject json;
    public boolean startPage;
    public boolean availableOffline;
    // A section whose content grids are shown as horizontal rows
    public boolean gridAsRows;
    public ArrayList<Content> children;

    public static void parse(Content content, JSONObject json) {
        try {
            // Stored first, so the raw object is kept even if a later step fails.
            content.json = json;

            try {
                content.displayName = json.getString("displayName");
                // Capitalises the first letter and lowercases the rest, e.g. "hELLO wORLD" becomes
                // "Hello world". The empty check stops substring(0, 1) from throwing on "".
                if (!TextUtils.isEmpty(content.displayName)) {
                    content.displayName = content.displayName.substring(0, 1).toUpperCase()
                            + content.displayName.substring(1).toLowerCase();
                }
            } catch (JSONException e) {
            }
            ;
            try {
                // The key is the uppercase KIND; when it is absent, kind keeps its initial
                // "default".
                content.kind = json.getString("KIND");
            } catch (JSONException e) {
            }
            ;
            try {
                content.urlImage = json.getString("URLImage");
            } catch (JSONException e) {
            }
            ;
            try {
                content.disabled = json.getBoolean("disabled");
            } catch (JSONException e) {
            }
            ;
            try {
                // optString gives "" for a missing key, so the regular landscape URL wins when
                // present and URLImageLandscape is the fallback. If both are missing, the fallback
                // throws and the field is left as "", not null.
                content.urlImageLandscape = json.optString("URLImageRegularLandscape");
                if (TextUtils.isEmpty(content.urlImageLandscape)) {
                    content.urlImageLandscape = json.getString("URLImageLandscape");
                }
            } catch (JSONException e) {
            }
            ;
            try {
                content.urlImagePortrait = json.getString("URLImagePortrait");
            } catch (JSONException e) {
            }
            ;
            try {
                content.labelImage = json.getString("labelImage");
            } catch (JSONException e) {
            }
            ;
            try {
                content.contentId = json.getString("contentID");
            } catch (JSONException e) {
            }
            ;
            try {
                content.mvsContentId = json.getString("mvsContentID");
            } catch (JSONException e) {
            }
            ;
            try {
                content.availableInD2GOnDevice = json.getBoolean("availableInD2GOnDevice");
            } catch (JSONException e) {
            }
            ;
            try {
                content.episodeName = json.getString("episodeName");
            } catch (JSONException e) {
            }
            ;
            try {
                content.episodeNumber = json.getInt("episodeNumber");
            } catch (JSONException e) {
            }
            ;
            try {
                content.seasonNumber = json.getInt("seasonNumber");
            } catch (JSONException e) {
            }
            ;
            try {
                content.userProgress = (float) json.getDouble("userProgress");
            } catch (JSONException e) {
            }
            ;
            try {
                content.title = json.getString("title");
            } catch (JSONException e) {
            }
            ;
            try {
                content.summary = json.getString("summary");
            } catch (JSONException e) {
            }
            ;
            try {
                content.picto = json.getString("picto");
            } catch (JSONException e) {
            }
            ;
            try {
                content.availableOffline = json.getBoolean("availableOffline");
            } catch (JSONException e) {
            }
            ;
            try {
                content.startPage = json.getBoolean("startPage");
            } catch (JSONException e) {
            }
            ;
            try {
                content.gridAsRows = json.getBoolean("gridAsRows");
            } catch (JSONException e) {
            }
            ;

            try {
                // The ClickAction is allocated before onClick is looked up. For a non-null json,
                // click is therefore never null afterwards, even when onClick is absent. An
                // existing click is reused and overwritten key by key.
                if (content.click == null) {
                    content.click = new ClickAction();
                }
                ClickAction.parse(content.click, json.getJSONObject("onClick"));
            } catch (JSONException e) {
            }
            ;
            try {
                if (content.click == null) {
                    content.click = new ClickAction();
                }
                // Reads onClick.templateParameters separately; a missing onClick or
                // templateParameters throws a JSONException that is swallowed here.
                TemplateParameters.parse(content.click.templateParameters,
                        json.getJSONObject("onClick").getJSONObject("templateParameters"));
            } catch (JSONException e) {
            }
            ;
        } catch (Exception e) {
        }
    }

    /**
     * Appends to the given list instead of replacing it, so two calls on the same list accumulate
     * items. A non-object element makes getJSONObject throw before its Content is added, which
     * ends the loop: for [obj, 5, obj] only the first item is added. A null jsonArray is caught
     * and adds nothing.
     */
    public static void parseList(ArrayList<Content> content, JSONArray jsonArray) {
        try {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                Content c = new Content();
                parse(c, jsonArray.getJSONObject(i));
                content.add(c);
            }
        } catch (Exception e) {
        }
    }
}
