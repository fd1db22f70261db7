// Stand-in for the services library's nearby entry points (renamed; not served here): every connected client of this process is an endpoint the others can find and talk to.
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AppMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connects endpoints only inside this process, unlike the library, which finds and links nearby
 * devices. Each connected client becomes an endpoint named after the device model, with ids from a
 * counter, such as endpoint-1 and endpoint-2. The app metadata is ignored. Every listener call is
 * posted to the main looper. Results come back already complete, with a status of 0 or 13.
 */
public final class NearbyApis {
    private NearbyApis() {
    }

    private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The endpoints of this process, by id. */
    private static final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private static int nextId;

    public static final Api connectionsApi = new Api(CLIENT_KEY, new Api.ClientFactory() {
        @Override
        public Api.AnyClient connect(Context context, Object options, SmartLockApiClient owner) {
            synchronized (endpoints) {
                Endpoint endpoint = new Endpoint("endpoint-" + (++nextId), Build.MODEL);
                endpoints.put(endpoint.id, endpoint);
                return endpoint;
            }
        }
    });

    public static final NearbyConnections connections = new NearbyConnections() {
        @Override
        public PendingResult<StartAdvertisingResult> startAdvertising(SmartLockApiClient client, AppMetadata appMetadata,
                                                                      ConnectionRequestListener listener) {
            final Endpoint me = endpoint(client);
            List<Endpoint> discoverers = new ArrayList<>();
            synchronized (endpoints) {
                me.advertiser = listener;
                for (Endpoint other : endpoints.values()) {
                    if (other != me && other.discoverer != null) {
                        discoverers.add(other);
                    }
                }
            }
            for (final Endpoint other : discoverers) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        other.discoverer.onEndpointFound(me.id, me.name);
                    }
                });
            }
            final Status status = new Status(0);
            return PendingResult.<StartAdvertisingResult>of(new StartAdvertisingResult() {
                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<Status> startDiscovery(SmartLockApiClient client, String serviceId,
                                                    final EndpointDiscoveryListener listener) {
            // The service id is ignored, so every advertising endpoint of the process is reported.
            // The library reports only endpoints advertising the same service.
            Endpoint me = endpoint(client);
            List<Endpoint> advertisers = new ArrayList<>();
            synchronized (endpoints) {
                me.discoverer = listener;
                for (Endpoint other : endpoints.values()) {
                    if (other != me && other.advertiser != null) {
                        advertisers.add(other);
                    }
                }
            }
            for (final Endpoint other : advertisers) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEndpointFound(other.id, other.name);
                    }
                });
            }
            return PendingResult.of(new Status(0));
        }

        @Override
        public PendingResult<Status> sendConnectionRequest(SmartLockApiClient client, final String remoteEndpointId,
                                                           final ConnectionResponseCallback callback, MessageListener listener) {
            final Endpoint me = endpoint(client);
            final Endpoint remote;
            synchronized (endpoints) {
                remote = endpoints.get(remoteEndpointId);
                if (remote != null && remote.advertiser != null) {
                    remote.requests.put(me.id, new Request(me, callback, listener));
                }
            }
            // An unknown id, or an endpoint that is not advertising, fails with status 13. Both
            // the returned result and the posted callback carry it.
            if (remote == null || remote.advertiser == null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConnectionResponse(remoteEndpointId, new Status(13));
                    }
                });
                return PendingResult.of(new Status(13));
            }
            post(new Runnable() {
                @Override
                public void run() {
                    remote.advertiser.onConnectionRequest(me.id, me.name);
                }
            });
            return PendingResult.of(new Status(0));
        }

        @Override
        public PendingResult<Status> acceptConnectionRequest(SmartLockApiClient client, String remoteEndpointId,
                                                             MessageListener listener) {
            final Endpoint me = endpoint(client);
            final Request request;
            synchronized (endpoints) {
                request = me.requests.remove(remoteEndpointId);
                // The link is made only if the requester is still connected. The answer is posted
                // to it even when it has left.
                if (request != null && endpoints.containsKey(remoteEndpointId)) {
                    me.links.put(remoteEndpointId, listener);
                    request.from.links.put(me.id, request.listener);
                }
            }
            if (request == null) {
                return PendingResult.of(new Status(13));
            }
            post(new Runnable() {
                @Override
                public void run() {
                    request.callback.onConnectionResponse(me.id, new Status(0));
                }
            });
            return PendingResult.of(new Status(0));
        }

        @Override
        public PendingResult<Status> rejectConnectionRequest(SmartLockApiClient client, String remoteEndpointId) {
            final Endpoint me = endpoint(client);
            final Request request;
            synchronized (endpoints) {
                request = me.requests.remove(remoteEndpointId);
            }
            if (request == null) {
                return PendingResult.of(new Status(13));
            }
            post(new Runnable() {
                @Override
                public void run() {
                    request.callback.onConnectionResponse(me.id, new Status(13));
                }
            });
            return PendingResult.of(new Status(0));
        }

        @Override
        public void sendReliableMessage(SmartLockApiClient client, String remoteEndpointId, byte[] payload) {
            final Endpoint me = endpoint(client);
            final MessageListener receiver;
            synchronized (endpoints) {
                Endpoint remote = endpoints.get(remoteEndpointId);
                receiver = remote == null ? null : remote.links.get(me.id);
            }
            if (receiver == null) {
                // Not connected to that endpoint: the message is dropped.
                return;
            }
            // The receiver gets its own copy, so later changes to the sender's array do not reach
            // it.
            final byte[] copy = payload.clone();
            post(new Runnable() {
                @Override
                public void run() {
                    receiver.onMessageReceived(me.id, copy, true);
                }
            });
        }
    };

    private static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static Endpoint endpoint(SmartLockApiClient client) {
        Api.AnyClient anyClient = client == null ? null : client.clientFor(CLIENT_KEY);
        if (!(anyClient instanceof Endpoint)) {
            throw new IllegalStateException("The nearby client is not connected");
        }
        return (Endpoint) anyClient;
    }

    /** A connection request waiting for the advertiser's answer. */
    private static final class Request {
        final Endpoint from;
        final NearbyConnections.ConnectionResponseCallback callback;
        final NearbyConnections.MessageListener listener;

        Request(Endpoint from, NearbyConnections.ConnectionResponseCallback callback, NearbyConnections.MessageListener listener) {
            this.from = from;
            this.callback = callback;
            this.listener = listener;
        }
    }

    /** One connected client. */
    private static final class Endpoint implements Api.AnyClient {
        final String id;
        final String name;
        NearbyConnections.ConnectionRequestListener advertiser;
        NearbyConnections.EndpointDiscoveryListener discoverer;
        final Map<String, Request> requests = new HashMap<>();
        /** For each connected endpoint, the listener that gets its messages to this one. */
        final Map<String, NearbyConnections.MessageListener> links = new HashMap<>();

        Endpoint(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Leaves the process: connected endpoints are told, and discoverers lose it. */
        @Override
        public void disconnect() {
            List<Runnable> notices = new ArrayList<>();
            synchronized (endpoints) {
                endpoints.remove(id);
                for (final Endpoint other : endpoints.values()) {
                    final NearbyConnections.MessageListener link = other.links.remove(id);
                    other.requests.remove(id);
                    if (link != null) {
                        notices.add(new Runnable() {
                            @Override
                            public void run() {
                                link.onDisconnected(id);
                            }
                        });
                    }
                    // Discoverers hear of the loss only if this endpoint was advertising when it
                    // left.
                    if (advertiser != null && other.discoverer != null) {
                        final NearbyConnections.EndpointDiscoveryListener discoverer = other.discoverer;
                        notices.add(new Runnable() {
                            @Override
                            public void run() {
                                discoverer.onEndpointLost(id);
                            }
                        });
                    }
                }
                links.clear();
                requests.clear();
                advertiser = null;
                discoverer = null;
            }
            for (Runnable notice : notices) {
                post(notice);
            }
        }
    }
}
