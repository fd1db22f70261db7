package unnamed;

import android.net.Uri;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.EventListener;

import org.json.JSONObject;

/**
 * Client of the recommendation service for one profile: opinions (like, dislike, neutral), the
 * playlist, the removal of items from the likes, dislikes and watches lists, the personal detail
 * page (vitrine) and the tracking of a detail page. Every call is baseUrl + spideo_path + profile
 * token + action + token + "?mvsId=" + content id, and reports to the listener on the main
 * thread.
 */
public final class PlaylistManager {
    public final HttpRequester requester = new HttpRequester();
    /**
     * This may be null or change at any time. An answer that arrives while it is null is dropped,
     * and a failure is then only logged.
     */
    public PlaylistCallback listener;
    // Positions, in the caller's list, of the items whose removal is pending
    public int likePosition;
    public int dislikePosition;
    public int watchPosition;

    /**
     * The position fields are read when the answer arrives, not when the request is sent. With two
     * removals of one kind in flight, both report the last position set.
     */
    public final HttpRequester.ResponseCallback likesListener = new RemovalCallback() {
        @Override
        void onRemoved() {
            listener.onRemoved(likePosition);
        }
    };
    public final HttpRequester.ResponseCallback dislikesListener = new RemovalCallback() {
        @Override
        void onRemoved() {
            listener.onStarted(dislikePosition);
        }
    };
    public final HttpRequester.ResponseCallback watchesListener = new RemovalCallback() {
        @Override
        void onRemoved() {
            listener.onProgress(watchPosition);
        }
    };

    /**
     * With profileToken "P", action "/add/likes/", token "T" and contentId "c1", this gives
     * baseUrl + spideo_path + "P/add/likes/T?mvsId=c1". The tokens and the id go in unencoded.
     */
    private static String url(String action, String contentId, String profileToken, String token) {
        return App.baseUrl + App.resources.getString(R.string.spideo_path) + profileToken + action + token + "?mvsId=" + contentId;
    }

    /**
     * Loads the personal detail page; its body is handed to onDetailLoaded.
     */
    public void loadVitrine(String url) {
        // The URL is used as given, not built by url(); a failure goes to onRequestFailed.
        requester.request(false, url, null, null, 1, new Callback() {
            @Override
            void onAnswer(byte[] data) {
                // The body is decoded with the platform default charset, which is UTF-8 on
                // Android.
                listener.onDetailLoaded(new String(data));
            }
        });
    }

    public void like(String contentId, String profileToken, String token) {
        sendOpinion("/add/likes/", 1, contentId, profileToken, token);
    }

    public void dislike(String contentId, String profileToken, String token) {
        sendOpinion("/add/dislikes/", -1, contentId, profileToken, token);
    }

    public void neutral(String contentId, String profileToken, String token) {
        sendOpinion("/add/neutrals/", 0, contentId, profileToken, token);
    }

    /**
     * rating is 1, -1 or 0 as passed by like, dislike and neutral. A failure goes to
     * onOpinionFailed, not onRequestFailed.
     */
    private void sendOpinion(String action, final int rating, String contentId, String profileToken, String token) {
        requester.request(false, url(action, contentId, profileToken, token), null, null, 1, new Callback() {
            @Override
            void onAnswer(byte[] data) {
                listener.onRating(rating);
            }

            @Override
            void onFailed(int statusCode) {
                listener.onOpinionFailed(statusCode);
            }
        });
    }

    public void addToPlaylist(String contentId, String profileToken, String token) {
        requester.request(false, url("/add/playlist/", contentId, profileToken, token), null, null, 1, new Callback() {
            @Override
            void onAnswer(byte[] data) {
                // Additions always report position 0; only removals carry a real position.
                listener.onPlaylistUpdated(true, 0);
            }
        });
    }

