/*
 * Shows a light-themed message dialog over an activity and reports its text to analytics.
 * showMessage takes a title and message directly. showMessageWithView hides a view first and reads
 * the text from a MessageDialog. In both, pressing the cancel-labelled button can end the
 * activity. Building the dialog and tracking sit in separate try blocks, so tracking is still
 * attempted when showing the dialog throws.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class MessageDialog {
    public String title;
    public String message;
    public String extra;

    /**
     * Only the negative button is wired up. With setCancelable(true), a back press closes the
     * dialog without finishing the activity.
     */
    public static void showMessage(final Activity activity, final String title, final String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialogLight);
            builder.setTitle(CPlayFont.applyLightFont(title));
            builder.setMessage(CPlayFont.applyDefaultFont(msg));
            builder.setCancelable(true);
            builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int i) {
                    // A SplashScreenActivity is left running when the button is pressed; any other
                    // activity is finished.
                    if (activity instanceof SplashScreenActivity) {
                    } else {
                        activity.finish();
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
        }

        /**
         * Analytics
         **/
        try {
            // The tracked text is "<prefix> - title - msg". One prefix is used when
            // DeviceUtils.deviceType is 1 and the other for any other value. A null title or msg
            // appears as "null".
            if (DeviceUtils.deviceType == 1) {
                Analytics.trackAction("eVar19", "CplayTab - " + title + " - " + msg);
            } else {
                Analytics.trackAction("eVar19", "CplayMob - " + title + " - " + msg);
            }
        } catch (Exception e) {
        }
    }

    public static void showMessageWithView(final Activity activity, final View view, final MessageDialog messageDialog) {
        try {
            // The view is hidden before the dialog is built, so it stays hidden even if building
            // or showing the dialog fails.
            view.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialogLight);
            builder.setTitle(CPlayFont.applyLightFont(messageDialog.title));
            builder.setMessage(CPlayFont.applyDefaultFont(messageDialog.message));
            builder.setCancelable(true);
            // However the dialog closes, including a back press since it is cancelable, this
            // listener finishes the activity.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
            builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int i) {
                    try {
                        activity.finish();
                    } catch (Exception e) {
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
        }

        /**
         * Analytics
         **/
        try {
            if (DeviceUtils.deviceType == 1) {
                Analytics.trackAction("eVar19", "CplayTab - " + messageDialog.title + " - " + messageDialog.message);
            } else {
                Analytics.trackAction("eVar19", "CplayMob - " + messageDialog.title + " - " + messageDialog.message);
            }
        } catch (Exception e) {
        }
    }
}
