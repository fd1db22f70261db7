/*
 * Fills a PageContent from JSON: one content from "contents" and one ButtonItem for each entry of
 * "buttons". Missing or malformed parts are skipped and leave their defaults.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Page node with a single content and a list of buttons
public final class PageContent {

    // button
    public final ArrayList<ButtonItem> buttons = new ArrayList<ButtonItem>();

    // parsed as a single content
    public final Content contents = new Content();

    public static void parse(PageContent page, JSONObject json) {
        try {
            // content
            try {
                Content.parse(page.contents, json.getJSONObject("contents"));
            } catch (JSONException ignored) {}

            // buttons list
            try {
                JSONArray jArray = json.getJSONArray("buttons");
                int count = jArray.length();

                for (int i = 0; i < count; i++) {
                    ButtonItem button = new ButtonItem();

                    // A button without displayName skips its onClick parsing but is still added,
                    // so the button list matches the length of the JSON array.
                    try {
                        button.displayName = jArray.getJSONObject(i).getString("displayName");

                        try {
                            ClickAction.parse(button.click, jArray.getJSONObject(i).getJSONObject("onClick"));
                        } catch (JSONException ignored) {}
                    } catch (JSONException ignored) {}

                    page.buttons.add(button);
                }
            } catch (JSONException ignored) {}
        } catch (Exception ignored) {}
    }
}
