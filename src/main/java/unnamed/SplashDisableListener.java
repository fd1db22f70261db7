/*
 * Dialog button handler that calls updateArborescence(false) on the splash screen instance and
 * then dismisses the dialog. The dismiss still runs if that call throws.
 */
package unnamed;

import android.content.DialogInterface;

import com.sysavex.canalplay.SplashScreenActivity;

public final class SplashDisableListener implements DialogInterface.OnClickListener {

    final DownloadManagerFragment fragment;

    public SplashDisableListener(DownloadManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            SplashScreenActivity.getInstance().updateArborescence(false);
        } catch (Exception ignored) {
        }
        dialog.dismiss();
    }
}
