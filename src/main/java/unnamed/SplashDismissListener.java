/*
 * Dialog button handler that asks the splash screen instance to showMyAccount, then dismisses the
 * dialog. The dismiss still runs if that call throws.
 */
package unnamed;

import android.content.DialogInterface;

import com.sysavex.canalplay.SplashScreenActivity;

public final class SplashDismissListener implements DialogInterface.OnClickListener {
    final DownloadManagerFragment fragment;

    public SplashDismissListener(DownloadManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            SplashScreenActivity.getInstance().showMyAccount();
        } catch (Exception ignored) {
        }
        dialog.dismiss();
    }
}
