// Stand-in for the services library's cast media channel (renamed; not served here): sends media commands as JSON and tracks the receiver's reported status.
package unnamed;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaChannel {
    public static final String TAG = "MediaChannel";

    public final String namespace = CastPlayer.MEDIA_NAMESPACE;
    Listener listener;
    MediaStatus mediaStatus;
    /** When mediaStatus was last reported, on the elapsed-realtime clock; 0 before any report. */
    long lastUpdateTime;
    private MessageTransport transport;
    private final Map<Long, RequestCallback> pending = new HashMap<>();

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();
    }

    public void setMessageTransport(MessageTransport transport) {
        this.transport = transport;
    }

    public MediaInfo getMediaInfo() {
        return mediaStatus == null ? null : mediaStatus.mediaInfo;
    }

    /** Forgets the status and aborts every request still waiting for a reply. */
    public void reset() {
        List<RequestCallback> aborted;
        synchronized (pending) {
            aborted = new ArrayList<>(pending.values());
            pending.clear();
        }
        mediaStatus = null;
        lastUpdateTime = 0L;
        for (RequestCallback callback : aborted) {
            callback.onAborted();
        }
    }

    public long play(RequestCallback callback, JSONObject customData) throws IOException {
        return send(callback, command("PLAY", customData, true));
    }

    public long pause(RequestCallback callback, JSONObject customData) throws IOException {
        return send(callback, command("PAUSE", customData, true));
    }

    /** Seeks to position (ms); resumeState 1 plays and 2 pauses afterwards, 0 keeps the state. */
    public long seek(RequestCallback callback, long position, int resumeState, JSONObject customData) throws IOException {
        JSONObject message = command("SEEK", customData, true);
        try {
            message.put("currentTime", position / 1000.0D);
            if (resumeState == 1) {
                message.put("resumeState", "PLAYBACK_START");
            } else if (resumeState == 2) {
                message.put("resumeState", "PLAYBACK_PAUSE");
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return send(callback, message);
    }

    public long requestStatus(RequestCallback callback) throws IOException {
        return send(callback, command("GET_STATUS", null, false));
    }

    public long jumpInQueue(RequestCallback callback, int jump, JSONObject customData) throws IOException {
        JSONObject message = command("QUEUE_UPDATE", customData, true);
        try {
            message.put("jump", jump);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return send(callback, message);
    }

    private JSONObject command(String type, JSONObject customData, boolean needsSession) {
        if (needsSession && mediaStatus == null) {
            throw new IllegalStateException("No current media session");
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", type);
            if (needsSession) {
                message.put("mediaSessionId", mediaStatus.mediaSessionId);
            }
            if (customData != null) {
                message.put("customData", customData);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return message;
    }

    private long send(RequestCallback callback, JSONObject message) throws IOException {
        if (transport == null) {
            throw new IOException("No message transport");
        }
        long requestId = transport.nextRequestId();
        try {
            message.put("requestId", requestId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (pending) {
            pending.put(requestId, callback);
        }
        try {
            transport.sendMessage(namespace, message.toString(), requestId);
        } catch (IOException e) {
            synchronized (pending) {
                pending.remove(requestId);
            }
            throw e;
        }
        return requestId;
    }

    private RequestCallback takeCallback(long requestId) {
        synchronized (pending) {
            return pending.remove(requestId);
        }
    }

    /** A send that failed before any reply: the waiting request ends with that status code. */
    public void onRequestFailed(long requestId, int statusCode) {
        RequestCallback callback = takeCallback(requestId);
        if (callback != null) {
            callback.onResult(statusCode, null);
        }
    }

    /** Handles a receiver message: a MEDIA_STATUS updates the status, an error ends its request with 2100. */
    public void onMessageReceived(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            return;
        }
        String type = json.optString("type");
        long requestId = json.optLong("requestId", 0L);
        if ("MEDIA_STATUS".equals(type)) {
            JSONArray statuses = json.optJSONArray("status");
            MediaStatus old = mediaStatus;
            mediaStatus = statuses != null && statuses.length() > 0 ? parseStatus(statuses.optJSONObject(0)) : null;
            lastUpdateTime = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onStatusUpdated();
                String oldId = old == null || old.mediaInfo == null ? null : old.mediaInfo.contentId;
                String newId = mediaStatus == null || mediaStatus.mediaInfo == null ? null : mediaStatus.mediaInfo.contentId;
                if (!Objects.equal(oldId, newId)) {
                    listener.onMetadataUpdated();
                }
                if ((old == null ? 0 : old.m) != (mediaStatus == null ? 0 : mediaStatus.m)) {
                    listener.onQueueStatusUpdated();
                }
            }
            RequestCallback callback = takeCallback(requestId);
            if (callback != null) {
                callback.onResult(0, json);
            }
        } else if (requestId != 0L) {
            RequestCallback callback = takeCallback(requestId);
            if (callback != null) {
                callback.onResult(2100, json);
            }
        }
    }

    private static MediaStatus parseStatus(JSONObject status) {
        MediaInfo media = parseMedia(status.optJSONObject("media"));
        List<MediaQueueItem> items = new ArrayList<>();
        JSONArray array = status.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new MediaQueueItem(item.optInt("itemId"), parseMedia(item.optJSONObject("media"))));
            }
        }
        return new MediaStatus(status.optLong("mediaSessionId"), media, status.optDouble("playbackRate", 1.0D),
                playerState(status.optString("playerState")), idleReason(status.optString("idleReason")),
                (long) (status.optDouble("currentTime", 0.0D) * 1000.0D), status.optInt("currentItemId"), items);
    }

    private static MediaInfo parseMedia(JSONObject media) {
        if (media == null) {
            return null;
        }
        String streamType = media.optString("streamType");
        int type = "LIVE".equals(streamType) ? 2 : "BUFFERED".equals(streamType) ? 1 : 0;
        long duration = media.has("duration") ? (long) (media.optDouble("duration") * 1000.0D) : -1L;
        return new MediaInfo(media.optString("contentId"), type, duration);
    }

    private static int playerState(String state) {
        switch (state) {
            case "PLAYING":
                return 2;
            case "PAUSED":
                return 3;
            case "BUFFERING":
                return 4;
            case "IDLE":
                return 1;
            default:
                return 0;
        }
    }

    private static int idleReason(String reason) {
        switch (reason) {
            case "FINISHED":
                return 1;
            case "CANCELLED":
                return 2;
            case "INTERRUPTED":
                return 3;
            case "ERROR":
                return 4;
            default:
                return 0;
        }
    }
}
