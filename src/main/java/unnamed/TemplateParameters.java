package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

// Some section type info
public final class TemplateParameters {

    /**
     * Sets only the keys present as strings; absent keys keep the earlier values.
     */
    public static void parse(TemplateParameters params, JSONObject json) {
        try {
            // image
            try {
                params.image = json.getString("image");
            } catch (JSONException ignored) {}

            // specific
            try {
                params.specific = json.getString("specific");
            } catch (JSONException ignored) {}
        } catch (Exception ignored) {}
    }

    public String image;
    public String specific;
}
