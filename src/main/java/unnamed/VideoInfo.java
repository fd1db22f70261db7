/*
 * Parses a video stream JSON object into VideoInfo, reading each string key separately so a
 * missing key keeps its earlier value. When no subtitle URL is given, one is derived from the
 * video URL parsed just before it.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video stream information parsed from JSON
 */
public final class VideoInfo {
    public static void parse(VideoInfo video, JSONObject json) {
        try {
            // product id
            try {
                video.productId = json.getString("productId");
            } catch (JSONException ignored) {}

            // option id
            try {
                video.optionId = json.getString("optionId");
            } catch (JSONException ignored) {}

            // Media pack id
            try {
                video.mediaPackId = json.getString("mediaPackId");
            } catch (JSONException ignored) {}

            // video url
            try {
                video.videoUrl = json.getString("videoURL");
            } catch (JSONException ignored) {}

            // subtitle URL
            try {
                // Must follow the videoUrl step: without "subtitleURL", ".ism" in the video URL is
                // replaced, so "a/b.ism/m" gives "a/b.smi/m"; if videoUrl is null, the
                // NullPointerException reaches the outer catch and the remaining keys are not
                // read.
                video.subtitleUrl = json.getString("subtitleURL");
            } catch (JSONException ignored) {
                // Fallback: derive from the video URL
                video.subtitleUrl = video.videoUrl.replace(".ism", ".smi");
            }

            // encryption
            try {
                video.encryption = json.getString("encryption");
            } catch (JSONException ignored) {}

            // audio language
            try {
                video.audioLanguage = json.getString("audioLanguage");
            } catch (JSONException ignored) {}

            // functional type
            try {
                video.functionalType = json.getString("functionalType");
            } catch (JSONException ignored) {}
        } catch (Exception ignored) {}
    }

    public String productId;
    public String optionId;
    public String mediaPackId;
    public String videoUrl;
    public String subtitleUrl;
    public String encryption;
    public String audioLanguage;
    public String functionalType;
    // Not filled by parse
    public String pageId;
}
