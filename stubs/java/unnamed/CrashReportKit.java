// Stand-in for the crash reporting kit (library not served here): the part that logs uncaught crashes.
package unnamed;

import android.util.Log;

public final class CrashReportKit {
    void report(Thread thread, Throwable error) {
        Log.e("CrashReport", "uncaught in " + thread.getName(), error);
    }
}
