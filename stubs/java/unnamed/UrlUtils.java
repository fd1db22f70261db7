// Stand-in for the video player library's Util (not served here): the platform level and text helpers.
package unnamed;

import android.os.Build;

import java.util.Locale;

public final class UrlUtils {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private UrlUtils() {
    }

    public static String toLowerInvariant(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }
}
