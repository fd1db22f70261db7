/*
 * Offers to open another app. showStoreDialog shows a confirm/cancel dialog, and confirming calls
 * launchAppIfInstalled, which starts the app's launcher activity when the package manager has a
 * launch intent for it. If the app can't be launched, the dialog sends the user to the store
 * listing, first through a market: URI and, when no activity handles that, through the store's web
 * page. Any exception while building or showing the dialog is swallowed.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class AppInstallHelper
{
    public static void showStoreDialog(final Activity activity, String message, final String appPackageName)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialogLight);
            builder.setCancelable(true);
            // The message and both button labels pass through CPlayFont.applyDefaultFont so that
            // they use the app's font.
            builder.setMessage(CPlayFont.applyDefaultFont(message));
            builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.goon)), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The app is launched from the application context, but the store intents are
                    // started from the activity.
                    if (!AppInstallHelper.launchAppIfInstalled(App.appContext, appPackageName)) {
                        try
                        {
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // Reached when no installed activity handles the market: scheme; the
                            // same package id goes into the web URL.
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                    }

                }

            });
            builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Returns true only when a launch intent exists and both startActivity and the tracking call
     * complete. An exception from either step leaves false.
     */
    static boolean launchAppIfInstalled(Context context, String packageName)
    {
        boolean value = false;
        PackageManager manager = context.getPackageManager();
        try
        {
            Intent appIntent = manager.getLaunchIntentForPackage(packageName);

            if (appIntent != null)
            {
                // The launcher category is added to the intent before it is started.
                appIntent.addCategory("android.intent.category.LAUNCHER");
                context.startActivity(appIntent);

                // The tracking call is named by lastEvent, so it is reported against the last
                // tracked screen.
                Analytics.trackEventProperty("eVar24", App.resources.getString(R.string.appIdCplayKids), "event10");
                value = true;
            }
        }
        catch (Exception e)
        {

        }
        return value;
    }
}
