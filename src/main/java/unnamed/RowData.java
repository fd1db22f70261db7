/*
 * Parses one strate JSON object into a RowData: type, title, content items, paging and template
 * parameters. Each key is read in its own try block, so a missing key is skipped.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Parsed row / strate section
public final class RowData {

    public static void parse(RowData row, JSONObject json) {
        try {
            // content list type
            try {
                row.type = json.getString("type");
            } catch (JSONException ignored) {}

            // title
            try {
                row.title = json.getString("title");
            } catch (JSONException ignored) {}

            // contents
            try {
                JSONArray jArray = json.getJSONArray("contents");
                int size = jArray.length();

                // Items are appended to any existing list, which is created only when null.
                if (row.items == null)
                    row.items = new ArrayList<Content>();

                for (int i = 0; i < size; i++) {
                    Content item = new Content();
                    Content.parse(item, jArray.getJSONObject(i));
                    row.items.add(item);
                }
            } catch (JSONException ignored) {}

            // paging
            try {
                // The Paging object is created before the "paging" key is read, so it exists even
                // when the key is missing.
                if (row.paging == null)
                    row.paging = new Paging();
                Paging.parse(row.paging, json.getJSONObject("paging"));
            } catch (JSONException ignored) {}

            // template
            try {
                // As with paging, templateParameters is non-null after parse even when the key is
                // absent.
                if (row.templateParameters == null)
                    row.templateParameters = new TemplateParameters();
                TemplateParameters.parse(row.templateParameters, json.getJSONObject("templateParameters"));
            } catch (JSONException ignored) {}
        } catch (Exception ignored) {}
    }

    public String type;
    public String title;
    public ArrayList<Content> items;
    public Paging paging;
    public TemplateParameters templateParameters;
}
