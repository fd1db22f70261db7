/*
 * Copies the "image" key into format and the "specific" key into contentType; a missing key leaves
 * its field unchanged.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

// Some section type info
public final class TemplateParameters {

    public static void parse(TemplateParameters params, JSONObject json) {
        try {
            // image
            try {
                params.format = json.getString("image");
            } catch (JSONException ignored) {}

            // specific
            try {
                params.contentType = json.getString("specific");
            } catch (JSONException ignored) {}
        } catch (Exception ignored) {}
    }

    public String format;
    public String contentType;
}
