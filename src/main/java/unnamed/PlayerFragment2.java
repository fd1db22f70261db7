/*
 * Plays one program or a season of episodes on a leanback screen. It parses detailJson, pages in
 * missing episodes, can show an age-rating banner, reads the user's resume position, then fetches
 * the media URL list, picks a stream and builds a PlaybackController whose preparer matches the
 * stream type. Player state callbacks drive the progress bar, audio focus, media-session state, a
 * one-time resume seek, audio and subtitle selection, and moving on to the next episode. Three
 * handlers run repeating or delayed work: an 80 ms subtitle poll, a 1 s bitrate sampler that
 * periodically sends a ping log, and main-thread delays for the banner and the post-seek restart.
 * Errors are added to the ping log and shown once in a retry dialog.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.PlayerActivity;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPlayerActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.external.CplayJni;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.fragmentsleanback.LeanbackDetailFragment;
import com.sysavex.canalplay.prod.fragmentsleanback.player.LeanbackPlayerControlsFragment;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.SubtitleLayout;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerFragment2 extends Fragment implements SurfaceHolder.Callback, PlaybackController.PlayerEventListener, PlaybackController.PlayerListener {

    /**
     * Null until preparePlayer builds it, and null again after releasePlayer or stopPlayback; most
     * callbacks check it before use.
     */
    public PlaybackController player;
    /**
     * Created together with player and reset and dropped in releasePlayer; it receives the
     * player's extra video and error events.
     */
    private PlaybackClock playerStats;
    /**
     * programTitle and programSubtitle are set on each play attempt and fill the controls'
     * description row in preparePlayer.
     */
    private String programTitle;
    private String programSubtitle;
    /**
     * Episode image or the program's 16:9 image, falling back to urlImage; used for the controls
     * artwork and the media-session art.
     */
    String posterUrl;
    private VideoInfo videoToPlay;
    private String contentId;
    /**
     * 0 for URLs containing .ism, 2 for .m3u8, 4 otherwise; playUrlCallback sets it and
     * createPlayer chooses its preparer by it.
     */
    private int streamType;
    public boolean isTrailer;
    /**
     * Cue source parsed by adParser from the .vtt response; when non-null, the subtitle poll reads
     * it in preference to subtitleSchedule.
     */
    private AdSchedule adSchedule;
    /**
     * Fallback cue source built from the .smi subtitle URL when the .vtt request fails or adParser
     * throws.
     */
    private SamiParser subtitleSchedule;
    /**
     * Zero or less plays the program itself; a positive value selects the episode with that
     * number, or the first episode when it is below all listed numbers.
     */
    public int episodeNumber;
    /**
     * Display and tracking title built per play attempt, e.g. "Show S1 - Ep2 : Name" for an
     * episode or "Film - Bande annonce" for a trailer.
     */
    String title;
    /**
     * Assigned from outside; preparePlayer and the ready state use it without a null check, so it
     * must be set before playback starts.
     */
    public LeanbackPlayerControlsFragment playerControlsFragment;
    /**
     * Shared parse target: showDetail holds the program, its informations and episode list, and
     * browsing receives the personalised detail.
     */
    private final DetailPageState detailHolder;
    private AsyncTask<Void, Void, Bitmap> metadataTask;

    private final String logTag;
    private final HttpRequester logRequester;
    /**
     * statsEntries holds samples as start;id;count and errorEntries holds code;seconds;label
     * strings; both are joined newest first with | when sent.
     */
    private final ArrayList<String> statsEntries;
    private final ArrayList<String> errorEntries;
    private final PingLogger.ResultListener statsListener;
    private final int maxPlayers;
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private final Handler mainHandler;
    /**
     * Posted 500 ms after the resume seek to restart playback and hide the controls overlay after
     * a delay.
     */
    private final Runnable seekRunnable;
    private final Handler subtitleHandler;
    private final Handler statsHandler;
    /**
     * Start position handed to preparePlayer; every assignment in this class sets it to 0.
     */
    private int episodeRetryCount;
    /**
     * Latches once an error dialog is shown, so later errors neither stack dialogs nor release the
     * player again; playCurrentContent clears it.
     */
    private boolean errorShown;
    /**
     * The three stats fields track the current run of 1-second samples: statsLastSecond is the
     * video format id plus one (-1 means no run), statsStartSecond the bitrate divided by 1000,
     * statsSecondCount the repeats.
     */
    private int statsLastSecond;
    private int statsSecondCount;
    private int statsStartSecond;
    private final Runnable statsRunnable;
    private final AdParser adParser;
    private final LicenseInfoListener errorListener;
    /**
     * Latest license-info code and message; the DRM error dialog shows them when both are
     * non-empty.
     */
    private String lastErrorCode;
    private String lastErrorMessage;
    /**
     * True when an original-language audio track is active; onCues draws cues only while it is
     * set.
     */
    private boolean vostEnabled;
    private final Runnable subtitleRunnable;
    /**
     * Streak of load errors; every bandwidth sample resets it, and the 11th consecutive error
     * shows the dialog and restarts it.
     */
    private int bufferingErrorCount;
    /**
     * Passed into each new PlaybackClock, so its callbacks see this fragment's state.
     */
    private final PlaybackErrorListener bandwidthListener;
    /**
     * playbackPosition is a percentage of the duration (0 to 100) read from the personalised
     * detail; resumeAtStart makes the first ready state seek there once.
     */
    private boolean resumeAtStart;
    private float playbackPosition;
    /**
     * Buffering events since the last TOO_MUCH_BUFFERING entry; the media-URL callbacks reset it
     * to 0.
     */
    private int bufferingCount;
    private final HttpRequester.ResponseCallback playUrlCallback;
    /**
     * Set by a load error so the next onVideoError reports a connection problem rather than an
     * internal one; each prepare and that report clear it.
     */
    private boolean connectionFailed;
    private final Runnable hideCsaRunnable;
    private final Runnable showCsaRunnable;
    private final HttpRequester.ResponseCallback subtitleCallback;
    private PingLogger statsReporter;

    // Views
    private View rootView;
    private AspectRatioFrameLayout aspectRatioFrame;
    private SurfaceView surfaceView;
    private SubtitleLayout subtitleView;
    private LinearLayout csaLayout;
    private TextView csaMessageView;
    private TextView csaCodeView;
    /**
     * Looked up in the host activity rather than in rootView; every use below checks it for null.
     */
    private ProgressBar progressBar;

    // State
    private String currentStatsEntry;
    private String detailUrl;
    /**
     * Set on each prepare so that the first buffering state applies the profile-based audio choice
     * exactly once.
     */
    private boolean pendingTrackSelection;
    private boolean dialogCancelled;
    /**
     * Episode-page URL from outside; fetchMoreEpisodes rewrites its get and from parameters.
     */
    public String episodesUrl;
    MediaSession mediaSession;
    /**
     * Must hold the detail JSON before onCreateView, because loadContent parses it on first view
     * creation.
     */
    public String detailJson;

    /**
     * Returns the first unprotected "Bande annonce" entry by container preference, or null. Every
     * entry must have non-null functionalType, encryption and videoUrl. Example: an .mp4 trailer
     * at index 0 and an .ism trailer at index 3 return index 3.
     */
    static VideoInfo findTrailer(ArrayList<VideoInfo> videoList) {
        // Priority: Smooth Streaming, then MP4, then HLS
        for (int i = 0, size = videoList.size(); i < size; i++) {
            if (videoList.get(i).functionalType.equalsIgnoreCase("Bande annonce")
                    && videoList.get(i).encryption.equalsIgnoreCase("Non protégé")
                    && videoList.get(i).videoUrl.contains(".ism")) {
                return videoList.get(i);
            }
        }
        for (int i = 0, size = videoList.size(); i < size; i++) {
            if (videoList.get(i).functionalType.equalsIgnoreCase("Bande annonce")
                    && videoList.get(i).encryption.equalsIgnoreCase("Non protégé")
                    && videoList.get(i).videoUrl.contains(".mp4")) {
                return videoList.get(i);
            }
        }
        for (int i = 0, size = videoList.size(); i < size; i++) {
            if (videoList.get(i).functionalType.equalsIgnoreCase("Bande annonce")
                    && videoList.get(i).encryption.equalsIgnoreCase("Non protégé")
                    && videoList.get(i).videoUrl.contains(".m3u8")) {
                return videoList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose functionalType is "Film" and whose encryption matches the DRM
     * value below, ignoring case. It returns null if there is none, which playUrlCallback turns
     * into the internal error.
     */
    static VideoInfo findFilm(ArrayList<VideoInfo> videoList) {
        // First Widevine-protected film stream
        for (int i = 0, size = videoList.size(); i < size; i++) {
            if (videoList.get(i).functionalType.equalsIgnoreCase("Film")
                    && videoList.get(i).encryption.equalsIgnoreCase("DRM Widevine")) {
                return videoList.get(i);
            }
        }
        return null;
    }

    /**
     * Builds the engine once per release cycle, then prepares, starts and binds it to the surface.
     * It pushes the title, artwork, episode row and media metadata to the controls fragment.
     * Requires videoToPlay, surfaceView and playerControlsFragment to be set; startPosition only
     * matters when a new player is created.
     */
    private void preparePlayer(int startPosition) {
        // Cleared so a later onVideoError counts as internal unless a fresh load error sets it
        // again.
        connectionFailed = false;
        if (videoToPlay.videoUrl == null) {
            ToastHelper.showToast(App.appContext, "Vidéo actuellement indisponible", Toast.LENGTH_SHORT);
            finishActivity();
        }
        if (player == null) {
            // createPlayer returns null for an empty URL after closing the activity, and then
            // nothing below runs.
            PlaybackController.Preparer createdPlayer = createPlayer();
            if (createdPlayer != null) {
                player = new PlaybackController(createdPlayer);
                player.addVideoListener(this);
                player.eventListener = this;
                player.seekTo(startPosition);
                playerStats = new PlaybackClock(bandwidthListener);
                // playerStats measures time from this moment, just before the engine is prepared.
                playerStats.startTime = SystemClock.elapsedRealtime();
                player.extraVideoOptionsListener = playerStats;
                player.extraErrorsListener = playerStats;
            }
        }
        if (player != null) {
            // The next buffering state calls selectAudioTrack(true) once, when tracks are known.
            pendingTrackSelection = true;
            player.prepare();
            player.play();
            // The surface is attached here as well as in the surface callbacks, because the
            // surface may already exist before the player does.
            player.setVideoSurface(surfaceView.getHolder().getSurface());

            LeanbackPlayerControlsFragment fragment = playerControlsFragment;
            PlayerControl playerEngine = player.playerMessages;
            boolean isTrailer = this.isTrailer;
            String contentId = this.contentId;
            String programTitle = this.programTitle;
            String programSubtitle = this.programSubtitle;
            String theaterImageUrl = posterUrl;
            DetailPageState detailHolder = this.detailHolder;
            fragment.player = playerEngine;
            fragment.playingMvsId = contentId;
            fragment.positionSaveDisabled = isTrailer;
            fragment.primaryActionsAdapter.notifyArrayItemRangeChanged(0, fragment.primaryActionsAdapter.size());
            fragment.startProgressUpdates();
            // The artwork callback is made once per controls fragment and reused for every later
            // image request.
            if (fragment.artworkCallback == null) {
                fragment.artworkCallback = fragment.new ArtworkLoadCallback(fragment.controlsRow);
            }
            try {
                if (!TextUtils.isEmpty(theaterImageUrl)) {
                    // URLs containing /1242/ take the shorter chain. Others also pass img34H
                    // divided by App.textScale, truncated to int, as both int arguments; e.g. 400
                    // and 1.5 give 266.
                    if (theaterImageUrl.contains("/1242/")) {
                        App.imageLoader.a(theaterImageUrl).a(android.R.color.transparent).a().a(fragment.artworkCallback);
                    } else {
                        App.imageLoader.a(theaterImageUrl).a(android.R.color.transparent).a()
                                .a((int) (App.resources.getInteger(R.integer.img34H) / App.textScale),
                                        (int) (App.resources.getInteger(R.integer.img34H) / App.textScale))
                                .b().a(fragment.artworkCallback);
                    }
                }
            } catch (OutOfMemoryError oom) {
                // An OutOfMemoryError from the image request clears the image cache, and the rest
                // of the controls setup still runs.
                App.clearImageCache();
            }
            DescriptionPresenter descHelper = fragment.presenterHelper;
            descHelper.title = programTitle;
            descHelper.category = programSubtitle;
            // Row 0 is redrawn so it picks up the new title and subtitle set on the description
            // presenter.
            fragment.rowsAdapter.notifyArrayItemRangeChanged(0, 1);
            fragment.playPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PAUSE);
            fragment.refreshActionItem(fragment.playPauseAction);
            // Drops the item at index 1 if present; a new episode row is appended only in the
            // branch that creates the episode adapter.
            fragment.rowsAdapter.removeItems(1, 1);
            // The header uses id 1 and the season number, e.g. "Episodes de la saison 2".
            if (detailHolder.showDetail.episodes.size() > 0) {
                if (fragment.moreActionsAdapter == null) {
                    fragment.moreActionsAdapter = new ArrayObjectAdapter(new EpisodePresenter(detailHolder));
                    fragment.moreActionsAdapter.addAll(0, detailHolder.showDetail.episodes);
                    HeaderItem header = new HeaderItem(1L, "Episodes de la saison " + detailHolder.showDetail.informations.seasonNumber);
                    ListRow row = new ListRow(header, fragment.moreActionsAdapter);
                    fragment.rowsAdapter.add(row);
                } else {
                    fragment.moreActionsAdapter.clear();
                    fragment.moreActionsAdapter.addAll(0, detailHolder.showDetail.episodes);
                    fragment.moreActionsAdapter.notifyArrayItemRangeChanged(0, fragment.moreActionsAdapter.size());
                }
            }
            Logger.debug("updateMetadata");
            MediaMetadata.Builder metaBuilder = new MediaMetadata.Builder();
            // Cancelling the previous task keeps its late result from overwriting the new title
            // and art.
            if (metadataTask != null) {
                metadataTask.cancel(true);
                metadataTask = null;
            }
            // The thread pool keeps the image fetch from queuing behind the serial executor used
            // for episode paging.
            metadataTask = new MetadataUpdateTask(this, metaBuilder)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds every listener, callback and runnable the fragment uses. They close over its fields
     * and start running only when onResume, onCreateView, the network callbacks or the player call
     * them.
     */
    public PlayerFragment2() {
        detailHolder = new DetailPageState();
        logTag = "LOG_EXOPLAYER_FRAG";
        logRequester = new HttpRequester();
        statsEntries = new ArrayList<>();
        errorEntries = new ArrayList<>();
        // Ping result: errorCode 0 with a value over 5, or errorCode 1, shows the five_player_max
        // message and closes the activity.
        statsListener = new PingLogger.ResultListener() {
            @Override
            public final void onResult(int errorCode, int value) {
                Logger.debug("== onPlayerPong ==> " + errorCode + " - " + value);
                if ((errorCode == 0 && value > 5) || errorCode == 1) {
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.five_player_max), Toast.LENGTH_LONG);
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        };
        maxPlayers = 80;
        // Transient or permanent focus loss pauses the engine and regaining focus restarts it;
        // other focus codes are ignored.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public final void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if (player != null && player.playerMessages != null) {
                        player.playerMessages.pause();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    if (player != null && player.playerMessages != null) {
                        player.playerMessages.start();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (player != null && player.playerMessages != null) {
                        player.playerMessages.pause();
                    }
                }
            }
        };
        mainHandler = new Handler();
        seekRunnable = new Runnable() {
            @Override
            public final void run() {
                if (player != null && player.playerMessages != null) {
                    player.playerMessages.start();
                }
                if (playerControlsFragment != null) {
                    playerControlsFragment.hideOverlayAfterDelay(1000);
                }
            }
        };
        subtitleHandler = new Handler();
        statsHandler = new Handler();
        episodeRetryCount = 0;
        errorShown = false;
        statsLastSecond = -1;
        statsSecondCount = 0;
        // Reposts itself every second and samples only while playing. A sample with the same
        // format id as the last one extends the current run. A new id closes the run into
        // statsEntries and starts another. After the interval elapses, the open entry is added and
        // both lists are sent and reset.
        statsRunnable = new Runnable() {
            // elapsedMs grows by 1000 per playing sample. intervalMs starts at 20000 and is
            // replaced by a positive initial offset before the first send, and by a positive ping
            // interval after it.
            int elapsedMs = 0;
            int intervalMs = 20000;
            boolean isFirstReport = true;

            @Override
            public final void run() {
                if (player != null && player.playerMessages != null && player.playerMessages.isPlaying()) {
                    try {
                        // The format id must parse as an integer; a non-numeric id throws and the
                        // whole sample is skipped by the catch.
                        int currentSecond = Integer.valueOf(player.videoFormat.id).intValue() + 1;
                        if (currentSecond != statsLastSecond) {
                            // A run with only its first sample has count 0 and is dropped.
                            // Example: ids 3,3,3 then 5 at 2500000 bps log "2500;4;2", then a run
                            // starts at 6.
                            if (statsSecondCount > 0) {
                                currentStatsEntry = statsStartSecond + ";" + statsLastSecond + ";" + statsSecondCount;
                                statsEntries.add(currentStatsEntry);
                                Logger.debug("logVideoStats.add ==> " + videoToPlay.productId + " - " + statsStartSecond + ";" + statsLastSecond + ";" + statsSecondCount);
                                statsSecondCount = 0;
                            }
                            statsStartSecond = player.videoFormat.bitrate / 1000;
                            statsLastSecond = currentSecond;
                        } else {
                            statsSecondCount++;
                            currentStatsEntry = statsStartSecond + ";" + statsLastSecond + ";" + statsSecondCount;
                            Logger.debug("1sec ==> " + currentStatsEntry);
                        }
                        if (isFirstReport) {
                            if (RemoteConfiguration.getPlayerPingInitialPingOffset() > 0) {
                                intervalMs = RemoteConfiguration.getPlayerPingInitialPingOffset();
                            }
                        } else {
                            if (RemoteConfiguration.getPlayerPingInterval() > 0) {
                                intervalMs = RemoteConfiguration.getPlayerPingInterval();
                            }
                        }
                        // The check is strict and runs before the increment, so with 20000 the
                        // send happens on the 22nd playing sample (checked at elapsed 21000) and
                        // again 22 samples later.
                        if (elapsedMs > intervalMs) {
                            elapsedMs = 0;
                            if (isFirstReport) {
                                isFirstReport = false;
                            }
                            // Resetting statsLastSecond to -1 makes the next sample start a new
                            // run instead of extending the one just sent.
                            statsEntries.add(currentStatsEntry);
                            statsReporter.sendLog(videoToPlay.pageId, joinStats(statsEntries), joinStats(errorEntries));
                            statsEntries.clear();
                            errorEntries.clear();
                            statsSecondCount = 0;
                            statsLastSecond = -1;
                        } else {
                            elapsedMs += 1000;
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
                // Reposted even when paused or after an exception, so sampling continues until
                // flushStats or onDestroy removes it.
                statsHandler.postDelayed(this, 1000L);
            }
        };
        adParser = new AdParser();
        // Records the latest license-info code and message for the DRM dialog. For subscribers it
        // also tracks them with account, time and product id.
        errorListener = new LicenseInfoListener() {
            @Override
            public final void onLicenseInfo(String from, String errorMsg) {
                lastErrorCode = from;
                lastErrorMessage = errorMsg;
                if (PassSdkHelper.isSubscribed()) {
                    Tracker.getInstance().track(
                            new TrackingEvent("Exoplayer Errors")
                                    .addParam("account",
                                            PassManager.getEmail(App.appContext) + "|" +
                                                    String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" +
                                                    System.currentTimeMillis() + "|" +
                                                    videoToPlay.productId + "|error:" + from)
                                    .addParam("productId", videoToPlay.productId)
                                    .addParam("error", from + ": " + errorMsg)
                    );
                }
            }
        };
        vostEnabled = false;
        // Every 80 ms, while VOST is on and the engine plays, pushes cues for the current
        // position. adSchedule gets player.getCurrentPosition() times 1000 (12345 becomes
        // 12345000); otherwise subtitleSchedule gets the engine's position as an int. With no
        // source, or with VOST off, the cues are cleared.
        subtitleRunnable = new Runnable() {
            @Override
            public final void run() {
                if (vostEnabled) {
                    if (player != null && player.playerMessages != null && player.playerMessages.isPlaying()) {
                        try {
                            if (adSchedule != null) {
                                long position = player.getCurrentPosition();
                                List<SubtitleCue> adCues = adSchedule.getAdCues(position * 1000L);
                                onCues(adCues);
                            } else if (subtitleSchedule != null) {
                                long position = player.playerMessages.getCurrentPosition();
                                List<SubtitleCue> cues = subtitleSchedule.getCues((int) position);
                                onCues(cues);
                            } else {
                                onCues(null);
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                } else {
                    onCues(null);
                }
                subtitleHandler.postDelayed(this, 80L);
            }
        };
        bufferingErrorCount = 0;
        // Each error callback adds a code;seconds;label entry, e.g. "1;<epoch
        // seconds>;UNABLE_TO_OPEN_VIDEO", and tracks subscribers. Renderer, DRM, decoder and
        // crypto errors show the one-time dialog at once; load errors do so only after a streak.
        bandwidthListener = new PlaybackErrorListener() {
            @Override
            public final void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
                Logger.debug("onBandwidthSample " + elapsedMs + " " + bytesTransferred + " " + bitrateEstimate);
                // Any bandwidth sample ends the load-error streak.
                bufferingErrorCount = 0;
            }

            @Override
            public final void onRendererInitializationError(Exception e) {
                errorEntries.add("1;" + System.currentTimeMillis() / 1000L + ";UNABLE_TO_OPEN_VIDEO");
                showErrorDialog("Erreur de lecture", "Le player a recontré une erreur lors de son initialisation - Code 1");
                Logger.debug("onRendererInitializationError");
                if (PassSdkHelper.isSubscribed()) {
                    Tracker.getInstance().track(
                            new TrackingEvent("Exoplayer Errors")
                                    .addParam("account",
                                            PassManager.getEmail(App.appContext) + "|" +
                                                    String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" +
                                                    System.currentTimeMillis() + "|" +
                                                    videoToPlay.productId + "|error:onRendererInitializationError")
                                    .addParam("productId", videoToPlay.productId)
                                    .addParam("error", "onRendererInitializationError")
                    );
                }
            }

            @Override
            public final void onDrmSessionManagerError(Exception e) {
                // The stored license code and message are shown when both are non-empty; otherwise
                // the generic Code 2 text is used.
                if (!TextUtils.isEmpty(lastErrorCode) && !TextUtils.isEmpty(lastErrorMessage)) {
                    showErrorDialog("Erreur de lecture",
                            "Le player n'a pas n'a pas réussi à initialiser la DRM pour lire la vidéo - " + lastErrorCode + ": " + lastErrorMessage);
                } else {
                    showErrorDialog("Erreur de lecture",
                            "Le player n'a pas n'a pas réussi à initialiser la DRM pour lire la vidéo - Code 2");
                }
                errorEntries.add("a;" + System.currentTimeMillis() / 1000L + ";DRM_PROBLEM");
                Logger.debug("onDrmSessionManagerError");
                if (PassSdkHelper.isSubscribed()) {
                    Tracker.getInstance().track(
                            new TrackingEvent("Exoplayer Errors")
                                    .addParam("account",
                                            PassManager.getEmail(App.appContext) + "|" +
                                                    String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" +
                                                    System.currentTimeMillis() + "|" +
                                                    videoToPlay.productId + "|error:onDrmSessionManagerError")
                                    .addParam("productId", videoToPlay.productId)
                                    .addParam("error", "onDrmSessionManagerError")
                    );
                }
            }

            @Override
            public final void onDrmKeysLoaded() {
            }

            @Override
            public final void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
                errorEntries.add("9;" + System.currentTimeMillis() / 1000L + ";UNSUPPORTED_VIDEO_FORMAT");
                showErrorDialog("Erreur de lecture", "Le player n'a pas n'a pas réussi à décoder la vidéo - Code 3");
                Logger.debug("onDecoderInitializationError");
                if (PassSdkHelper.isSubscribed()) {
                    Tracker.getInstance().track(
                            new TrackingEvent("Exoplayer Errors")
                                    .addParam("account",
                                            PassManager.getEmail(App.appContext) + "|" +
                                                    String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" +
                                                    System.currentTimeMillis() + "|" +
                                                    videoToPlay.productId + "|error:onDecoderInitializationError")
                                    .addParam("productId", videoToPlay.productId)
                                    .addParam("error", "onDecoderInitializationError")
                    );
                }
            }

            @Override
            public final void onCryptoError(MediaCodec.CryptoException e) {
                errorEntries.add("a;" + System.currentTimeMillis() / 1000L + ";DRM_PROBLEM");
                showErrorDialog("Erreur de lecture", "Désolé, la date de validité de ce contenu vient d’être dépassée. Vous ne pouvez plus le regarder. Pour plus d’informations, rendez-vous sur l’assistance de STREAMBOX - Code 4 - " + e.getMessage());
                Logger.debug("onCryptoError");
                if (PassSdkHelper.isSubscribed()) {
                    Tracker.getInstance().track(
                            new TrackingEvent("Exoplayer Errors")
                                    .addParam("account",
                                            PassManager.getEmail(App.appContext) + "|" +
                                                    String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" +
                                                    System.currentTimeMillis() + "|" +
                                                    videoToPlay.productId + "|error:onCryptoError")
                                    .addParam("productId", videoToPlay.productId)
                                    .addParam("error", "onCryptoError")
                    );
                }
            }

            @Override
            public final void onLoadError(int errorCode) {
                errorEntries.add("2;" + System.currentTimeMillis() / 1000L + ";VIDEO_BLOCKED_WHILE_LOADING");
                Logger.debug("onLoadError " + errorCode);
                connectionFailed = true;
                bufferingErrorCount++;
                // The increment comes first, so the dialog appears on the 11th load error with no
                // bandwidth sample in between, and the counter restarts.
                if (bufferingErrorCount > 10) {
                    bufferingErrorCount = 0;
                    showErrorDialog("Erreur de lecture", "Le player n'a pas réussi à se connecter à Internet - Code 5");
                    errorEntries.add("3;" + System.currentTimeMillis() / 1000L + ";VIDEO_IS_CUT");
                    if (PassSdkHelper.isSubscribed()) {
                        Tracker.getInstance().track(
                                new TrackingEvent("Exoplayer Errors")
                                        .addParam("account",
                                                PassManager.getEmail(App.appContext) + "|" +
                                                        String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" +
                                                        System.currentTimeMillis() + "|" +
                                                        videoToPlay.productId + "|error:onLoadError")
                                        .addParam("productId", videoToPlay.productId)
                                        .addParam("error", "onLoadError")
                        );
                    }
                }
            }
        };
        bufferingCount = 0;
        // Parses detail.informations.videoURLs into VideoInfo entries tagged with contentId and
        // picks a trailer or film. It normalises Smooth Streaming URLs and calls preparePlayer at
        // episodeRetryCount, then tracks a play event. Any exception outside the list parsing
        // closes the activity.
        playUrlCallback = new HttpRequester.ResponseCallback() {
            @Override
            public final void onSuccess(int statusCode, byte[] responseBody) {
                try {
                    bufferingCount = 0;
                    JSONObject json = new JSONObject(new String(responseBody));
                    ArrayList<VideoInfo> videoList = new ArrayList<>();
                    // A bad entry stops the parsing there; the entries parsed before it are kept.
                    try {
                        JSONArray videoArray = json.getJSONObject("detail").getJSONObject("informations").getJSONArray("videoURLs");
                        for (int i = 0, length = videoArray.length(); i < length; i++) {
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.pageId = contentId;
                            VideoInfo.parse(videoInfo, videoArray.getJSONObject(i));
                            Logger.debug("added video to videoUrls");
                            videoList.add(videoInfo);
                        }
                    } catch (Exception ignored) {
                    }
                    videoToPlay = null;
                    if (isTrailer) {
                        videoToPlay = findTrailer(videoList);
                    } else {
                        videoToPlay = findFilm(videoList);
                    }
                    // With no matching stream, the internal error is shown and no player is
                    // prepared.
                    if (videoToPlay == null) {
                        PlayerActivity.getInstance().showInternalError();
                        Logger.error("== preparePlayBackPosition == videoToPlay is null");
                        return;
                    }

                    // 0: Smooth Streaming, 2: HLS, 4: other
                    if (videoToPlay.videoUrl.contains(".ism")) {
                        streamType = 0;
                    } else if (videoToPlay.videoUrl.contains(".m3u8")) {
                        streamType = 2;
                    } else {
                        streamType = 4;
                    }
                    // The suffix is appended to every non-empty Smooth Streaming URL that lacks
                    // it; for example "…/a.ism" becomes "…/a.ism/Manifest".
                    if (streamType == 0 && !TextUtils.isEmpty(videoToPlay.videoUrl)
                            && !videoToPlay.videoUrl.contains("/manifest")
                            && !videoToPlay.videoUrl.contains("/Manifest")) {
                        videoToPlay.videoUrl = videoToPlay.videoUrl + "/Manifest";
                    }
                    Logger.debug("==> videoToPlay: " + videoToPlay.productId + " " + videoToPlay.videoUrl);
                    preparePlayer(episodeRetryCount);
                    Tracker.getInstance().track(
                            (TrackingEvent) new TrackingEvent("Play Content")
                                    .addParam("playerType", "Exoplayer")
                                    .addParam("productId", videoToPlay.productId + "|false")
                                    .addParam("title", title)
                                    .addParam("isDownload", "false")
                                    .addParam("profileVost", String.valueOf(PassSdkHelper.isDefaultProfileVost()))
                    );
                } catch (Exception e) {
                    finishActivity();
                }
            }

            @Override
            public final void onFailure(int errorCode, byte[] responseBody) {
                // A failed media-URL request only shows the internal error; nothing is retried.
                bufferingCount = 0;
                try {
                    PlayerActivity.getInstance().showInternalError();
                } catch (Exception ignored) {
                }
            }
        };
        // Fades out the rating banner over 400 ms and then starts the content, so playback follows
        // the banner.
        hideCsaRunnable = new Runnable() {
            @Override
            public final void run() {
                ViewAnimator.fadeOut(csaLayout, 400, 0);
                playCurrentContent();
            }
        };
        // Fills the banner with the generic message plus, for csa values 2 to 5, the matching
        // pictogram and age line; other values keep only the message. It then pops the banner in
        // and schedules hideCsaRunnable after the remote CSA duration.
        showCsaRunnable = new Runnable() {
            @Override
            public final void run() {
                csaMessageView.setText(App.resources.getString(R.string.csaMessage));
                switch (detailHolder.showDetail.informations.csa) {
                    case 2:
                        csaCodeView.setText(App.resources.getString(R.string.picto_csa_10));
                        // The age line is appended to the generic message, with a newline placed
                        // before both.
                        csaMessageView.setText("\n" + csaMessageView.getText() + App.resources.getString(R.string.ten_years_old));
                        break;
                    case 3:
                        csaCodeView.setText(App.resources.getString(R.string.picto_csa_12));
                        csaMessageView.setText("\n" + csaMessageView.getText() + App.resources.getString(R.string.twelve_years_old));
                        break;
                    case 4:
                        csaCodeView.setText(App.resources.getString(R.string.picto_csa_16));
                        csaMessageView.setText("\n" + csaMessageView.getText() + App.resources.getString(R.string.sixteen_years_old));
                        break;
                    case 5:
                        csaCodeView.setText(App.resources.getString(R.string.picto_csa_18));
                        csaMessageView.setText("\n" + csaMessageView.getText() + App.resources.getString(R.string.eighteen_years_old));
                        break;
                }
                ViewAnimator.popIn(csaLayout);
                mainHandler.postDelayed(hideCsaRunnable, RemoteConfiguration.getCsaDuration());
            }
        };
        // A response that adParser parses becomes adSchedule. A parse exception or a request
        // failure falls back to a SamiParser built from the original subtitle URL.
        subtitleCallback = new HttpRequester.ResponseCallback() {
            @Override
            public final void onSuccess(int statusCode, byte[] responseBody) {
                try {
                    adSchedule = adParser.parse(responseBody, responseBody.length);
                } catch (Exception e) {
                    try {
                        subtitleSchedule = new SamiParser(videoToPlay.subtitleUrl);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public final void onFailure(int errorCode, byte[] responseBody) {
                try {
                    subtitleSchedule = new SamiParser(videoToPlay.subtitleUrl);
                } catch (Exception ignored) {
                }
            }
        };
    }

    /**
     * Inflates and wires the views only on the first call, because rootView is kept. It makes sure
     * a pass token exists, creates the ping reporter with that token and calls loadContent. A new
     * active MediaSession is created on every call.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_leanback_exoplayer, container, false);
            progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);
            csaLayout = (LinearLayout) rootView.findViewById(R.id.csaLayout);
            csaCodeView = (TextView) rootView.findViewById(R.id.csaCode);
            csaCodeView.setTypeface(CPlayFont.fontBold);
            csaMessageView = (TextView) rootView.findViewById(R.id.csaMessage);
            csaMessageView.setTypeface(CPlayFont.fontRegular);
            aspectRatioFrame = (AspectRatioFrameLayout) rootView.findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) rootView.findViewById(R.id.surface_view);
            // Surface lifecycle events reach this fragment, which passes the surface to the
            // player.
            surfaceView.getHolder().addCallback(this);
            subtitleView = (SubtitleLayout) rootView.findViewById(R.id.subtitles);
            try {
                // Both an empty token and a lookup that throws run initPassSdk before the reporter
                // reads the token.
                if (TextUtils.isEmpty(PassManager.getPassToken(App.appContext))) {
                    PassSdkHelper.initPassSdk();
                }
            } catch (Exception e) {
                PassSdkHelper.initPassSdk();
            }
            // statsReporter has to exist before the stats runnable or playCurrentContent send a
            // log.
            statsReporter = new PingLogger(App.appContext, AppStartup.playerPingUrl,
                    RemoteConfiguration.getPlayerPingScriptInfo(), RemoteConfiguration.getPlayerPingAppId(), PassManager.getPassToken(App.appContext), statsListener);
            loadContent();
        }
        mediaSession = new MediaSession(getActivity(), "StreamBoxMediaService");
        mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Intent mediaButtonIntent = new Intent(getActivity(), LeanbackPlayerActivity.class);
        // Media-button taps open LeanbackPlayerActivity through request code 99, and
        // FLAG_UPDATE_CURRENT replaces any matching pending intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 99, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setSessionActivity(pendingIntent);
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }
        return rootView;
    }

    /**
     * Parses detailJson and builds detailUrl. For a show with episodes, it pages in the missing
     * ones on the serial AsyncTask executor. It then schedules the rating banner 1 s later (csa 2
     * or more, not a trailer) or plays at once. A parse failure shows the internal error.
     */
    public final void loadContent() {
        try {
            ShowDetail.parse(detailHolder.showDetail, new JSONObject(detailJson));
            Logger.debug("detail: " + detailJson);
            // detailUrl is later given to fetchPlaybackPosition, which reads the resume position
            // from it.
            detailUrl = App.baseUrl + App.resources.getString(R.string.spideo_path) + PassSdkHelper.getDefaultProfileEncodedToken()
                    + "/get/contents/" + AuthManager.token + "?mvsId=" + detailHolder.showDetail.informations.mvsContentId;
            if (detailHolder.showDetail.episodes.size() > 0) {
                // The progress bar is shown only when more episodes remain to fetch.
                if (detailHolder.showDetail.episodes.size() < detailHolder.showDetail.paging.totalAvailableContents) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                new AsyncTask() {
                    @Override
                    protected final Object doInBackground(Object[] params) {
                        return fetchMoreEpisodes();
                    }

                    // Runs on the main thread after paging ends, so the playback choice sees the
                    // completed episode list.
                    @Override
                    protected final void onPostExecute(Object result) {
                        try {
                            episodeRetryCount = 0;
                            if (detailHolder.showDetail.informations.csa >= 2 && !isTrailer) {
                                mainHandler.postDelayed(showCsaRunnable, 1000L);
                            } else {
                                playCurrentContent();
                            }
                        } catch (Exception e) {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                            finishActivity();
                        }
                    }

                    // Pages until the list holds paging.total episodes, or a page fails or adds
                    // nothing. For example, with 20 loaded and a page size of 50,
                    // "…?get=100&from=0" becomes "…?get=50&from=20".
                    // Episodes whose contentId is already listed are skipped.
                    private Void fetchMoreEpisodes() {
                        while (detailHolder.showDetail.episodes.size() < detailHolder.showDetail.paging.totalAvailableContents) {
                            String requestUrl = episodesUrl;
                            if (requestUrl.contains("?get=100")) {
                                requestUrl = requestUrl.replace("?get=100", "?get=" + App.pageSizeSmall);
                            } else {
                                requestUrl = requestUrl + "?get=" + App.pageSizeSmall;
                            }
                            if (requestUrl.contains("&from=0")) {
                                requestUrl = requestUrl.replace("&from=0", "&from=" + detailHolder.showDetail.episodes.size());
                            } else {
                                requestUrl = requestUrl + "&from=" + detailHolder.showDetail.episodes.size();
                            }
                            Logger.debug("more episodes: " + requestUrl);
                            try {
                                new HttpRequester();
                                byte[] responseBody = HttpRequester.request(true, requestUrl, null, null, 1);
                                JSONObject json = new JSONObject(new String(responseBody));
                                ShowDetail showDetail = new ShowDetail();
                                ShowDetail.parse(showDetail, json.getJSONObject("detail"));
                                ArrayList<Content> newEpisodes = new ArrayList<>();
                                for (int i = 0; i < showDetail.episodes.size(); i++) {
                                    if (!containsEpisode(detailHolder.showDetail.episodes, showDetail.episodes.get(i))) {
                                        newEpisodes.add(showDetail.episodes.get(i));
                                    }
                                }
                                detailHolder.showDetail.episodes.addAll(detailHolder.showDetail.episodes.size(), newEpisodes);
                                if (newEpisodes.isEmpty()) {
                                    break;
                                }
                            } catch (Exception ignored) {
                                break;
                            }
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                // Same start logic as onPostExecute, run directly because there is nothing to
                // page.
                episodeRetryCount = 0;
                if (detailHolder.showDetail.informations.csa >= 2 && !isTrailer) {
                    mainHandler.postDelayed(showCsaRunnable, 1000L);
                } else {
                    playCurrentContent();
                }
            }
        } catch (Exception e) {
            try {
                PlayerActivity.getInstance().showInternalError();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Publishes a state with the position only while playing (else -1) and speed 1. The action
     * mask always allows play-from-search, play-from-media-id and play/pause, plus prepare on API
     * 24+. It adds pause when the state is playing and play otherwise.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updatePlaybackState(int state) {
        long position = -1;
        if (player != null && player.playerMessages.isPlaying()) {
            position = player.playerMessages.getCurrentPosition();
        }
        long actions;
        if (Build.VERSION.SDK_INT >= 24) {
            actions = PlaybackState.ACTION_PREPARE | PlaybackState.ACTION_PLAY_FROM_SEARCH
                    | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_PAUSE;
        } else {
            actions = PlaybackState.ACTION_PLAY_FROM_SEARCH | PlaybackState.ACTION_PLAY_FROM_MEDIA_ID | PlaybackState.ACTION_PLAY_PAUSE;
        }
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
                .setActions(state == PlaybackState.STATE_PLAYING ? actions | PlaybackState.ACTION_PAUSE : actions | PlaybackState.ACTION_PLAY);
        stateBuilder.setState(state, position, 1.0F);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Linear scan by contentId. A null target id or a null entry throws inside the loop, which is
     * caught per entry and counts as no match.
     */
    private static boolean containsEpisode(ArrayList<Content> episodes, Content target) {
        for (int i = 0, size = episodes.size(); i < size; i++) {
            try {
                if (target.contentId.equals(episodes.get(i).contentId)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Entry point for every play attempt: the first load, the retry button and the next episode.
     * It sends pending stats for the previous video and releases the player. It then chooses the
     * title, image and media URL for a trailer, an episode or the program, and hands the URL to
     * fetchPlaybackPosition.
     */
    public final void playCurrentContent() {
        errorShown = false;
        // Cleared so that only the branch below sets the id used for the resume lookup and watch
        // reporting.
        contentId = null;
        // Pending samples are sent under the previous videoToPlay's pageId before a new stream is
        // picked.
        if (statsEntries.size() > 0) {
            statsEntries.add(currentStatsEntry);
            statsReporter.sendLog(videoToPlay.pageId, joinStats(statsEntries), joinStats(errorEntries));
            statsEntries.clear();
            errorEntries.clear();
            statsSecondCount = 0;
            statsLastSecond = -1;
        }
        releasePlayer();
        title = detailHolder.showDetail.informations.title;
        if (isTrailer) {
            title = title + " - Bande annonce";
            try {
                // The trailer path is urlMedias from its /prod segment on, e.g. "a/b/prod/c" gives
                // "/prod/c". Without /prod, indexOf is -1, substring throws, and the catch shows
                // the internal error.
                String trailerPath = detailHolder.showDetail.informations.urlMedias.substring(
                        detailHolder.showDetail.informations.urlMedias.indexOf("/prod"), detailHolder.showDetail.informations.urlMedias.length());
                programTitle = title;
                programSubtitle = "";
                if (!TextUtils.isEmpty(detailHolder.showDetail.informations.urlImage169)) {
                    posterUrl = detailHolder.showDetail.informations.urlImage169;
                } else {
                    posterUrl = detailHolder.showDetail.informations.urlImage;
                }
                // detailUrl is null because trailers skip the resume lookup in
                // fetchPlaybackPosition.
                fetchPlaybackPosition(App.baseUrl + App.resources.getString(R.string.getMediaUrls)
                        + App.resources.getString(R.string.tokenProspect) + trailerPath.replace("{ECK}", "pcv3"), null);
            } catch (Exception e) {
                PlayerActivity.getInstance().showInternalError();
                Logger.error("== Trailer url construction error ==");
            }
        } else {
            // Episode mode matches episodeNumber in list order. With numbers 3,4,5: a request for
            // 1 plays 3 and snaps episodeNumber to 3, 4 plays 4, and 7 matches nothing and shows
            // the internal error.
            if (episodeNumber > 0) {
                title = detailHolder.showDetail.showInfo.title;
                int episodeCount = detailHolder.showDetail.episodes.size();
                boolean found = false;
                for (int i = 0; i < episodeCount; i++) {
                    if (i == 0 && episodeNumber < detailHolder.showDetail.episodes.get(0).episodeNumber) {
                        // The title becomes e.g. "Show S2 - Ep3 : Name" from the show title,
                        // season number and episode name.
                        title = title + " S" + detailHolder.showDetail.informations.seasonNumber + " - Ep" + detailHolder.showDetail.episodes.get(0).episodeNumber;
                        title = title + " : " + detailHolder.showDetail.episodes.get(0).episodeName;
                        episodeNumber = detailHolder.showDetail.episodes.get(0).episodeNumber;
                        contentId = detailHolder.showDetail.episodes.get(0).mvsContentId;
                        if (!TextUtils.isEmpty(detailHolder.showDetail.episodes.get(0).click.urlMedias)) {
                            programTitle = title;
                            programSubtitle = detailHolder.showDetail.episodes.get(0).summary;
                            posterUrl = detailHolder.showDetail.episodes.get(0).urlImage;
                            episodeNumber = detailHolder.showDetail.episodes.get(0).episodeNumber;
                            fetchPlaybackPosition(detailHolder.showDetail.episodes.get(0).click.urlMedias.replace("{ECK}", DeviceUtils.appSuffix), detailUrl);
                        } else {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                            finishActivity();
                        }
                        found = true;
                        break;
                    }
                    if (episodeNumber == detailHolder.showDetail.episodes.get(i).episodeNumber) {
                        title = title + " S" + detailHolder.showDetail.informations.seasonNumber + " - Ep" + detailHolder.showDetail.episodes.get(i).episodeNumber;
                        title = title + " : " + detailHolder.showDetail.episodes.get(i).episodeName;
                        contentId = detailHolder.showDetail.episodes.get(i).mvsContentId;
                        if (!TextUtils.isEmpty(detailHolder.showDetail.episodes.get(i).click.urlMedias)) {
                            programTitle = title;
                            programSubtitle = detailHolder.showDetail.episodes.get(i).summary;
                            posterUrl = detailHolder.showDetail.episodes.get(i).urlImage;
                            episodeNumber = detailHolder.showDetail.episodes.get(i).episodeNumber;
                            fetchPlaybackPosition(detailHolder.showDetail.episodes.get(i).click.urlMedias.replace("{ECK}", DeviceUtils.appSuffix), detailUrl);
                        } else {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                            finishActivity();
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    try {
                        PlayerActivity.getInstance().showInternalError();
                        Logger.error("== noEpisode found to play ==");
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // Program mode: an empty media URL closes the activity after a toast.
                contentId = detailHolder.showDetail.informations.mvsContentId;
                if (!TextUtils.isEmpty(detailHolder.showDetail.informations.urlMedias)) {
                    programTitle = title;
                    programSubtitle = detailHolder.showDetail.informations.summary;
                    if (!TextUtils.isEmpty(detailHolder.showDetail.informations.urlImage169)) {
                        posterUrl = detailHolder.showDetail.informations.urlImage169;
                    } else {
                        posterUrl = detailHolder.showDetail.informations.urlImage;
                    }
                    fetchPlaybackPosition(detailHolder.showDetail.informations.urlMedias.replace("{ECK}", DeviceUtils.appSuffix), detailUrl);
                } else {
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                    finishActivity();
                }
            }
        }
    }

    /**
     * For a non-trailer, reads the personalised detail at detailUrl to set playbackPosition before
     * requesting the media URL. Success, parse failure, HTTP failure and a thrown request all
     * still end in preparePlayback. Trailers go straight there without a resume position.
     */
    private void fetchPlaybackPosition(final String newUrl, String detailUrl) {
        if (isTrailer) {
            preparePlayback(newUrl);
            return;
        }
        // Reset before the request, so when no position is found the ready state seeks to 0
        // percent.
        resumeAtStart = true;
        playbackPosition = 0.0F;
        try {
            Logger.debug("== vitrine == Url >> " + detailUrl);
            logRequester.request(false, detailUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                @Override
                public final void onSuccess(int statusCode, byte[] responseBody) {
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        ProgramDetail.parse(detailHolder.browsing, json);
                        try {
                            // The program's own position is tried first; when absent, the episodes
                            // array is searched for the entry whose contentID equals contentId.
                            playbackPosition = (float) json.getJSONObject("detailPerso").getJSONObject("informations").getDouble("playbackPosition");
                            Logger.debug("playbackPosition 1>>> " + playbackPosition);
                        } catch (JSONException e) {
                            try {
                                JSONArray episodes = json.getJSONObject("detailPerso").getJSONArray("episodes");
                                for (int i = 0, length = episodes.length(); i < length; i++) {
                                    try {
                                        String episodeId = episodes.getJSONObject(i).getString("contentID");
                                        float position = (float) episodes.getJSONObject(i).getDouble("playbackPosition");
                                        // An entry missing either field is skipped, and the first
                                        // match ends the search.
                                        if (episodeId.equals(contentId)) {
                                            playbackPosition = position;
                                            break;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                        Logger.debug("playbackPosition 2>>> " + playbackPosition);
                    } catch (Exception ignored) {
                    }
                    preparePlayback(newUrl);
                }

                @Override
                public final void onFailure(int errorCode, byte[] responseBody) {
                    preparePlayback(newUrl);
                }
            });
        } catch (Exception e) {
            preparePlayback(newUrl);
        }
    }

    /**
     * Requests the media URL list; playUrlCallback continues from the response.
     */
    private void preparePlayback(String url) {
        Logger.debug("== preparePlayBackPosition ==> " + url);
        logRequester.request(true, url, null, null, 1, playUrlCallback);
    }

    /**
     * Sends pending samples, with the open entry appended, under productId and removes the queued
     * stats run. The entries are not cleared here.
     */
    private void flushStats() {
        try {
            if (statsEntries.size() > 0) {
                statsEntries.add(currentStatsEntry);
                statsReporter.sendLog(videoToPlay.productId, joinStats(statsEntries), joinStats(errorEntries));
            }
            if (statsHandler != null && statsRunnable != null) {
                statsHandler.removeCallbacks(statsRunnable);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reverses the list in place and joins it with |, so the newest entry comes first: [a, b, c]
     * gives "c|b|a" and leaves the caller's list reversed. An empty list gives an empty string.
     */
    private static String joinStats(ArrayList<String> entries) {
        Collections.reverse(entries);
        int size = entries.size();
        String result = "";
        for (int i = 0; i < size; i++) {
            if (i < size - 1) {
                result += entries.get(i) + "|";
            } else {
                result += entries.get(i);
            }
        }
        return result;
    }

    /**
     * Cancels queued subtitle polls and clears the view; onCues(null) clears it whatever
     * vostEnabled is.
     */
    private void stopSubtitles() {
        Logger.debug("== stopPlayingSamiSubs ==");
        if (subtitleHandler != null && subtitleRunnable != null) {
            subtitleHandler.removeCallbacks(subtitleRunnable);
            onCues(null);
        }
    }

    /**
     * On each resume, hides the system UI and reapplies the caption style from system captioning
     * (API 19+). It keeps the user's foreground color and typeface and fixes the other style
     * arguments. It then restarts the stats loop after the remote random delay and the 80 ms
     * subtitle poll.
     */
    @Override
    public final void onResume() {
        super.onResume();
        try {
            DeviceUtils.hideSystemUi(getActivity());
        } catch (Exception ignored) {
        }
        CaptionStyle captionStyle;
        float textSize;
        if (UrlUtils.SDK_INT >= 19) {
            captionStyle = CaptionStyle.parse(((CaptioningManager) App.appContext.getSystemService("captioning")).getUserStyle());
            captionStyle = new CaptionStyle(captionStyle.foregroundColor, 0, 0, 1, Color.BLACK, captionStyle.typeface);
            textSize = ((CaptioningManager) App.appContext.getSystemService("captioning")).getFontScale();
        } else {
            captionStyle = CaptionStyle.defaultStyle;
            textSize = 1.0F;
        }
        subtitleView.setStyle(captionStyle);
        // Size is the user's font scale times 0.0533 as a fraction, e.g. scale 1.5 gives about
        // 0.08.
        subtitleView.setFractionalTextSize(textSize * 0.0533F);
        // flushStats sends pending entries and removes any queued stats run before a new one is
        // posted.
        flushStats();
        statsHandler.postDelayed(statsRunnable, RemoteConfiguration.getPlayerPingInitialPingRandomDuration());
        Logger.debug("== startPlayingSamiSubs ==");
        // Removing first means a second resume does not leave two subtitle loops running.
        stopSubtitles();
        subtitleHandler.postDelayed(subtitleRunnable, 80L);
    }

    /**
     * Reports progress only for non-trailers with a positive duration. At 0.9 or more, or when
     * completed is true, it posts to watches; otherwise a positive fraction goes to watchings as a
     * percentage. Example: 2700 of 3600 is 0.75, sent as timecode=75.0; 3300 of 3600 is about
     * 0.917 and counts as watched.
     */
    public final void saveWatchProgress(final boolean completed) {
        if (player != null && !isTrailer && player.getDuration() > 0L) {
            float progress = (float) player.getCurrentPosition() / player.getDuration();
            Logger.debug("url add Watch ==> " + progress + " --> " + player.getCurrentPosition() + " / " + player.getDuration());
            if (progress >= 0.9F || completed) {
                Logger.debug("url add Watches ==> " + App.baseUrl + App.resources.getString(R.string.spideo_path)
                        + PassSdkHelper.getDefaultProfileEncodedToken() + "/add/watches/" + AuthManager.token + "?mvsId=" + contentId);
                logRequester.request(false, App.baseUrl + App.resources.getString(R.string.spideo_path) + PassSdkHelper.getDefaultProfileEncodedToken() +
                        "/add/watches/" + AuthManager.token + "?mvsId=" + contentId, null, null, 1, new HttpRequester.ResponseCallback() {
                    @Override
                    public final void onSuccess(int statusCode, byte[] responseBody) {
                        try {
                            Logger.debug("== onSuccess add/watches ==> " + new String(responseBody));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public final void onFailure(int errorCode, byte[] responseBody) {
                    }
                });
                if (!isTrailer) {
                    App.castStarted = true;
                }
            } else if (progress > 0.0F) {
                Logger.debug("url add Watching ==> " + App.baseUrl + App.resources.getString(R.string.spideo_path)
                        + PassSdkHelper.getDefaultProfileEncodedToken() + "/add/watchings/" + AuthManager.token
                        + "?mvsId=" + contentId + "&timecode=" + progress * 100.0F + "&toRecommendInPriority=true");
                logRequester.request(false, App.baseUrl + App.resources.getString(R.string.spideo_path) + PassSdkHelper.getDefaultProfileEncodedToken()
                                + "/add/watchings/" + AuthManager.token + "?mvsId=" + contentId + "&timecode=" + progress * 100.0F + "&toRecommendInPriority=true",
                        null, null, 1, new HttpRequester.ResponseCallback() {
                            @Override
                            public final void onSuccess(int statusCode, byte[] responseBody) {
                                try {
                                    Logger.debug("== onSuccess add/watchings ==> " + new String(responseBody));
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public final void onFailure(int errorCode, byte[] responseBody) {
                            }
                        });
            }
        }
    }

    /**
     * Only saves progress; this method neither pauses nor releases the engine.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (player != null && player.playerMessages != null) {
            saveWatchProgress(false);
        }
    }

    /**
     * Tears down in order: a final stats send, the subtitle stop, release of audio focus, all
     * pending handler work (banner, resume restart, polls), the player with a last progress save,
     * and the media session.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onDestroy() {
        flushStats();
        stopSubtitles();
        try {
            App.audioManager.abandonAudioFocus(audioFocusListener);
        } catch (Exception ignored) {
        }
        mainHandler.removeCallbacksAndMessages(null);
        subtitleHandler.removeCallbacksAndMessages(null);
        statsHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (mediaSession != null && mediaSession.isActive()) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        super.onDestroy();
    }

    /**
     * Picks the preparer by streamType, all with a user agent built from OS release, device, model
     * and manufacturer. Smooth Streaming gets a DownloadJob (with a LicenseRequest except for
     * trailers), HLS a ManifestPreparer, and anything else an ExoDataSourceFactory on the parsed
     * URI. An empty URL shows a toast, closes the activity and returns null.
     */
    private PlaybackController.Preparer createPlayer() {
        PlaybackController.Preparer rendererFactory;
        if (!TextUtils.isEmpty(videoToPlay.videoUrl)) {
            Logger.error(">> " + App.maxVideoBitrate);
            String userAgent = "StreamBox/4.0 (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5.10/Android_TV/"
                    + Build.DEVICE + "/" + Build.MODEL + "/" + Build.MANUFACTURER;
            switch (streamType) {
                case 0:
                    if (isTrailer) {
                        rendererFactory = new DownloadJob(App.appContext, userAgent,
                                videoToPlay.productId, videoToPlay.videoUrl, null,
                                App.minVideoBitrate, App.maxVideoBitrate, false);
                    } else {
                        rendererFactory = new DownloadJob(App.appContext, userAgent, videoToPlay.productId, videoToPlay.videoUrl,
                                new LicenseRequest(App.appContext, errorListener,
                                        AppStartup.atgPlayUrl, videoToPlay.optionId, videoToPlay.mediaPackId, videoToPlay.productId,
                                        "streambox", PassManager.getPassToken(App.appContext),
                                        CplayJni.createTlsSocketFactory()),
                                App.minVideoBitrate, App.maxVideoBitrate, false);
                    }
                    break;
                case 2:
                    rendererFactory = new ManifestPreparer(App.appContext, userAgent, videoToPlay.videoUrl);
                    break;
                default:
                    rendererFactory = new ExoDataSourceFactory(App.appContext, userAgent,
                            Uri.parse(videoToPlay.videoUrl));
                    break;
            }
        } else {
            ToastHelper.showToast(App.appContext, "Vidéo actuellement indisponible", Toast.LENGTH_SHORT);
            finishActivity();
            rendererFactory = null;
        }
        return rendererFactory;
    }

    /**
     * Does nothing without a player. Otherwise it saves progress, releases the engine and drops
     * playerStats, which preparePlayer always creates together with the player.
     */
    private void releasePlayer() {
        if (player != null) {
            saveWatchProgress(false);
            player.release();
            player = null;
            playerStats.reset();
            playerStats = null;
        }
    }

    /**
     * Chooses the audio track and the matching subtitle state. A stored unmute or mute label sets
     * option 1 to 0 or -1. Otherwise getSelectedTrack(1) is used as the track count, and each
     * track is classed as French (fre/fra) or original. A stored label selects the first track of
     * that class; applyVostFlag true instead follows the profile's VOST flag. The .vtt subtitles
     * are then requested and the cues cleared.
     */
    final void selectAudioTrack(boolean applyVostFlag) {
        try {
            if (player != null) {
                String selectedTrackName = App.preferences.getString("selectedAudioTrackStr", null);
                Logger.debug("== setPreviousTracks == " + applyVostFlag + " - " + selectedTrackName);
                if (selectedTrackName != null && selectedTrackName.equalsIgnoreCase(getString(R.string.unmute))) {
                    player.setOption(1, 0);
                } else if (selectedTrackName != null && selectedTrackName.equalsIgnoreCase(getString(R.string.mute))) {
                    player.setOption(1, -1);
                } else {
                    int trackCount = player.getSelectedTrack(1);
                    if (trackCount > 0) {
                        int originalTrackIndex = -1;
                        int dubbedTrackIndex = -1;
                        String trackLabel = "VOST";
                        for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                            String language = player.getTrackFormat(1, trackIndex).language;
                            if (TextUtils.isEmpty(language)) {
                                // A missing language tag is treated as French for the first track
                                // and English for the rest.
                                if (trackIndex <= 0) {
                                    language = "fre";
                                } else {
                                    language = "eng";
                                }
                            }
                            if (TextUtils.isEmpty(language)) {
                                continue;
                            }
                            if (language.contains("fre") || language.contains("fra")
                                    || language.contains("FRE") || language.contains("FRA")) {
                                dubbedTrackIndex = trackIndex;
                                trackLabel = "VF";
                                vostEnabled = false;
                                // With applyVostFlag false, every examined track writes its class
                                // to the profile's vost flag, so the last examined track's class
                                // is kept.
                                if (!applyVostFlag) {
                                    try {
                                        JSONObject profileUpdate = new JSONObject();
                                        try {
                                            profileUpdate.put("vost", false);
                                        } catch (JSONException ignored) {
                                        }
                                        PassSdkHelper.updateProfile(PassSdkHelper.getDefaultProfileToken(), profileUpdate);
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else {
                                originalTrackIndex = trackIndex;
                                vostEnabled = true;
                                trackLabel = "VOST";
                                if (!applyVostFlag) {
                                    try {
                                        JSONObject profileUpdate = new JSONObject();
                                        try {
                                            profileUpdate.put("vost", true);
                                        } catch (JSONException ignored) {
                                        }
                                        PassSdkHelper.updateProfile(PassSdkHelper.getDefaultProfileToken(), profileUpdate);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // Only the label pass (applyVostFlag false with a stored label)
                            // selects inside the loop; otherwise the loop just classifies every
                            // track.
                            if (applyVostFlag || selectedTrackName == null || !trackLabel.equalsIgnoreCase(selectedTrackName)) {
                                continue;
                            }
                            player.setOption(1, trackIndex);
                            if (trackIndex == originalTrackIndex) {
                                selectTextTrack(true);
                            } else {
                                selectTextTrack(false);
                            }
                            break;
                        }
                        // The loop does not stop in this mode, so the last original or last French
                        // index is used, falling back to track 0 with subtitles set the other way.
                        if (applyVostFlag) {
                            if (PassSdkHelper.isDefaultProfileVost()) {
                                if (originalTrackIndex >= 0) {
                                    player.setOption(1, originalTrackIndex);
                                    selectTextTrack(true);
                                } else {
                                    player.setOption(1, 0);
                                    selectTextTrack(false);
                                }
                                vostEnabled = true;
                            } else {
                                if (dubbedTrackIndex >= 0) {
                                    player.setOption(1, dubbedTrackIndex);
                                    selectTextTrack(false);
                                } else {
                                    player.setOption(1, 0);
                                    selectTextTrack(true);
                                }
                                vostEnabled = false;
                            }
                        }
                    }
                }
                // The .smi URL with .vtt swapped in is fetched even after the mute branches;
                // subtitleCallback picks the cue source.
                logRequester.request(true, videoToPlay.subtitleUrl.replace(".smi", ".vtt"), null, null, 1, subtitleCallback);
                player.play();
                if (subtitleView != null) {
                    subtitleView.setCues(Collections.<SubtitleCue>emptyList());
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Enabling picks text track 0 when getSelectedTrack(2) reports any, and otherwise sets -1;
     * disabling always sets -1.
     */
    private void selectTextTrack(boolean enable) {
        if (enable) {
            int textTrackCount = player.getSelectedTrack(2);
            if (textTrackCount > 0) {
                if (textTrackCount > 0) {
                    String language = player.getTrackFormat(2, 0).language;
                    player.setOption(2, 0);
                    Logger.debug("select text " + language);
                }
            } else {
                player.setOption(2, -1);
                Logger.debug("select text default");
            }
        } else {
            player.setOption(2, -1);
        }
    }

    /**
     * States 1 to 5 are named in the log lines. Buffering shows the progress bar and runs the
     * pending audio selection once. Ready manages the subtitle action, the resume seek, audio
     * focus and session state. Ended marks the content watched and moves to the next episode or
     * closes.
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case 3:
                Logger.debug("== state == STATE_BUFFERING");
                // The check comes before the increment, so TOO_MUCH_BUFFERING is logged on the
                // 12th buffering event and then every 11 events, since the counter restarts at 1.
                if (bufferingCount > 10) {
                    errorEntries.add("6;" + System.currentTimeMillis() / 1000L + ";TOO_MUCH_BUFFERING");
                    bufferingCount = 0;
                }
                bufferingCount++;
                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (pendingTrackSelection) {
                    pendingTrackSelection = false;
                    selectAudioTrack(true);
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    updatePlaybackState(16384);
                }
                break;
            case 5:
                Logger.debug("== state == STATE_ENDED");
                saveWatchProgress(true);
                if (!isTrailer) {
                    App.castStarted = true;
                }
                // Moves on only with at least two episodes when the current number is below the
                // last listed one; playCurrentContent then looks up episodeNumber + 1, e.g. list
                // 1,2,3 at 2 plays 3.
                if (detailHolder.showDetail.episodes.size() > 1) {
                    if (episodeNumber < detailHolder.showDetail.episodes.get(detailHolder.showDetail.episodes.size() - 1).episodeNumber) {
                        episodeNumber++;
                        episodeRetryCount = 0;
                        saveWatchProgress(false);
                        playCurrentContent();
                    } else {
                        releasePlayer();
                        finishActivity();
                    }
                } else {
                    releasePlayer();
                    finishActivity();
                }
                break;
            case 1:
                Logger.debug("== state == STATE_IDLE");
                break;
            case 2:
                Logger.debug("== state == STATE_PREPARING");
                if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    updatePlaybackState(16384);
                }
                break;
            case 4:
                Logger.debug("== state == STATE_READY");
                playerControlsFragment.setFadingEnabled(true);
                LeanbackPlayerControlsFragment fragment = playerControlsFragment;
                // More than one audio track inserts the subtitles action at index 4, but only
                // while the adapter has at most 4 items, so it is added once; otherwise the action
                // is removed.
                boolean hasMultipleTracks = player.getSelectedTrack(1) > 1;
                if (hasMultipleTracks) {
                    if (fragment.primaryActionsAdapter.size() <= 4) {
                        fragment.primaryActionsAdapter.add(4, fragment.subtitlesAction);
                    }
                } else {
                    fragment.primaryActionsAdapter.remove(fragment.subtitlesAction);
                }
                if (!isTrailer) {
                    LeanbackDetailFragment.needsRefresh = true;
                    LeanbackScreenActivity.needsRefresh = true;
                }
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (resumeAtStart) {
                    // playbackPosition is a percentage: 37.5 with a duration of 2400000 seeks to
                    // ceil(900000.0) = 900000.
                    player.seekTo((int) Math.ceil(playbackPosition * player.getDuration() / 100.0F));
                    Logger.debug("== playbackPosition >> seek at start to " + (int) Math.ceil(playbackPosition * player.getDuration() / 100.0F));
                    resumeAtStart = false;
                    mainHandler.postDelayed(seekRunnable, 500L);
                }
                if (playWhenReady) {
                    if (player.playerMessages != null) {
                        player.playerMessages.start();
                    }
                    if (App.audioManager != null) {
                        // Focus is requested on every ready state with playWhenReady, and
                        // abandoned on a ready state without it.
                        App.audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        updatePlaybackState(4);
                    }
                } else {
                    if (App.audioManager != null) {
                        App.audioManager.abandonAudioFocus(audioFocusListener);
                    }
                    if (Build.VERSION.SDK_INT >= 21) {
                        updatePlaybackState(PlaybackState.STATE_PAUSED);
                    }
                }
                // Progress is posted on each ready transition that has both a position and a
                // duration.
                if (player != null && player.getCurrentPosition() > 0L && player.getDuration() > 0L) {
                    saveWatchProgress(false);
                }
                break;
        }
        if (player != null) {
            Logger.debug("== state == player is at " + player.getCurrentPosition() + "/" + player.getDuration());
        }
    }

    /**
     * Reports a connection error when a load error came just before, clearing that flag, and an
     * internal error otherwise. Both go through the one-time dialog, which also releases the
     * player.
     */
    @Override
    public final void onVideoError(Exception error) {
        error.printStackTrace();
        if (!connectionFailed) {
            showErrorDialog("Erreur de lecture", "Le player a rencontré une erreur interne - Code 0");
            errorEntries.add("0;" + System.currentTimeMillis() / 1000L + ";UNKNOWN");
        } else {
            connectionFailed = false;
            showErrorDialog("Erreur de lecture", "Le player n'a pas n'a pas réussi à se connecter à Internet - Code 5");
            errorEntries.add("4;" + System.currentTimeMillis() / 1000L + ";RESOURCE_PROBLEM_WHILE_READING_VIDEO");
        }
        Logger.debug("onError");
        if (PassSdkHelper.isSubscribed()) {
            Tracker.getInstance().track(
                    new TrackingEvent("Exoplayer Errors")
                            .addParam("account",
                                    PassManager.getEmail(App.appContext) + "|" +
                                            String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" +
                                            System.currentTimeMillis() + "|" +
                                            videoToPlay.productId + "|error:onError")
                            .addParam("productId", videoToPlay.productId)
                            .addParam("error", "onError")
            );
        }
    }

    /**
     * The ratio is display width over height: 1440x1080 with pixel ratio 1.333 gives about 1.777;
     * a zero height falls back to 1.
     */
    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        float aspectRatio = height == 0 ? 1.0F : (width * pixelWidthHeightRatio) / height;
        aspectRatioFrame.setAspectRatio(aspectRatio);
    }

    /**
     * Draws cues only while vostEnabled. Null cues, or a first cue of at most one character, clear
     * the view. An exception while inspecting them, such as an empty list, passes the cues through
     * unchanged.
     */
    @Override
    public final void onCues(List<SubtitleCue> cues) {
        if (vostEnabled) {
            try {
                if (cues == null || cues.get(0).text.length() <= 1) {
                    subtitleView.setCues(Collections.<SubtitleCue>emptyList());
                } else {
                    subtitleView.setCues(cues);
                }
            } catch (Exception e) {
                subtitleView.setCues(cues);
            }
        } else {
            subtitleView.setCues(Collections.<SubtitleCue>emptyList());
        }
    }

    /**
     * The three surface callbacks keep the engine's output in step with the SurfaceView; before a
     * player exists they do nothing, and preparePlayer attaches the surface itself.
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (player != null) {
            player.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.clearVideoSurface();
        }
    }

    /**
     * Shows at most one dialog until playCurrentContent clears errorShown, releasing the player
     * first. Retry replays the current content. Cancel sets dialogCancelled, so the dismiss
     * listener finishes the activity. Dismissing with back leaves the activity open with no
     * player. Any exception here is swallowed.
     */
    private void showErrorDialog(String title, String message) {
        try {
            if (errorShown) {
                return;
            }
            errorShown = true;
            releasePlayer();
            dialogCancelled = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity(), R.style.AppThemeDialogDarkTV);
            builder.setCancelable(true);
            builder.setTitle(CPlayFont.applyBoldRegularPair(App.resources.getString(R.string.picto_player_alert), "  " + title));
            builder.setMessage(CPlayFont.applyDefaultFont(message));
            builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.tryAgain)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialogCancelled = false;
                            playCurrentContent();
                        }
                    });
            builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialogCancelled = true;
                        }
                    });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    try {
                        if (dialogCancelled) {
                            getActivity().finish();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Saves progress, then pauses and releases the engine and clears the reference; it does
     * nothing more when no player exists.
     */
    public final void stopPlayback() {
        try {
            saveWatchProgress(false);
            if (player != null && player.playerMessages != null) {
                player.playerMessages.pause();
                player.release();
                player = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A detached fragment has no activity; the resulting exception is swallowed.
     */
    private void finishActivity() {
        try {
            getActivity().finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clearing the image cache frees poster and artwork bitmaps held by the loader.
     */
    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }

    /**
     * Row model for the audio-track dialog: TrackListAdapter shows label, and
     * AudioTrackClickListener stores value as the selected track preference.
     */
    public final class AudioTrackItem {
        public String label;
        public String description;
        public String value;
        public int position;
    }
}
