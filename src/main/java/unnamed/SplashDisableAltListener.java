/*
 * Dialog button handler that calls updateArborescence(false) on the splash screen instance, then
 * dismisses the dialog. The dismiss still runs if that call throws.
 */
package unnamed;

import android.content.DialogInterface;

import com.sysavex.canalplay.SplashScreenActivity;

public final class SplashDisableAltListener implements DialogInterface.OnClickListener {
    final DownloadManagerFragment fragment;

    public SplashDisableAltListener(DownloadManagerFragment downloadManagerFragment) {
        fragment = downloadManagerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            SplashScreenActivity.getInstance().updateArborescence(false);
        } catch (Exception ignored) {}
        dialog.dismiss();
    }
}
