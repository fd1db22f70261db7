/*
 * Declares connection operations that take a SmartLockApiClient, each except sendPayload returning
 * a PendingResult. It also declares callback interfaces that report names, connect and disconnect
 * events, per-endpoint statuses, and found or lost payloads. A default modes list is built once
 * when the interface is initialised.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AppMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ConnectionsApi {

    /**
     * Interface fields are implicitly public static final, so this list is created once and
     * shared. It holds 1 then 2 and cannot be modified.
     */
    static final List<Integer> DEFAULT_MODES = createDefaultModes();

    interface ConnectionResult extends CredentialResult {
    }

    interface NameCallback {
        void onNameReceived(String remoteEndpointId, String remoteDeviceName);
    }

    interface EndpointCallback {
        void onConnected(String remoteEndpointId, String remoteEndpointName);

        void onDisconnected(String remoteEndpointId);
    }

    interface StatusCallback {
        void onResult(String remoteEndpointId, Status status);
    }

    interface MessageListener {
        void onFound(String remoteEndpointId, byte[] payload, boolean isReliable);

        void onLost(String remoteEndpointId);
    }

    PendingResult<ConnectionResult> requestConnection(SmartLockApiClient client,
                                                   AppMetadata metadata, NameCallback callback);

    PendingResult<Status> disconnect(SmartLockApiClient client, String remoteEndpointId);

    PendingResult<Status> startDiscovery(SmartLockApiClient client, String name,
                                                StatusCallback callback, MessageListener listener);

    PendingResult<Status> startAdvertising(SmartLockApiClient client,
                                                  String localEndpointName, EndpointCallback callback);

    PendingResult<Status> subscribe(SmartLockApiClient client, String name, MessageListener callback);

    /**
     * Unlike the other operations, sendPayload returns nothing, so callers get no result object to
     * wait on.
     */
    void sendPayload(SmartLockApiClient client, String remoteEndpointId, byte[] payload);

    static List<Integer> createDefaultModes() {
        Integer one = 1;
        Integer two = 2;
        List<Integer> modes = new ArrayList<>(2);
        modes.add(one);
        modes.add(two);
        // Wrapping in unmodifiableList makes add or remove on DEFAULT_MODES throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(modes);
    }
}
