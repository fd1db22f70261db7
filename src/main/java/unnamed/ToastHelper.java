/*
 * Shows a toast on the main thread, whichever thread calls it. showToast stores the context, text
 * and duration in static fields and posts one shared Runnable to a main-looper Handler. The
 * Runnable builds the toast, centres the message text when the platform message view is found, and
 * shows it. The fields are read only when the Runnable runs, so if two calls come before it runs,
 * both toasts show the values of the last call.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public final class ToastHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Context appContext;
    private static String message;
    private static int duration;

    private static final Runnable toastTask = new Runnable() {
        public final void run() {
            try {
                Toast toast = Toast.makeText(ToastHelper.appContext, ToastHelper.message, ToastHelper.duration);
                TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setGravity(Gravity.CENTER);
                }
                toast.show();
            }
            catch (Exception e) {
            }
        }
    };

    public static void showToast(Context context, String msg, int dur) {
        appContext = context;
        message = msg;
        duration = dur;
        // Posting defers the toast to a later turn of the main loop, even when the call comes from
        // the main thread.
        mainHandler.post(toastTask);
    }

}
