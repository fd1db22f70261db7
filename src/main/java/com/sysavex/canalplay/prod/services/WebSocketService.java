/*
 * Pairs two devices over Nearby Connections so that one holding a pass id can hand it to one that
 * has none. A device of type 4 advertises and accepts connection requests, and its incoming
 * messages go through mobileMessageCallback. Any other device discovers, requests a connection,
 * sends MESS_ASK_FOR_RIGHTS, and handles replies in tvMessageCallback. Such a reply triggers a
 * notification, and its action restarts this service to send MESS_CREDENTIES/ followed by the pass
 * id. The static fields apiClient, remoteEndpointId, remoteDeviceName, discovering and
 * notificationManager are shared by both roles and by the static callbacks.
 */
package com.sysavex.canalplay.prod.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.receivers.NetworkChangeReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AppIdentifier;
import com.google.android.gms.nearby.connection.AppMetadata;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppStartup;
import unnamed.CredentialResult;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.NearbyApis;
import unnamed.NearbyConnections;
import unnamed.PassSdkHelper;
import unnamed.ResultCallback;
import unnamed.SmartLockApiClient;
import unnamed.ToastHelper;

/**
 * Started-only service: onBind returns null, so all work comes from onCreate, onStartCommand and
 * the Nearby callbacks.
 */
public class WebSocketService extends Service {

    /**
     * Id and name of the single paired peer, overwritten by each successful connection in either
     * role; both sending paths need remoteEndpointId to be non-empty.
     */
    static String remoteEndpointId, remoteDeviceName;
    /**
     * Static so the static callbacks and sendToTV2 can reach it; it stays null unless onCreate
     * passes the eligibility check, so every use checks for null first.
     */
    static SmartLockApiClient apiClient;
    private static NotificationManagerCompat notificationManager;
    /**
     * Set for 10 seconds by startDiscovery so that sendToTV2 does not start discovery again while
     * a window is open.
     */
    private static boolean discovering = false;
    private static final Handler handler = new Handler();

