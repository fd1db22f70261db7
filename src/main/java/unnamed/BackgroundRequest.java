/*
 * Sends the chromecast slideshow images from remote configuration to the cast receiver. It copies
 * every value of that JSON object, in key iteration order, into an array and sends it as
 * {"background": [...]}. A null config object throws on keys(), and the exception is swallowed, so
 * nothing is sent.
 */
package unnamed;

import com.sysavex.canalplay.prod.application.App;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundRequest {
    public static void send() {
        final JSONObject bgUrlObject = RemoteConfiguration.getChromecastSlideShowImagesProspect();
        try {
            final JSONArray jsonImages = new JSONArray();
            final Iterator<String> keys = bgUrlObject.keys();
            while (keys.hasNext()) {
                final String keyValue = keys.next();
                try {
                    // A value that cannot be read is skipped, and the remaining images are still
                    // sent.
                    jsonImages.put(bgUrlObject.get(keyValue));
                } catch (JSONException ignore) {
                }
            }
            final JSONObject backgroundObject = new JSONObject();
            backgroundObject.put("background", jsonImages);
            final String backgroundMsg = backgroundObject.toString();
            // Send message via helper
            App.sendCastMessage(backgroundMsg);
        } catch (Exception ignore) {
        }
    }
}
