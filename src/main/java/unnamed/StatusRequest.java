/*
 * Pending request that asks the media channel for a fresh status while holding the controller's
 * lock.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class StatusRequest extends RemoteMediaController.PendingRequest {
    final RemoteMediaController player;

    @Override
    protected final void onRequest() {
        synchronized (player.lock) {
            try {
                player.mediaClient.requestStatus(callback);
            } catch (IOException e) {
                // An IOException during the send completes the request with status 2100, so it
                // does not stay without a result.
                this.setResult(this.createResult(new Status(2100)));
            }

        }
    }

    @Override
    protected final void doExecute(ServiceApi.Connection connection) throws RemoteException {
        onRequest();
    }

    public StatusRequest(RemoteMediaController controller, SmartLockApiClient apiClient) {
        super(apiClient);
        player = controller;
    }
}