    /**
     * Discoverer side: every endpoint found gets a connection request whose incoming messages are
     * routed to tvMessageCallback.
     */
    private static final NearbyConnections.EndpointDiscoveryListener discoveryCallback = new NearbyConnections.EndpointDiscoveryListener() {
        @Override
        public void onEndpointFound(@NonNull final String endpointId, @NonNull final String endpointName) {
            Logger.debug("onEndpointFound> " + endpointId + " - " + endpointName);
            NearbyApis.connections.sendConnectionRequest(apiClient, endpointId, new NearbyConnections.ConnectionResponseCallback() {
                @Override
                public void onConnectionResponse(@NonNull String endpointId, @NonNull Status status) {
                    // When status.c() is true, the peer is recorded (name from the discovery
                    // event, id from the response) and asked for rights at once; otherwise the
                    // whole client reconnects.
                    if (status.c()) {
                        remoteDeviceName = endpointName;
                        remoteEndpointId = endpointId;
                        sendToTV2("MESS_ASK_FOR_RIGHTS");
                    } else {
                        if (apiClient != null) {
                            apiClient.reconnect();
                        }
                    }
                }
            }, tvMessageCallback);
        }

        @Override
        public void onEndpointLost(@NonNull String endpointId) {
            // Only shows a toast; the stored remote endpoint is left as it is.
            Toast.makeText(App.appContext, "La connexion à " + endpointId + " s'est interrompue", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Set only on type-4 devices in onConnected and never reset here; onConnectionRequest rejects
     * every request while it is false.
     */
    private boolean connected = false;
    private final SmartLockApiClient.ConnectionCallbacks connectionCallbacks = new SmartLockApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            // Type 4 devices advertise themselves, the others discover them
            if (DeviceUtils.deviceType == 4) {
                // Set before advertising starts so that a request arriving straight after is
                // accepted rather than rejected.
                connected = true;
                List<AppIdentifier> appIdentifierList = new ArrayList<>();
                // The advertised metadata names only this app's package.
                appIdentifierList.add(new AppIdentifier(getPackageName()));
                AppMetadata appMetadata = new AppMetadata(appIdentifierList);
                // The result is only logged; a failed start is not retried here.
                NearbyApis.connections.startAdvertising(apiClient, appMetadata, connectionLifecycleCallback).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(@NonNull CredentialResult _result) {
                        // The generic callback delivers a CredentialResult, which is cast to the
                        // advertising result type.
                        NearbyConnections.StartAdvertisingResult result = (NearbyConnections.StartAdvertisingResult) _result;
                        if (result != null) {
                            if (result.getStatus().c()) {
                                Logger.debug("Device is advertising");
                            } else {
                                Logger.debug("Advertising failed - see statusCode for more details> " + result.getStatus().i);
                            }
                        }
                    }
                });
            } else {
                startDiscovery();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Logger.debug("onConnectionSuspended> " + cause);
            // Suspension, failure and disconnection all call reconnect, so the client keeps
            // retrying rather than giving up.
            if (apiClient != null) {
                apiClient.reconnect();
            }
        }
    };
    private final SmartLockApiClient.ConnectionFailedListener connectionFailedListener = new SmartLockApiClient.ConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            if (connectionResult != null) {
                Logger.debug("onConnectionFailed> " + connectionResult.c);
                if (apiClient != null) {
                    apiClient.reconnect();
                }
            }
        }
    };
    /**
     * Advertiser side: accepted connections deliver their messages to mobileMessageCallback.
     */
    private final NearbyConnections.ConnectionRequestListener connectionLifecycleCallback = new NearbyConnections.ConnectionRequestListener() {
        @Override
        public void onConnectionRequest(@NonNull final String endpointId, @NonNull final String endpointName) {
            if (connected) {
                NearbyApis.connections.acceptConnectionRequest(apiClient, endpointId, mobileMessageCallback).setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(@NonNull CredentialResult _result) {
                        Status result = (Status) _result;
                        if (result != null && result.c()) {
                            // The peer is recorded only once the accept call reports result.c() as
                            // true.
                            remoteEndpointId = endpointId;
                            remoteDeviceName = endpointName;
                        }
                    }
                });
            } else {
                NearbyApis.connections.rejectConnectionRequest(apiClient, endpointId);
            }
        }
    };
    /**
     * Handler on the advertiser; unlike tvMessageCallback it does not compare endpointId with
     * remoteEndpointId.
     */
    private final NearbyConnections.MessageListener mobileMessageCallback = new NearbyConnections.MessageListener() {
        @Override
        public void onMessageReceived(@NonNull String endpointId, byte[] payload, boolean isReliable) {
            // Decoded with the platform default charset, matching getBytes() on the sending side.
            String msg = new String(payload);
            Logger.debug("FROM MOBILE onMessageReceived ==> S: " + endpointId + " bytes: " + loggable(msg) + " b: " + isReliable);
            // Matching uses contains, and the ask is tested first, so a message containing both
            // markers is treated as an ask.
            if (msg.contains("MESS_ASK_FOR_RIGHTS")) {
                String passId = null;
                try {
                    // Any exception is treated the same as having no pass id.
                    passId = PassManager.getPassId(App.appContext);
                } catch (Exception ignored) {
                }
                // Replies only when this device has no pass id, so a device that is already signed
                // in stays silent. The reply goes to the stored remoteEndpointId, not to the
                // sender's endpointId.
                if (TextUtils.isEmpty(passId)) {
                    if (!TextUtils.isEmpty(remoteEndpointId) && apiClient != null && apiClient.isConnected()) {
                        NearbyApis.connections.sendReliableMessage(apiClient, remoteEndpointId, "MESS_GIVE_RIGHTS".getBytes());
                    } else {
                        Logger.debug("Cant sendToMobile(" + "MESS_GIVE_RIGHTS" + ")");
                    }
                }
            } else if (msg.contains("MESS_CREDENTIES")) {
                // Removes the prefix, so "MESS_CREDENTIES/abc" gives "abc"; replace removes every
                // occurrence, not just the leading one.
                String passConnexion = msg.replace("MESS_CREDENTIES/", "");
                PassManager.apiCreateToken(App.appContext, passConnexion, new PassCallbackInterface.PassCallBackCreateToken() {
                    @Override
                    public void callback(AuthResponse authResponse) {
                        if (authResponse != null && authResponse.isSuccess()) {
                            try {
                                // Any exception from getInstance or finish is swallowed, so the
                                // fresh launch below still happens.
                                LeanbackScreenActivity.getInstance().finish();
                            } catch (Exception ignored) {
                            }
                            Intent intent = new Intent(App.appContext, LeanbackScreenActivity.class);
                            // NEW_TASK is required when starting an activity from a service
                            // context; CLEAR_TOP clears activities above an existing instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            ToastHelper.showToast(App.appContext, "L'authentification depuis " + remoteDeviceName + " à échouée", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }

        @Override
        public void onDisconnected(@NonNull String endpointId) {
            // A dropped connection reconnects the whole client instead of just that endpoint.
            Logger.error("FROM MOBILE onMessageReceived ==> S: " + endpointId);
            if (apiClient != null) {
                apiClient.reconnect();
            }
        }
    };

    /**
     * Static because it is passed from the static discoveryCallback; it handles replies on the
     * discovering device.
     */
    private static final NearbyConnections.MessageListener tvMessageCallback = new NearbyConnections.MessageListener() {
        @Override
        public void onMessageReceived(@NonNull String endpointId, byte[] payload, boolean isReliable) {
            // Messages from any endpoint other than the recorded peer are ignored; a null
            // remoteEndpointId makes the comparison false.
            if (endpointId.equalsIgnoreCase(remoteEndpointId)) {
                String msg = new String(payload);
                Logger.debug("FROM TV onMessageReceived ==> S: " + endpointId + " bytes: " + msg + " b: " + isReliable);
                if (msg.contains("MESS_GIVE_RIGHTS")) {
                    String passId = null;
                    try {
                        passId = PassManager.getPassId(App.appContext);
                    } catch (Exception ignored) {
                    }
                    // The offer to share is shown only when this device holds a pass id to give.
                    if (!TextUtils.isEmpty(passId)) {
                        // Created lazily and shared with onStartCommand, which cancels the
                        // notification by the same id.
                        if (notificationManager == null) {
                            notificationManager = NotificationManagerCompat.from(App.appContext);
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.appContext);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                        }
                        builder.setColor(App.resources.getColor(R.color.cAccent));
                        builder.setPriority(Notification.PRIORITY_HIGH);
                        builder.setContentTitle(remoteDeviceName + " détecté");
                        builder.setContentText("Synchroniser votre compte CANALPLAY sur " + remoteDeviceName + " ?");
                        builder.setSmallIcon(R.mipmap.ic_status);
                        // An empty pattern is passed to setVibrate.
                        builder.setVibrate(new long[0]);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
                        style.setBigContentTitle(remoteDeviceName);
                        style.bigText("Synchroniser votre compte CANALPLAY " + PassManager.getEmail(App.appContext) + " sur " + remoteDeviceName + " ?");

                        // The action restarts this service with "passIdLogin"; request code 0 with
                        // FLAG_UPDATE_CURRENT means a single pending intent is reused.
                        Intent intent = new Intent(App.appContext, WebSocketService.class);
                        intent.setAction("passIdLogin");
                        PendingIntent pLogin = PendingIntent.getService(App.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.addAction(new NotificationCompat.Action.Builder(0, "Synchroniser", pLogin).build());

                        builder.setStyle(style);
                        Notification notification = builder.build();
                        // A fixed id, so a newer offer replaces an older one and onStartCommand
                        // can cancel it.
                        notificationManager.notify("cplayAuthWebsocket".hashCode(), notification);
                    }
                }
            }
        }

        @Override
        public void onDisconnected(@NonNull String endpointId) {
            // Only a disconnect from the recorded peer triggers a reconnect.
            if (endpointId.equalsIgnoreCase(remoteEndpointId)) {
                Logger.error("FROM TV onMessageReceived ==> S: " + endpointId);
                if (apiClient != null) {
                    apiClient.reconnect();
                }
            }
        }
    };
    /**
     * Stays null when onCreate skips setup; the unregister in onDestroy then fails inside its try
     * block.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    public void onCreate() {
        // Started without waiting, and with a null second argument.
        PassSdkHelper.startSdkAsync(this, null);
        String eligibility = null;
        try {
            eligibility = PassManager.getMicroEligibility(App.appContext);
        } catch (Exception ignored) {
        }
        // Setup runs when the bypass flag is set, when eligibility is empty, or when it contains
        // neither marker in either case. For example, "X" leads to setup, while a non-empty value
        // containing "RCPL_INF_STRT" without the bypass skips it.
        if ((AppStartup.bypassEligibility || TextUtils.isEmpty(eligibility)) || !(eligibility.contains("RCPL_INF_STRT") || eligibility.contains("rcpl_inf_strt"))) {
            // Building does not connect; in this service, connect is only called from the
            // connectivity listener below.
            apiClient = new SmartLockApiClient.ApiClientBuilder(App.appContext).addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(connectionFailedListener).addApi(NearbyApis.connectionsApi).build();
            networkChangeReceiver = new NetworkChangeReceiver(new NetworkChangeReceiver.ConnectivityListener() {
                @Override
                public void onConnectivityChanged(Boolean connected) {
                    // Every connectivity change drops the client first, so a reconnect on a
                    // connected network starts from a clean state.
                    disconnectApi();
                    if (connected) {
                        if (apiClient != null) {
                            if (!apiClient.isConnected()) {
                                apiClient.connect();
                            }
                        }
                    }
                }
            });
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            // Registered only in this branch, so onDestroy's unregister is guarded.
            registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    private static void disconnectApi() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Both the discovery call and the timer run unconditionally; the flag is set first so that
     * concurrent sendToTV2 calls skip a second start.
     */
    private static void startDiscovery() {
        discovering = true;
        final String NEARBY_SERVICE_ID = App.appContext.getString(R.string.nearby_service_id);
        // The service id comes from a string resource.
        NearbyApis.connections.startDiscovery(apiClient, NEARBY_SERVICE_ID, discoveryCallback).setResultCallback(new ResultCallback() {
            @Override
            public void onResult(@NonNull CredentialResult _result) {
                Status result = (Status) _result;
                if (result != null) {
                    if (result.c()) {
                        Logger.debug("Device is discovering");
                    } else {
                        Logger.debug("Discovering failed - see statusCode for more details> " + result.i);
                    }
                }
            }
        });
        // After 10000 ms the flag is cleared whatever the result; this does not stop discovery, it
        // only allows startDiscovery to be called again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                discovering = false;
            }
        }, 10000);
    }

    // Keeps the pass id out of the logs
    private static String loggable(String message) {
        return message != null && message.startsWith("MESS_CREDENTIES/") ? "MESS_CREDENTIES/***" : message;
    }

    /**
     * The discoverer calls this after connecting, and onStartCommand calls it with the
     * credentials. Without a peer or a connected client, the message is dropped rather than
     * queued, and discovery starts unless a window is already open. Any exception is swallowed.
     */
    public static void sendToTV2(String message) {
        try {
            Logger.debug("sendToTV(" + loggable(message) + ")");
            if (!TextUtils.isEmpty(remoteEndpointId) && apiClient != null && apiClient.isConnected()) {
                NearbyApis.connections.sendReliableMessage(apiClient, remoteEndpointId, message.getBytes());
            } else {
                Logger.debug("Cant sendToTV(" + loggable(message) + ")");
                if (!discovering) {
                    startDiscovery();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system restarts a sticky service with a null intent, which does nothing here.
        if (intent != null) {
            String action = intent.getAction();
            Logger.debug("onStartCommand: " + action);
            if (!TextUtils.isEmpty(action)) {
                // The offer notification is cleared first, then the prefixed pass id is sent to
                // the peer.
                if (action.contains("passIdLogin")) {
                    if (notificationManager == null) {
                        notificationManager = NotificationManagerCompat.from(App.appContext);
                    }
                    notificationManager.cancel("cplayAuthWebsocket".hashCode());
                    sendToTV2("MESS_CREDENTIES/" + PassManager.getPassId(App.appContext));
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Each cleanup step has its own try block, so a failure in disconnect does not skip
            // the unregister.
            disconnectApi();
        } catch (Exception ignored) {
        }
        try {
            unregisterReceiver(networkChangeReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
