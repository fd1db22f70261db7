// Stand-in for the crash reporting library's entry point (library not served here): logs crashes, then lets the previous handler act.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class CrashReporting {
    private static boolean started;

    private CrashReporting() {
    }

    public static synchronized void with(Context context, final CrashReportKit... kits) {
        if (started) {
            return;
        }
        started = true;
        Log.i("CrashReport", "started for " + context.getPackageName() + " with " + kits.length + " kit(s)");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                for (CrashReportKit kit : kits) {
                    kit.report(thread, error);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
