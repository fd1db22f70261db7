// Stand-in for the services library's API client (renamed; not served here): connects its services in process and runs calls on them.
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmartLockApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public interface ConnectionFailedListener extends OnConnectionFailedListener {
    }

    public static class ApiClientBuilder {
        private final Context context;
        private final Map<Api, Object> apis = new LinkedHashMap<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private boolean autoConnect;

        public ApiClientBuilder(Context context) {
            this.context = context;
        }

        public ApiClientBuilder addApi(Api api) {
            apis.put(api, null);
            return this;
        }

        public ApiClientBuilder addApi(Api api, Object options) {
            apis.put(api, options);
            return this;
        }

        public ApiClientBuilder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public ApiClientBuilder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** The client connects as soon as it is built, and reports failures to the given listener. */
        public ApiClientBuilder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // This stub connects once at build and ignores the activity, while a client
            // auto-managed by the services library connects as the activity starts, disconnects as
            // it stops, and resolves resolvable connection failures with the activity before
            // telling the listener.
            autoConnect = true;
            if (listener != null) {
                failedListeners.add(listener);
            }
            return this;
        }

        /**
         * Nothing checks that an API was added: the library's build throws when none was, while
         * here a client without APIs connects with no services.
         */
        public SmartLockApiClient build() {
            SmartLockApiClient client = new SmartLockApiClient(this);
            if (autoConnect) {
                client.connect();
            }
            return client;
        }
    }

    public static class Builder extends ApiClientBuilder {
        public Builder(Context context) {
            super(context);
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Map<Api, Object> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Map<Api.ClientKey, Api.AnyClient> clients = new HashMap<>();
    private final List<BaseImplementation.ApiMethodImpl<?>> queued = new ArrayList<>();
    private boolean connecting;
    private boolean connected;

    SmartLockApiClient(ApiClientBuilder builder) {
        this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.apis = new LinkedHashMap<>(builder.apis);
        this.connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<>(builder.failedListeners);
    }

    /** Connects every added service on the main looper, then reports onConnected or onConnectionFailed. */
    public void connect() {
        synchronized (this) {
            if (connected || connecting) {
                return;
            }
            connecting = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        synchronized (this) {
            if (!connecting) {
                return;
            }
        }
        Map<Api.ClientKey, Api.AnyClient> made = new HashMap<>();
        for (Map.Entry<Api, Object> entry : apis.entrySet()) {
            Api.AnyClient anyClient;
            try {
                anyClient = entry.getKey().factory.connect(context, entry.getValue(), this);
            } catch (RuntimeException e) {
                anyClient = null;
            }
            if (anyClient == null) {
                for (Api.AnyClient c : made.values()) {
                    c.disconnect();
                }
                synchronized (this) {
                    connecting = false;
                }
                ConnectionResult result = new ConnectionResult(8);
                for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                    listener.onConnectionFailed(result);
                }
                return;
            }
            made.put(entry.getKey().key, anyClient);
        }
        List<BaseImplementation.ApiMethodImpl<?>> pending;
        synchronized (this) {
            clients.putAll(made);
            connecting = false;
            connected = true;
            pending = new ArrayList<>(queued);
            queued.clear();
        }
        for (BaseImplementation.ApiMethodImpl<?> method : pending) {
            method.run(clientFor(method.clientKey));
        }
        for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        List<Api.AnyClient> old;
        synchronized (this) {
            connecting = false;
            connected = false;
            old = new ArrayList<>(clients.values());
            clients.clear();
            queued.clear();
        }
        for (Api.AnyClient c : old) {
            c.disconnect();
        }
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    synchronized Api.AnyClient clientFor(Api.ClientKey key) {
        return clients.get(key);
    }

    /** Runs the call now; throws IllegalStateException when the client is not connected. */
    public <A extends BaseImplementation.ApiMethodImpl> A execute(A method) {
        if (!isConnected()) {
            throw new IllegalStateException("The API client is not connected yet.");
        }
        // Here, and in enqueue once connected, the call runs on the calling thread before
        // returning, whereas the library sends it to its service, returns at once and gives the
        // result later.
        method.run(clientFor(method.clientKey));
        return method;
    }

    /** Runs the call now if connected, otherwise once the connection is made. */
    public <A extends BaseImplementation.ApiMethodImpl> A enqueue(A method) {
        synchronized (this) {
            if (!connected) {
                queued.add(method);
                return method;
            }
        }
        method.run(clientFor(method.clientKey));
        return method;
    }
}
