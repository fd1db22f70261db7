/*
 * Builds the account tab's views in code and fills them from the sign-in state, the remote
 * configuration and the download preferences. A static instance is set when the view is created
 * and cleared when it is destroyed, so refresh() can reach the shown tab from elsewhere. update()
 * then rewrites the account text, the sign button's label, the visibility of the download block
 * and the storage line. Each checkbox writes its preference at once and pushes the new value to
 * the download side. The static storage helpers stat a folder and format its sizes in gigabytes.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.exo.d2g.services.DownloadToGoNotificationService;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.Locale;

/**
 * The "Mon compte" tab: who is signed in and whether they subscribe, sign in or out, the
 * download settings (notifications, Wi-Fi only) with the space left on the download storage,
 * and the help page.
 */
public final class AccountFragment extends Fragment {

    /** A storage volume: its root path, free and total bytes. */
    public static final class StorageInfo {
        public String path;
        /**
         * free and total both stay 0 when statStorage cannot stat the path, so the storage line
         * then reads 0,0 everywhere.
         */
        public long free;
        public long total;
    }

    /**
     * The fragment whose views are live. onDestroyView clears it only while it still points to
     * that fragment, so an older fragment going away does not unhook a newer one.
     */
    private static AccountFragment instance;

    public Content cmsItem;

    private TextView accountText;
    private TextView storageText;
    private Button signButton;
    /**
     * The block holding both checkboxes and the storage line, shown or hidden as a whole by
     * update().
     */
    private View downloadSettings;

    /** The app's internal files folder: the downloader empties the external ones at each start. */
    public static StorageInfo getDefaultStorage() {
        return statStorage(App.appContext.getFilesDir().getAbsolutePath());
    }

    /** The storage that downloads go to (PREF_SDCARD_STORAGE_PATH, by default getDefaultStorage()). */
    public static StorageInfo getStorageInfo() {
        // The default path is computed and statted before the lookup, on every call, whether or
        // not the preference is set.
        return statStorage(App.preferences.getString("PREF_SDCARD_STORAGE_PATH", getDefaultStorage().path));
    }

    private static StorageInfo statStorage(String path) {
        StorageInfo info = new StorageInfo();
        info.path = path;
        try {
            // StatFs throws for a path it cannot read. The catch logs that path and returns the
            // info with free and total still 0.
            StatFs stat = new StatFs(path);
            info.free = stat.getAvailableBytes();
            info.total = stat.getTotalBytes();
        } catch (Exception e) {
            Logger.error("== statStorage ==> " + path);
        }
        return info;
    }

