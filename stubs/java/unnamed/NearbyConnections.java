// Stand-in for the services library's nearby connections API (renamed; not served here): advertise, discover, connect and send messages.
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AppMetadata;

/**
 * Declares the advertise, discover, connect and message calls that NearbyApis serves within one
 * process, together with the listeners those calls report to.
 */
public interface NearbyConnections {
    interface EndpointDiscoveryListener {
        void onEndpointFound(String endpointId, String endpointName);

        void onEndpointLost(String endpointId);
    }

    interface ConnectionRequestListener {
        void onConnectionRequest(String endpointId, String endpointName);
    }

    interface ConnectionResponseCallback {
        void onConnectionResponse(String endpointId, Status status);
    }

    interface MessageListener {
        void onMessageReceived(String endpointId, byte[] payload, boolean isReliable);

        void onDisconnected(String endpointId);
    }

    interface StartAdvertisingResult extends CredentialResult {
    }

    PendingResult<StartAdvertisingResult> startAdvertising(SmartLockApiClient client, AppMetadata appMetadata,
                                                           ConnectionRequestListener listener);

    PendingResult<Status> startDiscovery(SmartLockApiClient client, String serviceId, EndpointDiscoveryListener listener);

    PendingResult<Status> sendConnectionRequest(SmartLockApiClient client, String remoteEndpointId,
                                                ConnectionResponseCallback callback, MessageListener listener);

    PendingResult<Status> acceptConnectionRequest(SmartLockApiClient client, String remoteEndpointId, MessageListener listener);

    PendingResult<Status> rejectConnectionRequest(SmartLockApiClient client, String remoteEndpointId);

    void sendReliableMessage(SmartLockApiClient client, String remoteEndpointId, byte[] payload);
}
