// Stand-in for the services library's Cast API (renamed; not served here): one in-process cast device that runs a receiver app and plays media on a clock.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cast device here is an object in the app's own process, not a separate device on the network
 * as with the Google Play services Cast API. Launching, stopping and media messages all act at
 * once on a shared Receiver, and every reply reaches senders through the main looper rather than
 * over a device connection.
 */
public final class CastPlayer {
    /** The namespace of the media channel the receiver plays media on. */
    static final String MEDIA_NAMESPACE = "urn:x-cast:unnamed.media";

    static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();

    public static final Api API = new Api(CLIENT_KEY, new Api.ClientFactory() {
        @Override
        public Api.AnyClient connect(Context context, Object options, SmartLockApiClient owner) {
            Options castOptions = (Options) options;
            if (castOptions == null || castOptions.device == null) {
                return null;
            }
            return new Session(castOptions);
        }
    });

    public static final VolumeControl volumeControl = new VolumeControl();

    /** The message calls of a connected client, for a media controller. */
    public static final Messaging messaging = new Messaging() {
        @Override
        public PendingResult<Status> sendMessage(SmartLockApiClient client, String namespace, String message) {
            return VolumeControl.sendMessage(client, namespace, message);
        }

        @Override
        public void setMessageCallback(SmartLockApiClient client, String namespace, MessageCallback callback) throws IOException {
            VolumeControl.setMessageReceivedCallbacks(client, namespace, callback);
        }

        @Override
        public void removeMessageCallback(SmartLockApiClient client, String namespace) throws IOException {
            VolumeControl.removeMessageReceivedCallbacks(client, namespace);
        }
    };

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CastPlayer() {
    }

    public interface Listener {
        void onApplicationDisconnected(int statusCode);
    }

    public interface MessageListener {
        void onMessageReceived(String message);
    }

    public interface MessageCallback extends MessageListener {
    }

    public interface Messaging {
        PendingResult<Status> sendMessage(SmartLockApiClient client, String namespace, String message);

        void setMessageCallback(SmartLockApiClient client, String namespace, MessageCallback callback) throws IOException;

        void removeMessageCallback(SmartLockApiClient client, String namespace) throws IOException;
    }

    public interface ApplicationResult extends CredentialResult {
        ApplicationMetadata getApplicationMetadata();

        String getApplicationStatus();

        String getSessionId();

        boolean getWasLaunched();
    }

    public static final class Options {
        final CastDevice device;
        final Listener listener;

        Options(CastDevice device, Listener listener) {
            this.device = device;
            this.listener = listener;
        }

        public static final class Builder {
            private final CastDevice device;
            private final Listener listener;

            public Builder(CastDevice device, Listener listener) {
                this.device = device;
                this.listener = listener;
            }

            public Options build() {
                return new Options(device, listener);
            }
        }
    }

    /** The receiver-side calls, made through a connected client. */
    public static final class VolumeControl {
        VolumeControl() {
        }

        public static PendingResult<ApplicationResult> launchApplication(SmartLockApiClient client, String applicationId) {
            return PendingResult.of(session(client).receiver.launch(applicationId));
        }

        public static PendingResult<Status> stopApplication(SmartLockApiClient client, String sessionId) {
            return PendingResult.of(session(client).receiver.stop(session(client), sessionId));
        }