    /** Bytes as gigabytes with one decimal, e.g. 1610612736 gives "1,5". */
    public static String formatGigabytes(long bytes) {
        // Locale.FRANCE makes the separator a comma and %.1f rounds to one place: 0 bytes gives
        // "0,0" and 536870912 gives "0,5".
        return String.format(Locale.FRANCE, "%.1f", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    /** Brings the account tab, if shown, up to date (after a configuration or sign-in change). */
    public static void refresh() {
        // The accountText check covers an instance whose views are not built yet, because update()
        // writes to them without checks.
        if (instance != null && instance.accountText != null) {
            instance.update();
        }
    }

    /**
     * Signs the user out through the SDK (which then restarts the app), after asking when
     * confirm is set.
     */
    public static void logout(Activity activity, boolean confirm) {
        // Without confirmation the sign-out starts at once and no dialog is built.
        if (!confirm) {
            PassSdkHelper.doDisconnection();
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialogLight);
            builder.setTitle(CPlayFont.applyLightFont(App.resources.getString(R.string.disconnect)));
            // The message is the signed-in email, so the user sees which account is leaving.
            builder.setMessage(CPlayFont.applyDefaultFont(PassManager.getEmail(activity)));
            builder.setCancelable(true);
            builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Only this button signs out. Cancel, back or a tap outside (the dialog is cancelable)
            // just close it.
            builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.disconnect)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PassSdkHelper.doDisconnection();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the sign-out goes ahead without asking.
            PassSdkHelper.doDisconnection();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the views exist; refresh() tests accountText to cover that gap.
        instance = this;
        // 16 dp converted to pixels for this screen. It is used around the whole content, and
        // above and below the download block.
        int padding = DeviceUtils.dpToPx(App.appContext, 16);

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        accountText = new TextView(getActivity());
        accountText.setTypeface(CPlayFont.fontLight);
        content.addView(accountText);

        signButton = new Button(getActivity());
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided from the sign-in state at the moment of the tap, not from the button's
                // label, which is only as recent as the last update().
                if (PassManager.isAuthenticated(App.appContext)) {
                    logout(getActivity(), true);
                } else {
                    PassSdkHelper.displayConnection();
                }
            }
        });
        content.addView(signButton);

        LinearLayout downloads = new LinearLayout(getActivity());
        downloads.setOrientation(LinearLayout.VERTICAL);
        downloads.setPadding(0, padding, 0, padding);

        CheckBox notifications = new CheckBox(getActivity());
        notifications.setText(CPlayFont.applyDefaultFont("Notifications des téléchargements"));
        // Both checkboxes start checked when their preference has never been written.
        notifications.setChecked(App.preferences.getBoolean("PREF_NOTIF_D2G", true));
        notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // apply() writes the preference in the background, while the notification
                // service's flag is set in the same step, so both agree.
                App.preferencesEditor.putBoolean("PREF_NOTIF_D2G", checked).apply();
                DownloadToGoNotificationService.setNotificationsEnabled(checked);
            }
        });
        downloads.addView(notifications);

        CheckBox wifiOnly = new CheckBox(getActivity());
        wifiOnly.setText(CPlayFont.applyDefaultFont("Télécharger en Wi-Fi uniquement"));
        wifiOnly.setChecked(App.preferences.getBoolean("PREF_D2G_WIFI_ONLY", true));
        wifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                App.preferencesEditor.putBoolean("PREF_D2G_WIFI_ONLY", checked).apply();
                // Same mapping as at start: Wi-Fi only is network type 0, any network 1.
                App.cacheDatabase.dataPolicy = checked ? 0 : 1;
            }
        });
        downloads.addView(wifiOnly);

        storageText = new TextView(getActivity());
        downloads.addView(storageText);
        // Kept as a field so update() can hide the whole block. This field and storageText must be
        // assigned before the update() call below, which writes to both.
        downloadSettings = downloads;
        content.addView(downloads);

        Button help = new Button(getActivity());
        help.setText(CPlayFont.applyDefaultFont(App.resources.getString(R.string.help)));
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no activity can handle the link, startActivity throws and the catch
                    // leaves the tap without effect.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppStartup.urlHelp)));
                } catch (Exception e) {
                }
            }
        });
        content.addView(help);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content);
        // Filled here as well as in onResume, so the first draw already shows the current state.
        update();
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the tab, picking up a sign-in, subscription or storage change
        // made elsewhere. The screen view is counted each time.
        update();
        Analytics.trackScreen("Mon Compte", null, null, null);
    }

    @Override
    public void onDestroyView() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    private void update() {
        boolean signedIn = PassManager.isAuthenticated(App.appContext);
        if (signedIn) {
            // A signed-in user sees the email on one line and the subscription state below it.
            accountText.setText(PassManager.getEmail(App.appContext) + "\n"
                    + (PassSdkHelper.isSubscribed() ? "Abonné" : "Non abonné"));
            signButton.setText(CPlayFont.applyDefaultFont(App.resources.getString(R.string.disconnect)));
        } else {
            accountText.setText("Non connecté");
            signButton.setText(CPlayFont.applyDefaultFont("Se connecter"));
        }

        // The remote flag is read again on each update, so a change shows the next time the tab
        // resumes or refresh() runs.
        downloadSettings.setVisibility(RemoteConfiguration.isDownloadEnabled() ? View.VISIBLE : View.GONE);
        StorageInfo storage = getStorageInfo();
        // Used space is total minus free. With 8 GiB total and 3 GiB free, the line reads "3,0 Go
        // disponibles (5,0/8,0 Go utilisés)".
        storageText.setText(formatGigabytes(storage.free) + " Go disponibles (" + formatGigabytes(storage.total - storage.free)
                + "/" + formatGigabytes(storage.total) + " Go utilisés)");
    }
}
