// Stand-in for the audience analytics library's lifecycle tracking (library not served here): logs session starts and pauses.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class SessionTracker {
    private static final String TAG = "SessionTracker";
    private static long resumedAt;

    private SessionTracker() {
    }

    public static void init(Context context) {
        Log.i(TAG, "init for " + context.getPackageName());
    }

    public static void resume() {
        resumedAt = System.currentTimeMillis();
        Log.i(TAG, "session resumed");
    }

    public static void pause() {
        Log.i(TAG, "session paused after " + (resumedAt == 0 ? 0 : System.currentTimeMillis() - resumedAt) + " ms");
    }
}
