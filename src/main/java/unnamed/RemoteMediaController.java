/*
 * Drives a remote media player through a MediaChannel and keeps local callers informed.
 * onMessageReceived passes incoming messages to the channel. The channel's listener callbacks are
 * sent on to every StatusListener, and status updates also reschedule the progress trackers on a
 * main-thread handler. Outgoing commands are PendingRequest objects run through the current
 * client: their onRequest calls the channel under the lock, and the channel sends through
 * MessageSender, which needs the client that setClient provides. The state getters read the
 * channel's media info and status under the same lock.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class RemoteMediaController implements CastPlayer.MessageCallback {
    public static final String TAG = MediaChannel.TAG;
    /**
     * Shared monitor: the getters hold it while reading the channel, and each request subclass
     * holds it while calling the channel.
     */
    final Object lock;
    private final Map<Object, ProgressTracker> listenerTrackers;
    /**
     * Trackers that notifyProgressTrackers walks after each status update.
     */
    private final Map<Long, ProgressTracker> progressTrackers;
    private final CastPlayer.Messaging connector;
    final MediaChannel mediaClient;
    /**
     * Installed as the channel's transport. setClient keeps its client field equal to this.client.
     */
    private final MessageSender messageSender;
    /**
     * A CopyOnWriteArrayList, so each callback loop iterates over a snapshot, and listeners may be
     * added or removed during a callback.
     */
    public final List<StatusListener> listeners;
    /**
     * Bound to the main looper, so tracker tasks posted here run on the main thread.
     */
    private final Handler handler;
    public SmartLockApiClient client;

    public abstract static class PendingRequest extends ApiRequest {
        /**
         * Passed to the channel when onRequest sends; the channel reports back through it to
         * complete this request.
         */
        RequestCallback callback;

        PendingRequest(SmartLockApiClient apiClient) {
            super(apiClient);
            // An abort completes the request with status 2103. A normal result keeps the given
            // status code and the payload, but only when the payload is a JSONObject; any other
            // payload becomes null.
            this.callback = new RequestCallback() {
                @Override
                public final void onAborted() {
                    PendingRequest.this.setResult(PendingRequest.this.createResult(new Status(2103)));
                }

                @Override
                public final void onResult(int statusCode, Object result) {
                    JSONObject data = result instanceof JSONObject ? (JSONObject) result : null;
                    PendingRequest.this.setResult(new RequestResult(new Status(statusCode), data));
                }
            };
        }

        @Override
        public final CredentialResult createResult(final Status status) {
            return new Result() {
                @Override
                public final Status getStatus() {
                    return status;
                }
            };
        }

        /**
         * Empty by default. Subclasses put their send here, and doExecute calls it once the client
         * runs the request.
         */
        protected void onRequest() {
        }

        @Override
        protected void doExecute(ServiceApi.Connection connection) throws RemoteException {
            this.onRequest();
        }
    }

    /**
     * Result that carries the status code from the channel and an optional JSON payload.
     */
    static final class RequestResult implements Result {
        private final Status status;
        private final JSONObject data;

        RequestResult(Status status, JSONObject data) {
            this.status = status;
            this.data = data;
        }

        @Override
        public final Status getStatus() {
            return this.status;
        }
    }

    /**
     * Transport the channel uses to number its messages and send them through the connector on the
     * current client.
     */
    final class MessageSender implements MessageTransport {
        SmartLockApiClient client;
        private long requestId = 0L;

        public MessageSender() {
        }

        @Override
        public final long nextRequestId() {
            return ++this.requestId;
        }

        @Override
        public final void sendMessage(String namespace, String message, long requestId) throws IOException {
            // With no client the send fails with IOException, which the request classes turn into
            // status 2100.
            if (this.client == null) {
                throw new IOException("No GoogleApiClient available");
            } else {
                Iterator iterator = RemoteMediaController.this.listeners.iterator();

                // Listeners are only walked through; none of them is called here.
                while (iterator.hasNext()) {
                    RemoteMediaController.StatusListener listener = (RemoteMediaController.StatusListener) iterator.next();
                }

                // The callback keeps requestId so a failed send can be matched back to the
                // channel's pending request.
                RemoteMediaController.this.connector.sendMessage(this.client, namespace, message).setResultCallback(new ResultListener(requestId));
            }
        }

        final class ResultListener implements ResultCallback {
            private final long requestId;

            @Override
            public final void onResult(@NonNull CredentialResult result) {
                Status status = (Status) result;
                // Only statuses for which c() is false are reported. The channel receives the
                // request id together with the status field i.
                if (!status.c()) {
                    RemoteMediaController.this.mediaClient.onRequestFailed(this.requestId, status.i);
                }

            }

            ResultListener(long requestId) {
                this.requestId = requestId;
            }
        }
    }

    public interface Result extends CredentialResult {
    }

    /**
     * Per-tracker state for periodic progress updates: the listeners to walk, the delay passed to
     * postDelayed, the task to post, whether a post is pending, and the controller whose handler
     * runs it.
     */
    final class ProgressTracker {
        Set<Object> listeners;
        long interval;
        Runnable updateTask;
        boolean scheduled;
        RemoteMediaController owner;
    }

    public interface StatusListener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();
    }

    public RemoteMediaController(@NonNull MediaChannel mediaChannel, @NonNull CastPlayer.Messaging connector) {
        // All collections and the lock are created before the channel listener is installed,
        // because the listener reads them.
        this.handler = new Handler(Looper.getMainLooper());
        this.listeners = new CopyOnWriteArrayList<>();
        this.listenerTrackers = new ConcurrentHashMap<>();
        this.progressTrackers = new ConcurrentHashMap<>();
        this.lock = new Object();
        this.messageSender = new MessageSender();
        this.connector = connector;
        this.mediaClient = Checks.checkNotNull(mediaChannel);
        // Each of the four channel callbacks loops over listeners in list order. onStatusUpdated
        // first brings the progress trackers up to date.
        this.mediaClient.listener = new MediaChannel.Listener() {
            @Override
            public final void onStatusUpdated() {
                RemoteMediaController.notifyProgressTrackers(RemoteMediaController.this);
                Iterator iterator = RemoteMediaController.this.listeners.iterator();

                while (iterator.hasNext()) {
                    RemoteMediaController.StatusListener listener = (RemoteMediaController.StatusListener) iterator.next();
                    listener.onStatusUpdated();
                }

            }

            @Override
            public final void onMetadataUpdated() {
                Iterator iterator = RemoteMediaController.this.listeners.iterator();

                while (iterator.hasNext()) {
                    RemoteMediaController.StatusListener listener = (RemoteMediaController.StatusListener) iterator.next();
                    listener.onMetadataUpdated();
                }

            }

            @Override
            public final void onQueueStatusUpdated() {
                Iterator iterator = RemoteMediaController.this.listeners.iterator();

                while (iterator.hasNext()) {
                    RemoteMediaController.StatusListener listener = (RemoteMediaController.StatusListener) iterator.next();
                    listener.onQueueStatusUpdated();
                }

            }

            @Override
            public final void onPreloadStatusUpdated() {
                Iterator iterator = RemoteMediaController.this.listeners.iterator();

                while (iterator.hasNext()) {
                    RemoteMediaController.StatusListener listener = (RemoteMediaController.StatusListener) iterator.next();
                    listener.onPreloadStatusUpdated();
                }

            }
        };
        // After this the channel can send, but sends fail with IOException until setClient
        // supplies a client.
        this.mediaClient.setMessageTransport(this.messageSender);
    }

    /**
     * Setting the same client does nothing. A previous client is detached first: the channel is
     * reset, its namespace callback is removed and the sender is cleared. A non-null new client
     * then gets this controller as the namespace callback and becomes the sender's client, while
     * passing null only detaches.
     */
    public final void setClient(SmartLockApiClient newClient) throws IOException {
        if (this.client != newClient) {
            if (this.client != null) {
                this.mediaClient.reset();
                this.connector.removeMessageCallback(this.client, this.mediaClient.namespace);
                this.messageSender.client = null;
            }

            this.client = newClient;
            if (this.client != null) {
                this.connector.setMessageCallback(this.client, this.mediaClient.namespace, this);
                this.messageSender.client = this.client;
            }
        }

    }

    /**
     * Estimates the current position from the last reported one. With no media info or no update
     * time yet it returns 0. Unless the rate is non-zero and the state is 2, the value isPlaying
     * tests, it returns the stored position unchanged.
     */
    public final long getApproximateStreamPosition() {
        long position = 0L;
        synchronized (this.lock) {
            MediaChannel channel = this.mediaClient;
            MediaInfo mediaInfo = channel.getMediaInfo();
            if (mediaInfo != null && channel.lastUpdateTime != 0L) {
                double playbackRate = channel.mediaStatus.e;
                position = channel.mediaStatus.h;
                int playerState = channel.mediaStatus.f;
                if (playbackRate != 0.0D && playerState == 2) {
                    // Time elapsed since the last status update. A negative difference is treated
                    // as 0, which leaves the stored position as the answer.
                    long elapsed = SystemClock.elapsedRealtime() - channel.lastUpdateTime;
                    if (elapsed < 0L) {
                        elapsed = 0L;
                    }

                    if (elapsed != 0L) {
                        // Starts as the duration and is replaced by the estimate unless that runs past it.
                        long clamped = mediaInfo.f;
                        // Worked example: a stored position of 10000, a rate of 1.0 and an elapsed
                        // time of 2500 give 12500. With a duration of 12000 the estimate runs past
                        // it, so 12000 is returned. With a duration of 0 or less no cap applies
                        // and 12500 is returned, and any negative estimate becomes 0.
                        long estimated = position + (long) (elapsed * playbackRate);
                        if (clamped <= 0L || estimated <= clamped) {
                            if (estimated < 0L) {
                                clamped = 0L;
                            } else {
                                clamped = estimated;
                            }
                        }

                        position = clamped;
                    }
                }
            }

            return position;
        }
    }

    public final long getStreamDuration() {
        synchronized (this.lock) {
            MediaInfo mediaInfo = this.mediaClient.getMediaInfo();
            // Returns the media info's f field, or 0 when there is no media info.
            return mediaInfo != null ? mediaInfo.f : 0L;
        }
    }

    public final MediaStatus getMediaStatus() {
        synchronized (this.lock) {
            return this.mediaClient.mediaStatus;
        }
    }

    public final int getPlayerState() {
        synchronized (this.lock) {
            MediaStatus status = this.getMediaStatus();
            // Returns 1 when there is no status.
            return status != null ? status.f : 1;
        }
    }

    private int getIdleReason() {
        synchronized (this.lock) {
            MediaStatus status = this.getMediaStatus();
            // Returns 0 when there is no status.
            return status != null ? status.g : 0;
        }
    }

    public final boolean isLiveStream() {
        MediaInfo mediaInfo = this.getMediaInfo();
        // Returns true only when the media info's c field equals 2; no media info gives false.
        return mediaInfo != null && mediaInfo.c == 2;
    }

    private boolean isPlaying() {
        boolean playing;

        MediaStatus status = this.getMediaStatus();
        playing = status != null && status.f == 2;

        return playing;
    }

    private boolean isPaused() {
        MediaStatus status = this.getMediaStatus();
        // Counts as paused for state 3, and also for a live stream whose idle reason is 2.
        return status != null && (status.f == 3 || this.isLiveStream() && this.getIdleReason() == 2);
    }

    private boolean isBuffering() {
        MediaStatus status = this.getMediaStatus();
        return status != null && status.f == 4;
    }

    private boolean hasQueueItems() {
        boolean hasItems;
        MediaStatus status = this.getMediaStatus();
        // Any non-zero m counts as having queue items. notifyProgressTrackers passes the same
        // value to mediaStatus.a.
        hasItems = status != null && status.m != 0;
        return hasItems;
    }

    /**
     * Sends pause when the state is 2 or 4, the values isPlaying and isBuffering test. Sends play
     * for any other state, including the 1 returned when there is no status. checkConnection runs
     * first in both branches, so with no client an IllegalStateException is thrown before any
     * request is built.
     */
    public final void togglePlayback() {
        int playerState;
        playerState = this.getPlayerState();
        if (playerState != 4 && playerState != 2) {
            this.checkConnection();
            this.executeRequest(new PendingRequest(this.client) {
                @Override
                protected final void onRequest() {
                    synchronized (RemoteMediaController.this.lock) {
                        try {
                            // The channel call runs under the controller's lock, and an
                            // IOException completes the request with status 2100.
                            RemoteMediaController.this.mediaClient.play(this.callback, (JSONObject) null);
                        } catch (IOException e) {
                            this.setResult(this.createResult(new Status(2100)));
                        }

                    }
                }

                @Override
                protected final void doExecute(ServiceApi.Connection connection) throws RemoteException {
                    this.onRequest();
                }
            });
        } else {
            this.checkConnection();
            this.executeRequest(new PendingRequest(this.client) {
                @Override
                protected final void onRequest() {
                    synchronized (RemoteMediaController.this.lock) {
                        try {
                            // Same pattern as the play branch: the call runs under the lock, and a
                            // failure becomes status 2100.
                            RemoteMediaController.this.mediaClient.pause(this.callback, (JSONObject) null);
                        } catch (IOException e) {
                            this.setResult(this.createResult(new Status(2100)));
                        }

                    }
                }

                @Override
                protected final void doExecute(ServiceApi.Connection connection) throws RemoteException {
                    this.onRequest();
                }
            });
        }

    }

    /**
     * Runs after each status update. For every tracker it starts or stops the periodic task to
     * match whether media is active. It then walks that tracker's listeners for the playing and
     * queue cases.
     */
    static void notifyProgressTrackers(RemoteMediaController controller) {
        for (ProgressTracker tracker : controller.progressTrackers.values()) {
            // removeCallbacks before postDelayed keeps this tracker's task from being posted twice
            // on the handler.
            if (controller.isMediaActive() && !tracker.scheduled) {
                tracker.owner.handler.removeCallbacks(tracker.updateTask);
                tracker.scheduled = true;
                tracker.owner.handler.postDelayed(tracker.updateTask, tracker.interval);
            } else if (!controller.isMediaActive() && tracker.scheduled) {
                tracker.owner.handler.removeCallbacks(tracker.updateTask);
                tracker.scheduled = false;
            }

            if (tracker.scheduled && (controller.isBuffering() || controller.isPaused() || controller.hasQueueItems())) {
                Set<Object> trackerListeners = tracker.listeners;
                if (!controller.isBuffering() && !controller.isPaused()) {
                    // Copied so that changes to the tracker's set during the loop do not affect
                    // it.
                    Set<Object> snapshot = new HashSet<>(trackerListeners);
                    // The values below are read per listener but not handed to it.
                    if (controller.isPlaying()) {
                        for (Object listener : snapshot) {
                            controller.getApproximateStreamPosition();
                            controller.getStreamDuration();
                        }
                        // continue moves on to the next tracker and skips the queue and fallback
                        // loops below.
                        continue;
                    }

                    if (controller.hasQueueItems()) {
                        MediaStatus mediaStatus = controller.getMediaStatus();
                        MediaQueueItem item;
                        if (mediaStatus == null) {
                            item = null;
                        } else {
                            // The item is looked up with the same m value that hasQueueItems
                            // checks.
                            item = mediaStatus.a(mediaStatus.m);
                        }

                        if (item != null && item.b != null) {
                            for (Object listener : snapshot) {
                                long duration = item.b.f;
                            }
                        }
                        continue;
                    }

                    for (Object listener : snapshot) {
                    }
                }
            }
        }
    }

    /**
     * True when buffering, playing, paused or holding queue items. Each check reads the status
     * again under the lock.
     */
    private boolean isMediaActive() {
        return this.isBuffering() || this.isPlaying() || this.isPaused() || this.hasQueueItems();
    }

    /**
     * Runs the request through the client. An IllegalStateException from execute completes the
     * request with status 2100, and any other throwable is dropped. The request is returned in
     * every case, so the caller can wait on its result.
     */
    public final PendingRequest executeRequest(PendingRequest request) {
        try {
            try {
                this.client.execute(request);
            } catch (IllegalStateException e) {
                request.setResult(request.createResult(new Status(2100)));
            }
        } catch (Throwable ignored) {
        }

        return request;
    }

    @Override
    public final void onMessageReceived(String message) {
        // Messages received on the channel's namespace are handed to the channel unchanged.
        this.mediaClient.onMessageReceived(message);
    }

    public final MediaInfo getMediaInfo() {
        synchronized (this.lock) {
            return this.mediaClient.getMediaInfo();
        }
    }

    /**
     * Called before a request is built, so a missing client fails at once with
     * IllegalStateException.
     */
    public final void checkConnection() throws IllegalStateException {
        if (this.client == null) {
            throw new IllegalStateException("No connection");
        }
    }
}
