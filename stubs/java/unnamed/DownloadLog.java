// Stand-in for the file-download library's log switch (library not served here).
package unnamed;

import android.util.Log;

public final class DownloadLog {
    public static boolean enabled;

    private DownloadLog() {
    }

    static void d(String message) {
        if (enabled) {
            Log.d("DownloadEngine", message);
        }
    }
}
