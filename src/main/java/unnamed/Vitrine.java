/*
 * Fills a Vitrine's template name and URL from JSON, and parses its templateParameters into a
 * private object allocated on first use. Each key is read independently, so a missing one leaves
 * its field as it was.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class Vitrine {
    public String displayTemplate;
    public String urlVitrine;
    private TemplateParameters templateParameters;

    public static void parse(Vitrine vitrine, JSONObject json) {
        try {
            try {
                vitrine.displayTemplate = json.getString("displayTemplate");
            } catch (JSONException e) {
            }
            ;
            try {
                vitrine.urlVitrine = json.getString("URLVitrine");
            } catch (JSONException e) {
            }
            ;

            try {
                // Allocated before the key is looked up, so it exists after parse even when
                // templateParameters is absent.
                if (vitrine.templateParameters == null)
                    vitrine.templateParameters = new TemplateParameters();
                TemplateParameters.parse(vitrine.templateParameters,
                        json.getJSONObject("templateParameters"));
            } catch (JSONException e) {
            }
            ;
        } catch (Exception e) {
        }
    }
}
