/*
 * Pending request that asks the media channel to move one step forward in the queue, an offset of
 * 1, while holding the controller's lock during the send.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.io.IOException;

import org.json.JSONObject;

public final class QueueNextRequest extends RemoteMediaController.PendingRequest {
    final RemoteMediaController player;
    final JSONObject data;

    @Override
    protected final void onRequest() {
        synchronized (player.lock) {
            try {
                player.mediaClient.jumpInQueue(callback, 1, data);
            } catch (IOException e) {
                // An IOException while sending completes the request at once with status 2100, so
                // it does not stay without a result.
                this.setResult(this.createResult(new Status(2100)));
            }

        }
    }

    @Override
    protected final void doExecute(ServiceApi.Connection connection) throws RemoteException {
        onRequest();
    }

    /**
     * data is fixed to null, so no custom data goes with the jump.
     */
    public QueueNextRequest(RemoteMediaController controller, SmartLockApiClient apiClient) {
        super(apiClient);
        this.player = controller;
        this.data = null;
    }
}
