/*
 * Wraps one always-present ClickAction and fills it from the parent item's onClick object; if
 * onClick is missing, the action keeps its defaults.
 */
package unnamed;

import org.json.JSONObject;

public final class ClickHolder {
    public final ClickAction action = new ClickAction();

    public static void parse(ClickHolder clickHolder, JSONObject parentItem) {
        try {
            ClickAction.parse(clickHolder.action, parentItem.getJSONObject("onClick"));
        } catch (Exception e) {
        }
    }
}
