/*
 * Dialog button handler that calls updateArborescence(true) on the splash screen instance and then
 * dismisses the dialog. The dismiss still runs if that call throws.
 */
package unnamed;

import android.content.DialogInterface;

import com.sysavex.canalplay.SplashScreenActivity;

public final class SplashEnableListener implements DialogInterface.OnClickListener {
    final DownloadManagerFragment fragment;

    public SplashEnableListener(DownloadManagerFragment downloadManagerFragment) {
        fragment = downloadManagerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            SplashScreenActivity.getInstance().updateArborescence(true);
        } catch (Exception ignored) {
        }
        dialog.dismiss();
    }
}
