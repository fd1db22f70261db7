/*
 * Pending request that asks the media channel to seek to a given position while holding the
 * controller's lock during the send.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import java.io.IOException;

import org.json.JSONObject;

public final class SeekRequest extends RemoteMediaController.PendingRequest {
    final RemoteMediaController player;
    final long position;
    final int resumeState;
    final JSONObject customData;

    @Override
    protected final void onRequest() {
        synchronized (player.lock) {
            try {
                player.mediaClient.seek(callback, position, resumeState, customData);
            } catch (IOException e) {
                // If sending throws IOException, the request completes with status 2100.
                this.setResult(this.createResult(new Status(2100)));
            }

        }
    }

    @Override
    protected final void doExecute(ServiceApi.Connection connection) throws RemoteException {
        onRequest();
    }

    /**
     * Only the position comes from the caller. resumeState is fixed at 0 and customData at null,
     * and both are passed to the channel's seek as they are.
     */
    public SeekRequest(RemoteMediaController controller, SmartLockApiClient apiClient, long position) {
        super(apiClient);
        player = controller;
        this.position = position;
        resumeState = 0;
        customData = null;
    }
}
