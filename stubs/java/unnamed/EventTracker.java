// Stand-in for the audience analytics library's action and state tracking (library not served here): logs each call.
package unnamed;

import android.util.Log;

import java.util.Map;

public final class EventTracker {
    private static final String TAG = "EventTracker";

    private EventTracker() {
    }

    public static void trackAction(String action, Map<String, Object> data) {
        Log.i(TAG, "action " + action + " " + data);
    }

    public static void trackState(String state, Map<String, Object> data) {
        Log.i(TAG, "state " + state + " " + data);
    }
}
