/*
 * Static helpers for DRM capability checks and user-facing messages. getWording reads a JSON asset
 * through readAsset and looks up a message in it, and isWidevineSupported tests whether MediaDrm
 * accepts DrmManager's scheme UUID. Each one reports failure through its return value, null or
 * false, instead of throwing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class DrmSupport {

    /**
     * Scheme UUID that DownloadJob passes to StreamingDrmSessionManager.
     */
    public final static UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);

    /**
     * Returns the asset's text decoded as UTF-8, or null on any IOException. The buffer is sized
     * by available() and filled by a single read call.
     */
    private static String readAsset(Context context, String filename) {
        String jsonString = null;

        try {
            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            jsonString = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    /**
     * Opens "<player_name>_wording.json" and returns errors[errors], falling back to
     * defaults[defaults] when that lookup throws. It returns null if the asset is unreadable, the
     * JSON is invalid or the fallback also fails. Example: "tv" and "E1" read tv_wording.json and
     * return errors.E1.
     */
    public static String getWording(Context context, String player_name, String defaults, String errors) {
        String message = null;
        try {
            JSONObject wording = new JSONObject(readAsset(context, player_name + "_wording.json"));
            try {
                message = wording.getJSONObject("errors").getString(errors);
            } catch (JSONException e) {
                message = wording.getJSONObject("defaults").getString(defaults);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    @TargetApi(18)
    public static boolean isWidevineSupported() {
        boolean result;
        try {
            // Creating the instance is the test. Catching Error as well turns errors thrown during
            // construction into false instead of a crash.
            new MediaDrm(DrmManager.SCHEME_UUID);
            result = true;
        } catch (UnsupportedSchemeException ignored) {
            result = false;
        } catch (Error ignored) {
            result = false;
        }

        return result;
    }
}
