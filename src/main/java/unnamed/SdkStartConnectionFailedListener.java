/*
 * When the Smart Lock client from SdkStartTask fails to connect, this disconnects whatever client
 * PassSdkHelper.googleApiClient holds at that moment; the stored task is not read.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

final class SdkStartConnectionFailedListener implements SmartLockApiClient.ConnectionFailedListener {
    final SdkStartTask task;

    SdkStartConnectionFailedListener(SdkStartTask task) {
        this.task = task;
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        SmartLockApiClient smartLockApiClient = PassSdkHelper.googleApiClient;
        smartLockApiClient.disconnect();
    }
}
