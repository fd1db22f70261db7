/*
 * Counts calls in the "apprater" preferences and, once the count reaches 7 or three days have
 * passed since the stored first-launch time, shows a rate / later / no-thanks dialog. Each call
 * that isn't opted out increments the count, records the first-launch time if none is stored, and
 * applies these edits at the end whether or not the dialog appears. Rate and No thanks set
 * dontshowagain, so later calls return at once. Later resets the count and the clock, which
 * restarts both thresholds.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

public class AppRater
{
    public static void showRateDialog(final Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        final SharedPreferences.Editor editor = prefs.edit();

        // Returning here skips the increment, so calls are no longer counted once the user has
        // opted out.
        if (prefs.getBoolean("dontshowagain", false))
        {
            return;
        }

        boolean remindMeLater = prefs.getBoolean("remindmelater", false);

        // Example: a stored 6 becomes 7, which meets the threshold on this same call.
        long launchCount = prefs.getLong("launch_count", 0L) + 1L;
        editor.putLong("launch_count", launchCount);

        Long dateFirstLaunch = Long.valueOf(prefs.getLong("date_firstlaunch", 0L));
        // Zero means no time has been stored, so the current time is recorded and the three-day
        // window starts at the first call.
        if (dateFirstLaunch.longValue() == 0L) {
            dateFirstLaunch = Long.valueOf(System.currentTimeMillis());
            editor.putLong("date_firstlaunch", dateFirstLaunch.longValue());
        }

        // 259200000 ms is 3 × 24 × 60 × 60 × 1000, which is three days. Either condition alone
        // shows the dialog.
        if ((launchCount >= 7L) || (System.currentTimeMillis() >= dateFirstLaunch.longValue() + 259200000L))
        {
            try
            {
                AlertDialog.Builder builder = null;

                // The themed dialog style is used only on API 21 and above; older versions get the
                // default builder.
                if (Build.VERSION.SDK_INT >= 21)
                    builder = new AlertDialog.Builder(context, R.style.AppThemeDialogLight);
                else
                    builder = new AlertDialog.Builder(context);

                builder.setMessage(CPlayFont.applyDefaultFont(context.getString(R.string.rate_message)));
                builder.setCancelable(true);
                builder.setPositiveButton(CPlayFont.applyDefaultFont(context.getString(R.string.rate)), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try
                        {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + AppStartup.updateAppId)));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            AppRater.class.getSimpleName();
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + AppStartup.updateAppId)));
                        }

                        // Clicks arrive after showRateDialog has already applied its counter
                        // edits, so each button applies its own changes again through the same
                        // captured editor.
                        if (editor != null)
                        {
                            editor.putBoolean("dontshowagain", true);
                            AppRater.applyEdits(editor);
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(CPlayFont.applyDefaultFont(context.getString(R.string.later)), new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (editor != null)
                        {
                            // Later sets the first-launch time to now and the count to 0, so the
                            // dialog returns only after 7 more calls or three more days.
                            Long now = Long.valueOf(System.currentTimeMillis());
                            editor.putLong("date_firstlaunch", now.longValue());
                            editor.putLong("launch_count", 0L);
                            editor.putBoolean("remindmelater", true);
                            editor.putBoolean("dontshowagain", false);

                            AppRater.applyEdits(editor);
                        }
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.no_thanks), new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (editor != null)
                        {
                            // No thanks also resets the counters, but dontshowagain makes the
                            // early return win on every later call.
                            editor.putBoolean("dontshowagain", true);
                            editor.putBoolean("remindmelater", false);
                            long now = System.currentTimeMillis();
                            editor.putLong("date_firstlaunch", now);
                            editor.putLong("launch_count", 0L);

                            AppRater.applyEdits(editor);
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            catch (Exception e)
            {
            }

        }

        // Runs whether or not the dialog was shown, or its construction threw, so the new count
        // and the first-launch time are always persisted.
        applyEdits(editor);
    }

    /**
     * apply writes asynchronously and exists only above API 8, hence the lint suppression; older
     * versions fall back to the synchronous commit.
     */
    @SuppressLint({"NewApi"})
    static void applyEdits(SharedPreferences.Editor editor)
    {
        if (Build.VERSION.SDK_INT > 8)
            editor.apply();
        else
            editor.commit();
    }
}