    /**
     * position is the item's place in the caller's list, given back to onPlaylistUpdated.
     */
    public void removeFromPlaylist(String contentId, String profileToken, String token, final int position) {
        requester.request(false, url("/remove/playlist/", contentId, profileToken, token), null, null, 1, new Callback() {
            @Override
            void onAnswer(byte[] data) {
                listener.onPlaylistUpdated(false, position);
            }
        });
    }

    /**
     * Records the page view; the answer tells whether the content is in the playlist.
     */
    public void trackPageView(String contentId, String profileToken, String token) {
        requester.request(false, url("/add/views/", contentId, profileToken, token), null, null, 1, new Callback() {
            @Override
            void onAnswer(byte[] data) throws Exception {
                // A body that is not JSON, or that lacks a boolean "inPlaylist", throws. Callback
                // only logs that, so the listener hears nothing.
                listener.onPlaylistStatus(new JSONObject(new String(data)).getBoolean("inPlaylist"));
            }
        });
    }

    /**
     * The three track calls record that an opinion choice was offered for the content.
     */
    public void trackLike(String contentId, String title, String profileToken, String token) {
        track("/add/offers/likes/", contentId, title, profileToken, token);
    }

    public void trackDislike(String contentId, String title, String profileToken, String token) {
        track("/add/offers/dislikes/", contentId, title, profileToken, token);
    }

    public void trackNeutral(String contentId, String title, String profileToken, String token) {
        track("/add/offers/neutrals/", contentId, title, profileToken, token);
    }

    private void track(String action, String contentId, String title, String profileToken, String token) {
        // Only the title is encoded here. An answer is only logged, and a failure goes to
        // onRequestFailed.
        requester.request(false, url(action, contentId, profileToken, token) + "&title=" + Uri.encode(title), null, null, 1, new Callback() {
            @Override
            void onAnswer(byte[] data) {
                Logger.debug("== PlaylistManager ==> tracked " + action);
            }
        });
    }

    /**
     * Hands a successful answer to onAnswer and a failure to onFailed (onRequestFailed unless
     * overridden) when a listener is set; an unreadable answer is only logged.
     */
    private abstract class Callback implements HttpRequester.ResponseCallback {
        /**
         * Anything thrown here is caught and logged in onSuccess, so parse errors never reach the
         * listener.
         */
        abstract void onAnswer(byte[] data) throws Exception;

        void onFailed(int statusCode) {
            listener.onRequestFailed(statusCode);
        }

        @Override
        public final void onSuccess(int statusCode, byte[] data) {
            // Without a listener, a successful answer is dropped without even a log line.
            if (listener != null) {
                try {
                    onAnswer(data);
                } catch (Exception e) {
                    Logger.error("== PlaylistManager ==> unreadable answer: " + e);
                }
            }
        }

        @Override
        public final void onFailure(int statusCode, byte[] data) {
            // A failure is logged even when no listener is set.
            Logger.error("== PlaylistManager ==> request failed: " + statusCode);
            if (listener != null) {
                onFailed(statusCode);
            }
        }
    }

    /**
     * A removal from the likes, dislikes or watches list: the item's position goes to onRemoved,
     * onStarted or onProgress; a failed removal is only logged.
     */
    private abstract class RemovalCallback extends Callback {
        abstract void onRemoved();

        @Override
        final void onAnswer(byte[] data) {
            onRemoved();
        }

        /**
         * A failed removal reaches no listener method, so the caller keeps the item in its list;
         * the failure only shows in the log.
         */
        @Override
        final void onFailed(int statusCode) {
        }
    }

    public interface PlaylistCallback extends EventListener {
        void onPlaylistStatus(boolean inPlaylist);

        void onPlaylistUpdated(boolean inPlaylist, int position);

        void onRating(int rating);

        void onRemoved(int position);

        // the removals from the dislikes and from the watches, with the item's position
        default void onStarted(int position) {
        }

        default void onProgress(int position) {
        }

        default void onOpinionFailed(int statusCode) {
        }

        default void onRequestFailed(int statusCode) {
        }

        void onDetailLoaded(String response);
    }
}
