// Stand-in for the analytics library's event tracker (library not served here): logs each event.
package unnamed;

import android.util.Log;

public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void track(TrackingEvent event) {
        Log.i("Tracker", "event " + event);
    }

    public void send(TrackingEvent event) {
        track(event);
    }
}