        /** Sends a message to the running receiver app; it is handled on the main looper. */
        public static PendingResult<Status> sendMessage(SmartLockApiClient client, final String namespace, final String message) {
            final Session session = session(client);
            final Receiver receiver = session.receiver;
            if (receiver.applicationId == null) {
                return PendingResult.of(new Status(2100));
            }
            // The real API writes the message to the device connection, but this stub posts the
            // receiver's handling to the main looper. It returns success as soon as the handling
            // is posted, before the receiver has read the message.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onMessage(session, namespace, message);
                }
            });
            return PendingResult.of(new Status(0));
        }

        public static void setMessageReceivedCallbacks(SmartLockApiClient client, String namespace, MessageListener listener)
                throws IOException {
            if (namespace == null || listener == null) {
                throw new IOException("A namespace and a listener are required");
            }
            Session session = session(client);
            synchronized (session.callbacks) {
                session.callbacks.put(namespace, listener);
            }
        }

        public static void removeMessageReceivedCallbacks(SmartLockApiClient client, String namespace) throws IOException {
            Session session = session(client);
            synchronized (session.callbacks) {
                session.callbacks.remove(namespace);
            }
        }

        public double getVolume(SmartLockApiClient client) {
            return session(client).receiver.volume;
        }

        public void setVolume(SmartLockApiClient client, double volume) {
            if (Double.isNaN(volume)) {
                throw new IllegalArgumentException("Volume cannot be NaN");
            }
            session(client).receiver.volume = Math.max(0.0D, Math.min(1.0D, volume));
        }
    }

    private static Session session(SmartLockApiClient client) {
        Api.AnyClient anyClient = client == null ? null : client.clientFor(CLIENT_KEY);
        if (!(anyClient instanceof Session)) {
            throw new IllegalStateException("The cast client is not connected");
        }
        return (Session) anyClient;
    }

    /** One sender's connection to the device. */
    static final class Session implements ServiceApi.Connection {
        final Receiver receiver;
        final Listener listener;
        final Map<String, MessageListener> callbacks = new HashMap<>();

        Session(Options options) {
            this.receiver = Receiver.forDevice(options.device);
            this.listener = options.listener;
            synchronized (receiver) {
                receiver.sessions.add(this);
            }
        }

        /** Hands a receiver message to this sender's callback for the namespace, on the main looper. */
        void deliver(final String namespace, final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MessageListener callback;
                    synchronized (callbacks) {
                        callback = callbacks.get(namespace);
                    }
                    if (callback != null) {
                        callback.onMessageReceived(message);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            synchronized (receiver) {
                receiver.sessions.remove(this);
            }
            synchronized (callbacks) {
                callbacks.clear();
            }
        }
    }

    /** The cast device: runs one receiver app and plays the loaded media along the elapsed-realtime clock. */
    static final class Receiver {
        /** How long, in seconds, every title the receiver app loads plays. */
        static final double TITLE_DURATION = 5400.0D;
        /**
         * Receivers are kept per device id for the whole process and are never removed. A sender
         * that connects again therefore finds the app, media and volume it left, state that a real
         * device keeps on the device itself.
         */
        private static final Map<String, Receiver> devices = new HashMap<>();

        final List<Session> sessions = new ArrayList<>();
        String applicationId;
        String sessionId;
        double volume = 1.0D;
        private JSONObject media;
        private long mediaSessionId;
        private String playerState = "IDLE";
        private String idleReason;
        private long basePosition;
        private long baseTime;

        static synchronized Receiver forDevice(CastDevice device) {
            Receiver receiver = devices.get(device.id);
            if (receiver == null) {
                receiver = new Receiver();
                devices.put(device.id, receiver);
            }
            return receiver;
        }

        synchronized ApplicationResult launch(String appId) {
            boolean launched = !appId.equals(applicationId);
            if (launched) {
                applicationId = appId;
                sessionId = UUID.randomUUID().toString();
                clearMedia();
            }
            // The metadata gives the app id as the app's name too, and the status text is always
            // "Ready". A real device reports the name and status that the receiver app sets.
            return new LaunchResult(new Status(0), new ApplicationMetadata(appId, appId), "Ready", sessionId, launched);
        }

        Status stop(Session from, String id) {
            List<Session> others;
            synchronized (this) {
                if (applicationId == null || (id != null && !id.equals(sessionId))) {
                    return new Status(2005);
                }
                applicationId = null;
                sessionId = null;
                clearMedia();
                others = new ArrayList<>(sessions);
                others.remove(from);
            }
            for (final Session session : others) {
                if (session.listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            session.listener.onApplicationDisconnected(0);
                        }
                    });
                }
            }
            return new Status(0);
        }

        private void clearMedia() {
            media = null;
            playerState = "IDLE";
            idleReason = null;
            basePosition = 0L;
        }

        /** The media duration in ms, or 0 when unknown. */
        private long duration() {
            return media == null || !media.has("duration") ? 0L : (long) (media.optDouble("duration") * 1000.0D);
        }

        private long position() {
            long position = basePosition;
            if ("PLAYING".equals(playerState)) {
                // Position here is only arithmetic on elapsedRealtime; nothing is fetched or
                // decoded. So the player never stalls, and playerState only ever holds IDLE,
                // PLAYING or PAUSED, never the BUFFERING state that a real media receiver reports.
                position += SystemClock.elapsedRealtime() - baseTime;
            }
            long duration = duration();
            return duration > 0L ? Math.min(position, duration) : position;
        }

        /** Moves the clock forward: media that played to its end is finished. */
        private void settle() {
            long duration = duration();
            if ("PLAYING".equals(playerState) && duration > 0L && position() >= duration) {
                basePosition = duration;
                playerState = "IDLE";
                idleReason = "FINISHED";
            }
        }

        void onMessage(Session from, String namespace, String message) {
            JSONObject command;
            try {
                command = new JSONObject(message);
                if (!MEDIA_NAMESPACE.equals(namespace)) {
                    // The receiver app's own channel: its actions act on the device's player.
                    synchronized (this) {
                        command = appCommand(command);
                    }
                    if (command == null) {
                        return;
                    }
                }
            } catch (JSONException e) {
                return;
            }
            long requestId = command.optLong("requestId");
            String error;
            synchronized (this) {
                error = apply(command);
            }
            if (error != null) {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("type", error);
                    reply.put("requestId", requestId);
                } catch (JSONException e) {
                    return;
                }
                from.deliver(MEDIA_NAMESPACE, reply.toString());
            } else {
                broadcastStatus(from, requestId);
            }
        }

        /**
         * The receiver app's actions as media commands: "load" plays the title (prodId), which the
         * stand-in plays as TITLE_DURATION long; "togglePlay" pauses it while playing, else plays it.
         * Any other message (the slideshow background) is null.
         */
        private JSONObject appCommand(JSONObject action) throws JSONException {
            switch (action.optString("actionName")) {
                case "load":
                    return new JSONObject().put("type", "LOAD").put("media", new JSONObject().put("contentId", action.optString("prodId"))
                            .put("streamType", "BUFFERED").put("duration", TITLE_DURATION));
                case "togglePlay":
                    settle();
                    return new JSONObject().put("type", "PLAYING".equals(playerState) ? "PAUSE" : "PLAY").put("mediaSessionId", mediaSessionId);
                default:
                    return null;
            }
        }

        /** Applies one media command; returns the error reply type, or null when it was applied. */
        private String apply(JSONObject command) {
            settle();
            String type = command.optString("type");
            if ("GET_STATUS".equals(type)) {
                return null;
            }
            if ("LOAD".equals(type)) {
                JSONObject loaded = command.optJSONObject("media");
                if (loaded == null || loaded.optString("contentId").isEmpty()) {
                    return "LOAD_FAILED";
                }
                media = loaded;
                mediaSessionId++;
                basePosition = (long) (command.optDouble("currentTime", 0.0D) * 1000.0D);
                baseTime = SystemClock.elapsedRealtime();
                playerState = command.optBoolean("autoplay", true) ? "PLAYING" : "PAUSED";
                idleReason = null;
                return null;
            }
            if (media == null || command.optLong("mediaSessionId") != mediaSessionId) {
                return "INVALID_REQUEST";
            }
            switch (type) {
                case "PLAY":
                    basePosition = position();
                    baseTime = SystemClock.elapsedRealtime();
                    playerState = "PLAYING";
                    idleReason = null;
                    return null;
                case "PAUSE":
                    basePosition = position();
                    playerState = "PAUSED";
                    return null;
                case "SEEK":
                    basePosition = Math.max(0L, (long) (command.optDouble("currentTime", 0.0D) * 1000.0D));
                    baseTime = SystemClock.elapsedRealtime();
                    String resume = command.optString("resumeState");
                    if ("PLAYBACK_START".equals(resume)) {
                        playerState = "PLAYING";
                    } else if ("PLAYBACK_PAUSE".equals(resume)) {
                        playerState = "PAUSED";
                    }
                    settle();
                    return null;
                case "STOP":
                    basePosition = position();
                    playerState = "IDLE";
                    idleReason = "CANCELLED";
                    return null;
                default:
                    // One media item is loaded at a time, so there is no queue to move in.
                    return "INVALID_REQUEST";
            }
        }

        /** Sends the status to every sender listening on the media channel; the requester gets its request id. */
        private void broadcastStatus(Session from, long requestId) {
            List<Session> targets;
            JSONObject status;
            synchronized (this) {
                settle();
                status = statusJson();
                targets = new ArrayList<>(sessions);
            }
            for (Session session : targets) {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("type", "MEDIA_STATUS");
                    reply.put("requestId", session == from ? requestId : 0L);
                    reply.put("status", status == null ? new JSONArray() : new JSONArray().put(status));
                } catch (JSONException e) {
                    continue;
                }
                session.deliver(MEDIA_NAMESPACE, reply.toString());
            }
            synchronized (this) {
                if ("CANCELLED".equals(idleReason)) {
                    clearMedia();
                }
            }
        }

        private JSONObject statusJson() {
            if (media == null) {
                return null;
            }
            try {
                JSONObject status = new JSONObject();
                status.put("mediaSessionId", mediaSessionId);
                status.put("playbackRate", 1.0D);
                status.put("playerState", playerState);
                if (idleReason != null) {
                    status.put("idleReason", idleReason);
                }
                status.put("currentTime", position() / 1000.0D);
                status.put("media", media);
                status.put("currentItemId", 1);
                status.put("items", new JSONArray().put(new JSONObject().put("itemId", 1).put("media", media)));
                // Mute is always reported as false and playbackRate is always 1. A real media
                // receiver reports its actual mute state and rate. The items list always holds
                // just the one loaded media with item id 1.
                status.put("volume", new JSONObject().put("level", volume).put("muted", false));
                return status;
            } catch (JSONException e) {
                return null;
            }
        }
    }

    private static final class LaunchResult implements ApplicationResult {
        private final Status status;
        private final ApplicationMetadata metadata;
        private final String applicationStatus;
        private final String sessionId;
        private final boolean wasLaunched;

        LaunchResult(Status status, ApplicationMetadata metadata, String applicationStatus, String sessionId, boolean wasLaunched) {
            this.status = status;
            this.metadata = metadata;
            this.applicationStatus = applicationStatus;
            this.sessionId = sessionId;
            this.wasLaunched = wasLaunched;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public ApplicationMetadata getApplicationMetadata() {
            return metadata;
        }

        @Override
        public String getApplicationStatus() {
            return applicationStatus;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public boolean getWasLaunched() {
            return wasLaunched;
        }
    }
}
