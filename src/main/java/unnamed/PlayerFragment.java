/*
 * Plays either a streamed title or a downloaded one in full screen, from reading the launch intent
 * to releasing the player. For a streamed title, prepareIntent may first page in episodes and then
 * calls startPlayback, which calls requestPlayUrl to read a resume position and then
 * fetchPlaybackPosition; that request's playbackCallback picks a stream and calls openVideo. A
 * download skips the network and points openVideo at a local HTTP server over the stored files.
 * Three Handlers run repeating loops: a one-second progress loop, an 80 ms subtitle loop and a
 * one-second statistics loop that batches format and error entries for the ping reporter. Player
 * state callbacks drive the resume seek, audio and subtitle choice, progress reports and moving to
 * the next episode, while error callbacks show one retry dialog per attempt.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseCastActivity;
import com.sysavex.canalplay.prod.activities.DetailPageActivity;
import com.sysavex.canalplay.prod.activities.PlayerActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.external.CplayJni;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.DrawerLayoutHorizontalSupport;
import com.sysavex.canalplay.prod.views.custom.ExoplayerVideoControllerView;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.SubtitleLayout;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * openVideo adds the fragment as the PlaybackController's video listener and sets it as the event
 * listener, and releasePlayer detaches both; the SurfaceHolder callbacks hand the player's output
 * surface over as the SurfaceView's surface comes and goes.
 */
public final class PlayerFragment extends Fragment implements SurfaceHolder.Callback, PlaybackController.PlayerListener, PlaybackController.PlayerEventListener {
    private final String logTag;
    private final HttpRequester httpClient;
    public ExoplayerVideoControllerView controller;
    /**
     * Set by drmListener and cleared by openVideo on each attempt; onDrmSessionManagerError puts
     * them in its message only when both are non-empty.
     */
    private String drmErrorType;
    private String drmErrorMessage;
    private PlaybackController player;
    public String jsonPage;
    /**
     * Values above zero select the episode path in startPlayback and updateNavigationButtons;
     * loadIntent defaults it to -1, which plays the title itself. startPlayback may overwrite it
     * with the first listed episode's number.
     */
    public int episodeNumber;
    public boolean playTrailer;
    public String urlPage;
    public Toolbar toolbar;
    /**
     * Bitrate bounds passed to DownloadJob for Smooth Streaming; for a download both take the
     * stored video bitrate, otherwise they come from App's global minimum and maximum.
     */
    private int minBitrate;
    private int maxBitrate;
    private View rootView;
    private DrawerLayoutHorizontalSupport drawerLayout;
    private EpisodeSeasonPanel episodeDrawer;
    /**
     * Counts entries into the buffering state; onPlayerStateChanged logs a TOO_MUCH_BUFFERING
     * error entry when it passes 10, and the media-URL response and onStart reset it.
     */
    private int bufferingCount;
    /**
     * Set by onLoadError and cleared by openVideo, so onVideoError can tell an error after a
     * network load failure from any other error.
     */
    private boolean loadFailed;
    private int loadErrorCount;
    /**
     * Shared by the DRM session and crypto error paths for downloads: 0 allows one silent retry
     * with forceL3, 1 means the next failure shows the dialog. onDrmKeysLoaded sets it back to 0.
     */
    private int drmRetryCount;
    /**
     * When true, the next ready state seeks once to startFraction and then clears it;
     * requestPlayUrl sets it only after a resume lookup reply that parses as JSON.
     */
    private boolean seekAtStart;
    /**
     * Holds a percentage (0 to 100) for streams, read from detailPerso, but a 0 to 1 fraction for
     * downloads; the resume seek in onPlayerStateChanged divides by 100 only in the streaming
     * branch.
     */
    private float startFraction;
    public View loadingView;
    /**
     * Lets showErrorDialog open at most one dialog until startPlayback clears it, so a burst of
     * error callbacks produces one dialog.
     */
    private boolean errorDialogShown;
    public ShowDetail contentDetail;
    private String detailUrl;
    private String title;
    /**
     * Keys watch reports (mvsId), the saved resume preference and the matching of per-episode
     * resume positions; startPlayback clears it and then sets it for the chosen title or episode.
     */
    private String currentContentId;
    /**
     * Non-null when the intent carried a downloaded StreamRecord; many branches then use local
     * storage, the local server and the cache database instead of network calls and send no stats.
     */
    private StreamRecord download;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private PlaybackClock bandwidthMeter;
    private LinearLayout csaLayout;
    private TextView csaCode;
    private TextView csaMessage;
    /**
     * Set by openVideo so the first buffering state of that attempt applies the saved audio and
     * subtitle choice once.
     */
    private boolean pendingAudioPrefs;
    /**
     * statsStartSecond holds the video bitrate divided by 1000 and statsLastSecond the numeric
     * format id plus one; statsSecondCount counts playing one-second ticks on that format, and
     * currentStatsEntry is the latest "bitrate;id;count" string.
     */
    private int statsStartSecond;
    private int statsLastSecond;
    private int statsSecondCount;
    private String currentStatsEntry;
    /**
     * Flushed together by statsReporter.sendLog and then cleared; each error entry has the form
     * "code;epochSeconds;LABEL" as built by the error callbacks.
     */
    private final ArrayList<String> statsEntries = new ArrayList<>();
    private final ArrayList<String> errorEntries = new ArrayList<>();
    /**
     * subtitleRunnable prefers subtitleSource, queried with the position multiplied by 1000, and
     * otherwise uses vttSource, queried with the controller position as is, so the two take
     * different time units.
     */
    private AdSchedule subtitleSource;
    private SamiParser vttSource;
    /**
     * Finishes the activity when the ping reporter answers code 1, or code 0 with more than five
     * players: code 0 with 6 finishes, code 0 with 5 does nothing. A failing finish, for example
     * with no activity attached, is swallowed.
     */
    private final PingLogger.ResultListener playerLimitListener = (code, playerCount) -> {
        if ((code == 0 && playerCount > 5) || code == 1) {
            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.five_player_max), Toast.LENGTH_LONG);
            try {
                getActivity().finish();
            } catch (Exception e) { }
        }
    };
    private PingLogger statsReporter;
    /**
     * Delays for the progress loop (1000 ms) and the subtitle loop (80 ms); both loops repost
     * themselves with these values on every run.
     */
    private final int progressUpdateDelay;
    private final int subtitleUpdateDelay;
    private SubtitleLayout subtitleLayout;
    private final Runnable hideControlsRunnable;
    private LocalHttpServer localServer;
    /**
     * Set to 0, 2 or 4 in playbackCallback from the URL; createPlayerSource maps 0 to DownloadJob,
     * 2 to ManifestPreparer and anything else to ExoDataSourceFactory.
     */
    private int streamType;
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private final Handler uiHandler;
    private final Runnable startPlaybackRunnable;
    private final Handler subtitleHandler;
    private final Handler statsHandler;
    /**
     * Last position sampled by progressRunnable and passed to openVideo as the initial seek; it is
     * set back to 0 whenever a new intent, title or episode starts.
     */
    private int playbackPosition;
    private final Runnable progressRunnable;
    private final Runnable statsRunnable;
    private final Runnable subtitleRunnable;
    private boolean subtitlesEnabled;
    private VideoInfo videoToPlay;
    private final AdParser subtitleParser;
    private final ExoplayerVideoControllerView.ControllerListener controllerListener;
    private final PlaybackErrorListener bandwidthListener;

    private final HttpRequester.ResponseCallback playbackCallback = new HttpRequester.ResponseCallback() {
        @Override
        public final void onSuccess(int i, byte[] bs) {
            // Turns the media-URL reply requested by fetchPlaybackPosition into videoToPlay,
            // decides the stream type and opens the player.
            try {
                bufferingCount = 0;
                JSONObject object = new JSONObject(new String(bs));
                ArrayList list = new ArrayList<>();
                // The try wraps the whole loop, so a malformed entry stops the scan but keeps the
                // videos parsed before it; a partial list can still yield a stream.
                try {
                    JSONArray jsonArray = object.getJSONObject("detail").getJSONObject("informations").getJSONArray("videoURLs");
                    int length = jsonArray.length();
                    for (int i1 = 0; i1 < length; ++i1) {
                        VideoInfo video;
                        video = new VideoInfo();
                        video.pageId = currentContentId;
                        VideoInfo.parse(video, jsonArray.getJSONObject(i1));
                        Logger.debug("added video to videoUrls");
                        list.add(video);
                    }
                } catch (Exception e) { }

                // playTrailer decides which selector runs; pickTrailer and pickFilmStream each
                // return null when no entry fits.
                videoToPlay = null;
                if (playTrailer) {
                    videoToPlay = PlayerFragment.pickTrailer(list);
                } else {
                    videoToPlay = PlayerFragment.pickFilmStream(list);
                }

                // With no usable entry the internal-error screen shows and no player is opened,
                // but the navigation buttons are still updated below.
                if (videoToPlay == null) {
                    PlayerActivity.getInstance().showInternalError();
                    Logger.error("== preparePlayBackPosition == videoToPlay is null");
                } else {
                    // 0: Smooth Streaming, 2: HLS, 4: other
                    if (videoToPlay.videoUrl.contains(".ism")) {
                        streamType = 0;
                    } else if (videoToPlay.videoUrl.contains(".m3u8")) {
                        streamType = 2;
                    } else {
                        streamType = 4;
                    }

                    // append the manifest path when it is missing
                    if (streamType == 0 && !TextUtils.isEmpty(videoToPlay.videoUrl)) {
                        // Manifest paths are appended to Smooth Streaming URLs unless already
                        // present. For example, ".../x.ism" becomes ".../x.ism/Manifest".
                        if (!(videoToPlay.videoUrl.contains("/manifest") || videoToPlay.videoUrl.contains("/Manifest"))) {
                            videoToPlay.videoUrl += "/Manifest";
                        }
                    }

                    Logger.debug("==> videoToPlay: " + videoToPlay.productId + " " + videoToPlay.videoUrl);
                    // startPlayback sets playbackPosition to 0 before the request, so this opens
                    // at the start; the stored resume point is applied later through seekAtStart
                    // and startFraction at the first ready state.
                    openVideo(playbackPosition);
                    // The event records the product id with "|false" appended and isDownload
                    // false, since this callback serves streamed content only; the download branch
                    // of prepareIntent opens the player without it.
                    Tracker.getInstance().track(new TrackingEvent("Play Content")
                            .put("playerType", "Exoplayer")
                            .put("productId", videoToPlay.productId + "|" + "false")
                            .put("title", title)
                            .put("isDownload", "false")
                            .put("profileVost", String.valueOf(PassSdkHelper.isDefaultProfileVost())));
                }
                updateNavigationButtons();
            } catch (Exception e) {
                finishActivity();
            }
        }

        @Override
        public final void onFailure(int i, byte[] bs) {
            // A failed media request also resets the buffering count and shows the internal-error
            // screen; any exception from showing it is ignored.
            bufferingCount = 0;
            try {
                PlayerActivity.getInstance().showInternalError();
            } catch (Exception e) {
            }
        }
    };

    private final Runnable showControlsRunnable = new Runnable() {
        @Override
        public final void run() {
            // Runs when the csa panel's display time ends: fades the panel out over 400 ms, gives
            // touch back to the video area and starts playback.
            ViewAnimator.fadeOut(csaLayout, 400, 0);
            rootView.findViewById(R.id.touchLayout).setEnabled(true);
            startPlayback();
        }
    };

    private final Runnable csaRunnable = new Runnable() {
        @Override
        public final void run() {
            csaMessage.setText(App.resources.getString(R.string.csaMessage));
            // Values 2 to 5 each set a pictogram and put the base message after a line break with
            // an extra string appended; any other value keeps the base message without the break
            // and leaves csaCode's text as it was. prepareIntent posts this only for values of 2
            // or more when no trailer plays.
            switch (contentDetail.informations.csa) {
                case 2:
                    csaCode.setText(App.resources.getString(R.string.picto_csa_10));
                    csaMessage.setText("\n" + csaMessage.getText() + App.resources.getString(R.string.ten_years_old));
                    break;
                case 3:
                    csaCode.setText(App.resources.getString(R.string.picto_csa_12));
                    csaMessage.setText("\n" + csaMessage.getText() + App.resources.getString(R.string.twelve_years_old));
                    break;
                case 4:
                    csaCode.setText(App.resources.getString(R.string.picto_csa_16));
                    csaMessage.setText("\n" + csaMessage.getText() + App.resources.getString(R.string.sixteen_years_old));
                    break;
                case 5:
                    csaCode.setText(App.resources.getString(R.string.picto_csa_18));
                    csaMessage.setText("\n" + csaMessage.getText() + App.resources.getString(R.string.eighteen_years_old));
                    break;
            }
            // Touch is disabled while the panel shows so the controls cannot be toggled;
            // showControlsRunnable, posted after the remotely configured duration, re-enables it
            // and starts playback, so the media request waits for the panel.
            rootView.findViewById(R.id.touchLayout).setEnabled(false);
            ViewAnimator.popIn(csaLayout);
            uiHandler.postDelayed(showControlsRunnable, RemoteConfiguration.getCsaDuration());
        }
    };

    /**
     * Captures the DRM failure detail for onDrmSessionManagerError's message; subscribers also get
     * a tracking event built from videoToPlay.productId, so videoToPlay must already be set when
     * it fires.
     */
    private final LicenseInfoListener drmListener = (type, message) -> {
        drmErrorType = type;
        drmErrorMessage = message;
        if (PassSdkHelper.isSubscribed()) {
            Tracker.getInstance().track(new TrackingEvent("Exoplayer Errors")
                    .put("account", PassManager.getEmail(App.appContext) + "|" + String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" + System.currentTimeMillis() + "|" + videoToPlay.productId + "|error:" + type)
                    .put("productId", videoToPlay.productId)
                    .put("error", type + ": " + message));
        }
    };

    private final HttpRequester.ResponseCallback subtitleCallback = new HttpRequester.ResponseCallback() {
        @Override
        public final void onSuccess(int i, byte[] bs) {
            try {
                // A parse failure or a failed request falls back to vttSource built from
                // subtitleUrl, the .smi address; if building that also fails, both sources keep
                // their earlier values.
                subtitleSource = subtitleParser.parse(bs, bs.length);
            } catch (Exception e) {
                try {
                    vttSource = new SamiParser(videoToPlay.subtitleUrl);
                } catch (Exception e1) {
                }
            }
        }

        @Override
        public final void onFailure(int i, byte[] bs) {
            try {
                vttSource = new SamiParser(videoToPlay.subtitleUrl);
            } catch (Exception e) {
            }
        }
    };

    /**
     * The three Handlers bind to the Looper of the thread running this constructor, and every
     * runnable below runs on that thread.
     */
    public PlayerFragment() {
        logTag = "LOG_EXOPLAYER_FRAG";
        httpClient = new HttpRequester();
        progressUpdateDelay = 1000;
        subtitleUpdateDelay = 80;
        hideControlsRunnable = new Runnable() {
            @Override
            public final void run() {
                // Hiding is skipped while the user drags the seek bar or when the controller is
                // not attached; the system UI is hidden in every case.
                if (controller != null && !controller.userSeeking && controller.attached) {
                    controller.hide(App.shortAnimTime);
                }

                DeviceUtils.hideSystemUi(getActivity());
            }
        };

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public final void onAudioFocusChange(int focusChange) {
                // Both loss codes handled here pause the player and the gain code restarts it; the
                // listener is registered by requestAudioFocus in the ready state with
                // playWhenReady, and abandoned when paused, stopped or destroyed.
                if (focusChange == -2) {
                    if (player != null && player.playerControl != null) {
                        player.playerControl.pause();
                    }
                } else if (focusChange == 1) {
                    if (player != null && player.playerControl != null) {
                        player.playerControl.start();
                    }
                } else if (focusChange == -1 && player != null && player.playerControl != null) {
                    player.playerControl.pause();
                }
            }
        };

        uiHandler = new Handler();
        startPlaybackRunnable = new Runnable() {
            @Override
            public final void run() {
                // Posted 500 ms after the first ready state's resume seek: it starts the player,
                // restarts the one-second progress loop with a single pending post, and shows the
                // pause button.
                if (player != null && player.playerControl != null) {
                    player.playerControl.start();
                }
                stopProgressUpdates();
                uiHandler.postDelayed(progressRunnable, progressUpdateDelay);
                if (controller != null) {
                    controller.showPauseButton();
                }
            }
        };

        subtitleHandler = new Handler();
        statsHandler = new Handler();
        playbackPosition = (int) 0L;
        progressRunnable = new Runnable() {
            @Override
            public final void run() {
                // Work is done only while the controller is visible and the player is playing, but
                // the loop keeps running either way.
                if (controller != null && controller.getVisibility() == View.VISIBLE && player != null && player.playerControl != null && player.playerControl.isPlaying()) {
                    // The second argument is the buffered position computed from a percentage: 40
                    // percent of a 600000 duration gives 40 * 600000 / 100 = 240000.
                    controller.updateTime(player.playerControl.getCurrentPosition(), player.playerControl.getBufferPercentage() * player.playerControl.getDuration() / 100, player.playerControl.getDuration());
                    playbackPosition = player.playerControl.getCurrentPosition();
                    // The volume bar follows the system music volume each second, except while the
                    // user drags a bar.
                    if (!controller.userSeeking && App.audioManager != null) {
                        int streamVolume = App.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (controller.volumeSeekBar.getProgress() != streamVolume) {
                            controller.volumeSeekBar.setProgress(streamVolume);
                        }
                    }
                    if (!playTrailer && !TextUtils.isEmpty(currentContentId) && player.playerControl.getCurrentPosition() > 0L) {
                        // Saves a 0 to 1 fraction with the content id, not a percentage: position
                        // 1800 of 3600 stores 0.5 under playingMvsId_value. Trailers and zero
                        // positions save nothing.
                        float lastWatched = (float) player.getPosition() / (float) player.getDuration();
                        App.preferencesEditor.putString("playingMvsId_id", currentContentId);
                        App.preferencesEditor.putFloat("playingMvsId_value", lastWatched);
                        App.preferencesEditor.apply();
                    }
                }
                // Reposts on every run, so the loop lasts until stopProgressUpdates removes it;
                // the checks above only skip the work.
                uiHandler.postDelayed(this, progressUpdateDelay);
            }
        };

        errorDialogShown = false;
        statsLastSecond = -1;
        statsSecondCount = 0;
        statsRunnable = new Runnable() {
            // elapsed and interval live in this runnable, not the fragment. interval starts at
            // 20000 ms and is replaced by the remote initial offset until the first flush, then by
            // the remote interval, each only when positive.
            int elapsed = 0, interval = 20000;
            boolean firstReport = true;

            @Override
            public final void run() {
                // Ticks count only while the player is playing, so both the per-format counts and
                // the flush timer pause with playback.
                if (player != null && player.playerControl != null && player.playerControl.isPlaying()) {
                    try {
                        int currentSecond;
                        // A non-numeric format id makes Integer.valueOf throw; the catch then
                        // skips the whole tick, including the elapsed counter.
                        currentSecond = Integer.valueOf(player.videoFormat.id) + 1;
                        // While the format stays the same, the count grows by one per playing
                        // second and the entry string is rebuilt each time.
                        if (currentSecond == statsLastSecond) {
                            statsSecondCount += 1;
                            currentStatsEntry = statsStartSecond + ";" + statsLastSecond + ";" + statsSecondCount;
                            Logger.debug("1sec ==> " + currentStatsEntry);
                        } else {
                            // On a format change the finished run is stored only if it lasted at
                            // least one tick; then the new bitrate (1500000 becomes 1500) and id
                            // plus one start a run with count 0.
                            if (statsSecondCount > 0) {
                                currentStatsEntry = statsStartSecond + ";" + statsLastSecond + ";" + statsSecondCount;
                                statsEntries.add(currentStatsEntry);
                                Logger.debug("logVideoStats.add ==> " + videoToPlay.productId + " - " +
                                        statsStartSecond + ";" + statsLastSecond + ";" + statsSecondCount);
                                statsSecondCount = 0;
                            }
                            statsStartSecond = player.videoFormat.bitrate / 1000;
                            statsLastSecond = currentSecond;
                        }

                        if (firstReport) {
                            if (RemoteConfiguration.getPlayerPingInitialPingOffset() > 0) {
                                interval = RemoteConfiguration.getPlayerPingInitialPingOffset();
                            }
                        } else {
                            if (RemoteConfiguration.getPlayerPingInterval() > 0) {
                                interval = RemoteConfiguration.getPlayerPingInterval();
                            }
                        }

                        // elapsed is compared before it grows by 1000, so with interval 20000 the
                        // flush happens on the 22nd playing tick, after elapsed reaches 21000 on
                        // the 21st.
                        if (elapsed > interval) {
                            elapsed = 0;
                            if (firstReport) {
                                firstReport = false;
                            }
                            // The run in progress is added before sending, so the report includes
                            // it even though it has not ended; downloads skip the send but still
                            // clear the buffers.
                            statsEntries.add(currentStatsEntry);
                            if (download == null) {
                                statsReporter.sendLog(currentContentId, joinWithPipes(statsEntries), joinWithPipes(errorEntries));
                            }
                            statsEntries.clear();
                            errorEntries.clear();
                            statsSecondCount = 0;
                            statsLastSecond = -1;
                        } else {
                            elapsed += 1000;
                        }
                    } catch (Exception e) {
                    }
                }
                // Posted every second whether or not anything played; onStop and
                // joinWithPipesAndReset remove it.
                statsHandler.postDelayed(this, 1000L);
            }
        };

        subtitleParser = new AdParser();
        controllerListener = new ExoplayerVideoControllerView.ControllerListener() {
            @Override
            public final void onShow() {
                // Showing the controller removes any pending progress post and schedules a new one
                // after one second, so this path leaves one post queued.
                stopProgressUpdates();
                uiHandler.postDelayed(progressRunnable, progressUpdateDelay);
            }

            @Override
            public final void onHide() {
                stopProgressUpdates();
            }

            @Override
            public final void onContentClick() {
                onTouchOverlayClick();
            }

            @Override
            public final void onBackClick() {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                }
            }

            @Override
            public final void onPauseClick() {
                if (player != null && player.playerControl != null) {
                    player.playerControl.pause();
                    sendWatchStatus(false);
                    scheduleHideControls();
                }
                App.clearImageCache();
            }

            @Override
            public final void onPlayClick() {
                if (player != null && player.playerControl != null) {
                    player.playerControl.start();
                    scheduleHideControls();
                }
            }

            @Override
            public final void onFromStartClick() {
                if (controller != null) {
                    controller.seekBar.setProgress(0);
                    controller.seekBar.setSecondaryProgress(0);
                }
                if (player != null) {
                    player.play();
                    player.seekTo(0L);
                    scheduleHideControls();
                }
                if (subtitleLayout != null) {
                    subtitleLayout.setCues(Collections.emptyList());
                }
            }

            @Override
            public final void onNextEpisodeClick() {
                Logger.debug("== onNextEpisodeClicked == ");
                episodeNumber++;
                playbackPosition = 0;
                sendWatchStatus(false);
                uiHandler.removeCallbacks(hideControlsRunnable);
                controller.show();
                startPlayback();
            }

            @Override
            public final void onEpisodesClick() {
                // The drawer is unlocked just to open it; startPlayback locks it closed again and
                // updateNavigationButtons unlocks it for episodic titles.
                drawerLayout.setDrawerLockMode(DrawerLayoutHorizontalSupport.LOCK_MODE_UNLOCKED);
                drawerLayout.openDrawer(rootView.findViewById(R.id.drawerPanel));
                uiHandler.removeCallbacks(hideControlsRunnable);
                controller.show();
            }

            @Override
            public final void onAudioClick() {
                try {
                    PopupMenu menu = new PopupMenu(getActivity(), controller.audioButton);
                    final PopupMenu.OnMenuItemClickListener trackListener = new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem item) {
                            return false;
                        }
                    };

                    menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public final void onDismiss(PopupMenu menu) {
                            DeviceUtils.hideSystemUi(getActivity());
                            DeviceUtils.setImmersiveMode(getActivity());
                        }
                    });
                    if (player != null) {
                        // track type 1: audio
                        int nb = player.getTrackCount(1);
                        Logger.debug("nbAudioTracks >>> " + nb);
                        if (nb > 0) {
                            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public final boolean onMenuItemClick(MenuItem item) {
                                    // The local listener returns false for every item, so each
                                    // click reaches onAudioMenuItem, which saves the choice and
                                    // applies the tracks again.
                                    return ((trackListener != null && trackListener.onMenuItemClick(item)) || PlayerFragment.this.onAudioMenuItem(item));
                                }
                            });

                            Menu items = menu.getMenu();
                            if (nb > 0) {
                                if (nb > 1) {
                                    for (int i = 0; i < nb; i++) {
                                        Logger.debug("===================================");
                                        Logger.debug(">>> " + player.getTrackFormat(1, i).language);
                                        Logger.debug(">>> " + player.getTrackFormat(1, i).b);
                                        AudioTrackOption tObj = new AudioTrackOption();
                                        if (!TextUtils.isEmpty(player.getTrackFormat(1, i).language)) {
                                            tObj.language = player.getTrackFormat(1, i).language;
                                            Logger.debug("tObj1.trackName>> " + tObj.language);
                                        } else {
                                            // Tracks without a language are named by position: the
                                            // first counts as "fre" and each later one as "eng",
                                            // the same rule scheduleSubtitleVisibility uses.
                                            if (i <= 0) {
                                                tObj.language = "fre";
                                            } else {
                                                tObj.language = "eng";
                                            }
                                        }

                                        // A language containing any of the four fre or fra
                                        // spellings becomes VF; everything else, including "eng",
                                        // becomes VOST. The label then loses its "AUDIO" text and
                                        // underscores before display.
                                        if (tObj.language.contains("fre") || tObj.language.contains("FRA") || tObj.language.contains("fra") || tObj.language.contains("FRE")) {
                                            tObj.language = "VF";
                                            tObj.label = App.resources.getString(R.string.ic_vf);
                                        } else {
                                            tObj.language = "VOST";
                                            tObj.label = App.resources.getString(R.string.ic_vost);
                                        }
                                        tObj.label = tObj.label.replace("AUDIO", "");
                                        tObj.label = tObj.label.replace("_", "");
                                        tObj.trackId = i + 2;
                                        items.add(1, tObj.trackId, 0, CPlayFont.withIcon(tObj.label, ""));
                                    }
                                }
                            }
                            items.setGroupCheckable(1, true, true);
                            try {
                                // The checked entry is looked up with the same plus-2 offset as
                                // the ids; if findItem finds no item, the exception is swallowed
                                // and no entry is checked.
                                items.findItem(player.getRendererType(1) + 2).setChecked(true);
                            } catch (Exception e) {
                            }
                        }
                    }
                    menu.show();
                } catch (Exception e) {
                }
                scheduleHideControls();
            }

            @Override
            public final void onVolumeClick() {
                if (App.audioManager != null) {
                    // ADJUST_SAME keeps the current level; only the flag argument changes anything
                    // here.
                    App.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 1);
                }
                scheduleHideControls();
            }

            @Override
            public final void onVolumeChanged(int progress) {
                // The level is applied only while controller.userSeeking is true; a
                // SecurityException from setStreamVolume becomes a toast instead of a crash.
                if (App.audioManager != null && controller.userSeeking) {
                    try {
                        App.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    } catch (SecurityException e) {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.notAllowedDoNotDisturbeState), Toast.LENGTH_SHORT);
                    }
                }
                scheduleHideControls();
            }

            @Override
            public final void onSeekProgress() {
                if (player != null) {
                    // The audio button shows only when the player reports more than one audio
                    // track and is hidden otherwise, matching the menu built in onAudioClick.
                    if (player.getTrackCount(1) <= 1) {
                        if (controller.audioButton.getVisibility() == View.VISIBLE) {
                            controller.audioButton.setVisibility(View.GONE);
                        }
                    }
                    if (player.getTrackCount(1) > 1) {
                        if (controller.audioButton.getVisibility() == View.GONE) {
                            controller.audioButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public final void onSeekCompleted(int progress) {
                // play then seekTo resumes from the dragged position, and the watch status is sent
                // with the new position; the system UI returns to immersive mode afterwards.
                if (player != null && player.playerControl != null) {
                    player.play();
                    player.seekTo((long) progress);
                    scheduleHideControls();
                    sendWatchStatus(false);
                    Logger.debug("== onProgressChanged == " + progress);
                    DeviceUtils.hideSystemUi(getActivity());
                    DeviceUtils.setImmersiveMode(getActivity());
                }
            }

            @Override
            public final void onSeekDragging() {
                scheduleHideControls();
            }
        };
        subtitlesEnabled = false;
        subtitleRunnable = new Runnable() {
            @Override
            public final void run() {
                // Runs every 80 ms while posted; when subtitles are disabled each tick blanks the
                // layout, and when paused the last cues stay on screen.
                if (subtitlesEnabled) {
                    if (player != null && player.playerControl != null && player.playerControl.isPlaying()) {
                        try {
                            if (subtitleSource != null) {
                                List<SubtitleCue> subtitles = subtitleSource.getAdCues(player.getPosition() * 1000L);
                                showSubtitles(subtitles);
                            } else if (vttSource != null) {
                                List<SubtitleCue> subtitles = vttSource.getCues(player.playerControl.getCurrentPosition());
                                showSubtitles(subtitles);
                            } else {
                                showSubtitles(null);
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    showSubtitles(null);
                }
                subtitleHandler.postDelayed(this, subtitleUpdateDelay);
            }
        };

        loadErrorCount = 0;
        drmRetryCount = 0;
        bandwidthListener = new PlaybackErrorListener() {
            @Override
            public final void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
                Logger.debug("onBandwidthSample " + elapsedMs + " " + bytes + " " + bitrate);
                // Each bandwidth sample means data arrived, so the run of consecutive load errors
                // restarts; onLoadError shows its dialog only after more than ten errors with no
                // sample between them.
                loadErrorCount = 0;
            }

            @Override
            public final void onRendererInitializationError(Exception e) {
                // Error entries wait in errorEntries until the next stats flush, for example
                // "1;<epoch seconds>;UNABLE_TO_OPEN_VIDEO"; the dialog also releases the player.
                errorEntries.add("1;" + (System.currentTimeMillis() / 1000) + ";UNABLE_TO_OPEN_VIDEO");
                showErrorDialog("Erreur de lecture", "Le player a recontré une erreur lors de son initialisation - Code 2 - " + e.getMessage());
                Logger.debug("onRendererInitializationError");
                if (PassSdkHelper.isSubscribed()) {
                    Tracker.getInstance().track(new TrackingEvent("Exoplayer Errors")
                            .put("account", PassManager.getEmail(App.appContext) + "|" + String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" + System.currentTimeMillis() + "|" + videoToPlay.productId + "|error:onRendererInitializationError")
                            .put("productId", videoToPlay.productId)
                            .put("error", "onRendererInitializationError"));
                }
            }

            @Override
            public final void onDrmSessionManagerError(Exception e) {
                // The detail captured by drmListener is preferred; without it streams show the
                // exception message, and downloads get one silent retry before the dialog.
                if (!TextUtils.isEmpty(drmErrorType) && !TextUtils.isEmpty(drmErrorMessage)) {
                    showErrorDialog(
                            "Erreur de lecture",
                            "Le player n'a pas n'a pas réussi à initialiser la DRM pour lire la vidéo - " + drmErrorType + ": " + drmErrorMessage);
                } else {
                    if (download == null) {
                        showErrorDialog("Erreur de lecture", "Le player n'a pas n'a pas réussi à initialiser la DRM pour lire la vidéo - Code 2 - " + e.getMessage());
                    } else {
                        if (drmRetryCount <= 0) {
                            // First failure for a download: release the player, store an empty
                            // entry for the product in the cache database, set forceL3 so
                            // createPlayerSource uses it, and start again from the launch intent.
                            drmRetryCount += 1;
                            player.release();
                            App.cacheDatabase.insertEntry(download.productId, "");
                            try {
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("forceL3", true).apply();
                            } catch (Exception ignore) {
                            }
                            prepareIntent(getActivity().getIntent());
                        } else {
                            showErrorDialog(
                                    "Erreur de lecture",
                                    "Désolé, la date de validité de ce contenu vient d’être dépassée. Vous ne pouvez plus le regarder. Pour plus d’informations, rendez-vous sur l’assistance de STREAMBOX");
                        }
                    }
                }
                errorEntries.add("a;" + (System.currentTimeMillis() / 1000) + ";DRM_PROBLEM");
                Logger.debug("onDrmSessionManagerError");
                if (PassSdkHelper.isSubscribed()) {
                    Tracker.getInstance().track(new TrackingEvent("Exoplayer Errors")
                            .put("account", PassManager.getEmail(App.appContext) + "|" + String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" + System.currentTimeMillis() + "|" + videoToPlay.productId + "|error:onDrmSessionManagerError")
                            .put("productId", videoToPlay.productId)
                            .put("error", "onDrmSessionManagerError"));
                }
            }

            @Override
            public final void onDrmKeysLoaded() {
                // A successful key load ends the retry cycle, so a later DRM or crypto failure may
                // retry once more.
                drmRetryCount = 0;
            }

            @Override
            public final void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException exception) {
                errorEntries.add("9;" + (System.currentTimeMillis() / 1000) + ";UNSUPPORTED_VIDEO_FORMAT");
                showErrorDialog("Erreur de lecture", "Le player n'a pas n'a pas réussi à décoder la vidéo - Code 3 - " + exception.getMessage());
                Logger.debug("onDecoderInitializationError");
                if (PassSdkHelper.isSubscribed()) {
                    Tracker.getInstance().track(new TrackingEvent("Exoplayer Errors")
                            .put("account", PassManager.getEmail(App.appContext) + "|" + String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" + System.currentTimeMillis() + "|" + videoToPlay.productId + "|error:onDecoderInitializationError")
                            .put("productId", videoToPlay.productId)
                            .put("error", "onDecoderInitializationError"));
                }
            }

            @Override
            public final void onCryptoError(MediaCodec.CryptoException exception) {
                // Same one-retry rule as the DRM session error and the same counter, so a DRM
                // session error followed by a crypto error counts as the retry.
                if (download != null) {
                    if (drmRetryCount <= 0) {
                        drmRetryCount += 1;
                        player.release();
                        App.cacheDatabase.insertEntry(download.productId, "");
                        try {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("forceL3", true).apply();
                        } catch (Exception ignore) {
                        }
                        prepareIntent(getActivity().getIntent());
                    } else {
                        errorEntries.add("a;" + (System.currentTimeMillis() / 1000) + ";DRM_PROBLEM");
                        showErrorDialog(
                                "Erreur de lecture",
                                "Désolé, la date de validité de ce contenu vient d’être dépassée. Vous ne pouvez plus le regarder. Pour plus d’informations, rendez-vous sur l’assistance de STREAMBOX");
                        Logger.debug("onCryptoError");
                        if (PassSdkHelper.isSubscribed()) {
                            Tracker.getInstance().track(new TrackingEvent("Exoplayer Errors")
                                    .put("account", PassManager.getEmail(App.appContext) + "|" + String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" + System.currentTimeMillis() + "|" + videoToPlay.productId + "|error:onCryptoError")
                                    .put("productId", videoToPlay.productId)
                                    .put("error", "onCryptoError"));
                        }
                    }
                } else {
                    errorEntries.add("a;" + (System.currentTimeMillis() / 1000) + ";DRM_PROBLEM");
                    showErrorDialog(
                            "Erreur de lecture",
                            "Désolé, la date de validité de ce contenu vient d’être dépassée. Vous ne pouvez plus le regarder. Pour plus d’informations, rendez-vous sur l’assistance de STREAMBOX - Code 4 - " + exception.getMessage());
                    Logger.debug("onCryptoError");
                    if (PassSdkHelper.isSubscribed()) {
                        Tracker.getInstance().track(new TrackingEvent("Exoplayer Errors")
                                .put("account", PassManager.getEmail(App.appContext) + "|" + String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" + System.currentTimeMillis() + "|" + videoToPlay.productId + "|error:onCryptoError")
                                .put("productId", videoToPlay.productId)
                                .put("error", "onCryptoError"));
                    }
                }
            }

            @Override
            public final void onLoadError(int sourceId) {
                errorEntries.add("2;" + (System.currentTimeMillis() / 1000) + ";VIDEO_BLOCKED_WHILE_LOADING");

                Logger.debug("onLoadError " + sourceId);
                // Every load error sets loadFailed, so a following onVideoError reports a network
                // cause instead of an internal error.
                loadFailed = true;
                ++loadErrorCount;
                // The eleventh consecutive load error with no bandwidth sample between triggers
                // the dialog, and the count starts again at 0; downloads get a wait-for-download
                // message and no VIDEO_IS_CUT entry.
                if (loadErrorCount > 10) {
                    loadErrorCount = 0;
                    if (download == null) {
                        showErrorDialog(
                                "Erreur de lecture",
                                "Le player n'a pas n'a pas réussi à se connecter à Internet - Code 5");
                        errorEntries.add("3;" + (System.currentTimeMillis() / 1000) + ";VIDEO_IS_CUT");
                    } else {
                        showErrorDialog("Erreur de lecture", "Vous devez attendre que le téléchargement progresse d'avantage pour continuer la lecture");
                    }

                    sendWatchStatus(false);
                    if (PassSdkHelper.isSubscribed()) {
                        Tracker.getInstance().track(new TrackingEvent("Exoplayer Errors")
                                .put("account", PassManager.getEmail(App.appContext) + "|" + String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" + System.currentTimeMillis() + "|" + videoToPlay.productId + "|error:onLoadError")
                                .put("productId", videoToPlay.productId)
                                .put("error", "onLoadError"));
                    }
                }
            }
        };
    }

    /**
     * Looks only at unprotected "Bande annonce" entries and prefers formats in three passes: a URL
     * containing .ism, then .mp4, then .m3u8. A list with an .mp4 entry before an .ism one returns
     * the .ism one.
     */
    private static VideoInfo pickTrailer(ArrayList videoUrls) {
        int size = videoUrls.size();
        VideoInfo video;
        for (int i = 0; i < size; ++i) {
            if (((VideoInfo) videoUrls.get(i)).functionalType.equalsIgnoreCase("Bande annonce")) {
                if (((VideoInfo) videoUrls.get(i)).encryption.equalsIgnoreCase("Non protégé")) {
                    if (((VideoInfo) videoUrls.get(i)).videoUrl.contains(".ism")) {
                        video = (VideoInfo) videoUrls.get(i);
                        return video;
                    }
                }
            }
        }

        size = videoUrls.size();
        for (int i = 0; i < size; ++i) {
            if (((VideoInfo) videoUrls.get(i)).functionalType.equalsIgnoreCase("Bande annonce")) {
                if (((VideoInfo) videoUrls.get(i)).encryption.equalsIgnoreCase("Non protégé")) {
                    if (((VideoInfo) videoUrls.get(i)).videoUrl.contains(".mp4")) {
                        video = (VideoInfo) videoUrls.get(i);
                        return video;
                    }
                }
            }
        }

        size = videoUrls.size();
        for (int i = 0; i < size; ++i) {
            if (((VideoInfo) videoUrls.get(i)).functionalType.equalsIgnoreCase("Bande annonce")) {
                if (((VideoInfo) videoUrls.get(i)).encryption.equalsIgnoreCase("Non protégé")) {
                    if (((VideoInfo) videoUrls.get(i)).videoUrl.contains(".m3u8")) {
                        video = (VideoInfo) videoUrls.get(i);
                        return video;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first "Film" entry whose encryption is "DRM Widevine", whatever its URL format,
     * or null when none matches; both comparisons ignore case.
     */
    private static VideoInfo pickFilmStream(ArrayList videoUrls) {
        int size = videoUrls.size();
        for (int i = 0; i < size; i++) {
            if (((VideoInfo) videoUrls.get(i)).functionalType.equalsIgnoreCase("Film")) {
                if (((VideoInfo) videoUrls.get(i)).encryption.equalsIgnoreCase("DRM Widevine")) {
                    return (VideoInfo) videoUrls.get(i);
                }
            }
        }
        return null;
    }

    // toggles the controls when the video area is tapped
    private void onTouchOverlayClick() {
        // Every step is inside the try, so with a null player or playerControl the exception is
        // swallowed and the controls stay as they were.
        try {
            if (controller.attached) {
                controller.hide(App.shortAnimTime);
                DeviceUtils.hideSystemUi(getActivity());
            } else {
                // The time display is refreshed before showing so it does not show stale values
                // until the one-second loop runs; before KitKat the layout is also made stable.
                controller.updateTime(player.playerControl.getCurrentPosition(), player.playerControl.getBufferPercentage() * player.playerControl.getDuration() / 100, player.playerControl.getDuration());
                DeviceUtils.setImmersiveMode(getActivity());
                controller.show();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    DeviceUtils.setLayoutStable(getActivity());
                }
                scheduleHideControls();
            }
        } catch (Exception ignore) { }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view and everything wired to it are built only once; later calls return the cached
        // rootView with the same player, handlers and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_exoplayer, container, false);

            episodeDrawer = new EpisodeSeasonPanel(rootView.findViewById(R.id.drawerPanel), this);
            drawerLayout = (DrawerLayoutHorizontalSupport) rootView.findViewById(R.id.drawerLayout);
            drawerLayout.setDrawerLockMode(DrawerLayoutHorizontalSupport.LOCK_MODE_LOCKED_CLOSED);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    getActivity(), drawerLayout, R.string.drawer_opened, R.string.drawer_closed) {
                @Override
                public final void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (toolbar != null) {
                        ViewAnimator.fadeOut(toolbar, 250, 0);
                    }
                    uiHandler.removeCallbacks(hideControlsRunnable);
                    controller.show();
                    DeviceUtils.setImmersiveMode(getActivity());
                }

                @Override
                public final void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    try {
                        controller.show();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            DeviceUtils.setLayoutStable(getActivity());
                        }
                    } catch (Exception ignore) { }
                    scheduleHideControls();
                    DeviceUtils.setImmersiveMode(getActivity());
                }
            };
            drawerLayout.removeDrawerListener(toggle);
            drawerLayout.addDrawerListener(toggle);
            drawerLayout.set(rootView.findViewById(R.id.seasonsLayout));

            csaLayout = (LinearLayout) rootView.findViewById(R.id.csaLayout);
            csaCode = (TextView) rootView.findViewById(R.id.csaCode);
            csaCode.setTypeface(CPlayFont.fontBold);
            csaMessage = (TextView) rootView.findViewById(R.id.csaMessage);
            csaMessage.setTypeface(CPlayFont.fontRegular);

            videoFrame = (AspectRatioFrameLayout) rootView.findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) rootView.findViewById(R.id.surface_view);
            surfaceView.getHolder().addCallback(this);
            subtitleLayout = (SubtitleLayout) rootView.findViewById(R.id.subtitles);

            controller = new ExoplayerVideoControllerView(App.appContext);
            // initialize takes a BaseCastActivity; with any other host the cast throws
            // ClassCastException and the controller is set up with null instead.
            try {
                controller.initialize((BaseCastActivity) getActivity(), (ViewGroup) rootView.findViewById(R.id.rootView), toolbar);
            } catch (Exception e) {
                controller.initialize(null, (ViewGroup) rootView.findViewById(R.id.rootView), toolbar);
            }

            rootView.findViewById(R.id.touchLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Taps are ignored while the user drags the seek bar, so the controls do not
                    // toggle mid-drag.
                    if (!controller.userSeeking) {
                        onTouchOverlayClick();
                    }
                }
            });

            this.loadingView = rootView.findViewById(R.id.loadingAllEpisodes);
            // statsReporter must exist before prepareIntent, since startPlayback and the stats
            // loop call sendLog on it; its replies go to playerLimitListener.
            this.statsReporter = new PingLogger(App.appContext, AppStartup.playerPingUrl, RemoteConfiguration.getPlayerPingScriptInfo(), RemoteConfiguration.getPlayerPingAppId(), PassManager.getPassToken(App.appContext), this.playerLimitListener);
            prepareIntent(getActivity().getIntent());
        }
        return rootView;
    }

    private void prepareIntent(Intent intent) {
        // Used for the first load, for loadIntent and for the one-time DRM retry, so it first
        // stops any current player and resets the resume state. Downloads open the player
        // directly; streams go through startPlayback, possibly after episode paging or the csa
        // panel.
        pausePlayer();
        releasePlayer();
        player = null;
        seekAtStart = true;
        playbackPosition = (int) 0L;
        controller.updateTime(0, 0, 0);
        try {
            // If reading the extra throws, the exception is ignored and download keeps its earlier
            // value.
            download = (StreamRecord) intent.getSerializableExtra("download");
        } catch (Exception e) { }
        if (download != null) {
            try {
                // Any earlier local server is stopped first; with none, the null dereference is
                // caught.
                localServer.stop();
            } catch (Exception e) { }
            try {
                // nextInt(707) + 8181 picks a port from 8181 to 8887 inclusive.
                int port = new Random().nextInt(707) + 8181;
                try {
                    localServer = new LocalHttpServer(port, new File(download.storagePath));
                    WifiManager wifiManager = (WifiManager) App.appContext.getSystemService("wifi");
                    int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                    // The Wi-Fi address int is read lowest byte first, so its lowest byte becomes
                    // the first dotted part; the result is only logged.
                    String ipAddr = String.format("%d.%d.%d.%d", ipAddress & 0xFF, ipAddress >> 8 & 0xFF, ipAddress >> 16 & 0xFF, ipAddress >> 24 & 0xFF);
                    Logger.debug("ipAddr: " + ipAddr + " wwwRoot: " + download.storagePath);
                } catch (Exception e1) { }
                // Episodes (episode above 0) put the subtitle on a second title line.
                if (download.episode <= 0) {
                    title = download.title;
                } else {
                    title = download.title + "\n" + download.subtitle;
                }

                videoToPlay = new VideoInfo();
                videoToPlay.productId = download.productId;
                videoToPlay.optionId = String.valueOf(download.optionId);
                videoToPlay.mediaPackId = String.valueOf(download.mediaPackId);
                String host = Uri.parse(download.manifest).getHost();
                // Every occurrence of the manifest's host becomes localhost with the chosen port,
                // and https becomes http for the local server. The subtitle URL then drops
                // /Manifest or /manifest and turns .ism into .smi, so a path ending b.ism/Manifest
                // gives one ending b.smi.
                videoToPlay.videoUrl = download.manifest.replace(host, "localhost:" + port).replace("https://", "http://");
                videoToPlay.subtitleUrl = download.manifest.replace(host, "localhost:" + port).replace("https://", "http://");
                videoToPlay.subtitleUrl = videoToPlay.subtitleUrl.replace("/Manifest", "");
                videoToPlay.subtitleUrl = videoToPlay.subtitleUrl.replace("/manifest", "");
                videoToPlay.subtitleUrl = videoToPlay.subtitleUrl.replace(".ism", ".smi");
                // For downloads startFraction is the stored 0 to 1 progress, which
                // onPlayerStateChanged multiplies by the duration without dividing by 100.
                startFraction = download.playbackProgress;
                seekAtStart = true;
                minBitrate = download.videoBitrate;
                maxBitrate = download.videoBitrate;
                openVideo(playbackPosition);
            } catch (Exception e) {
                // Any failure in this branch, such as a null manifest, closes the activity and
                // shows an internal-error toast.
                try {
                    getActivity().finish();
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                } catch (Exception ignore) { }
            }
        } else {
            download = null;
            // Streams use App's global bitrate limits, unlike downloads, whose bounds both equal
            // the stored bitrate.
            minBitrate = App.minVideoBitrate;
            maxBitrate = App.maxVideoBitrate;


            if (contentDetail == null) {
                contentDetail = new ShowDetail();
            }

            try {
                ShowDetail.parse(contentDetail, new JSONObject(jsonPage));
                Logger.debug("detail: " + jsonPage);
                // detailUrl is the personalised detail request that requestPlayUrl later reads for
                // the resume position; it is also passed to the episode panel and the cast setup.
                detailUrl = App.baseUrl + App.resources.getString(R.string.spideo_path) + PassSdkHelper.getDefaultProfileEncodedToken() + "/get/contents/" + AuthManager.token + "?mvsId=" + contentDetail.informations.mvsContentId;
                // When episodes are listed, the remaining pages load off the main thread on the
                // serial executor, queued behind other serial tasks; playback starts only in
                // onPostExecute once paging ends.
                if (contentDetail.episodes.size() > 0) {
                    loadingView.setVisibility(View.VISIBLE);
                    new AsyncTask() {
                        @Override
                        protected final Object doInBackground(Object[] p1) {
                            return loadAllEpisodes();
                        }

                        @Override
                        protected final void onPostExecute(Object result) {
                            try {
                                episodeDrawer.bindSeason(contentDetail, detailUrl);
                                playbackPosition = (int) 0L;
                                // For csa values of 2 or more, except trailers, the panel appears
                                // after 1000 ms and starts playback itself through
                                // showControlsRunnable.
                                if (contentDetail.informations.csa >= 2 && !playTrailer) {
                                    uiHandler.postDelayed(csaRunnable, 1000L);
                                } else {
                                    startPlayback();
                                }

                                loadingView.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                                finishActivity();
                            }
                        }

                        private Void loadAllEpisodes() {
                            try {
                                // Pages are fetched until the local list reaches the server's
                                // total count, or a page fails or adds no new episodes. The
                                // query is rewritten for each page. For example,
                                // with 100 episodes loaded, "?get=100&from=0" becomes "?get=<page
                                // size>&from=100".
                                while (contentDetail.episodes.size() < contentDetail.paging.totalAvailableContents) {
                                    String url = urlPage.replace("?get=100", "?get=" + App.pageSizeSmall).replace("&from=0", "&from=" + contentDetail.episodes.size());
                                    try {
                                        new HttpRequester();
                                        byte[] data = HttpRequester.request(true, url, null, null, 1);
                                        JSONObject jsonObject = new JSONObject(new String(data));
                                        ShowDetail showDetail = new ShowDetail();
                                        ShowDetail.parse(showDetail, jsonObject.getJSONObject("detail"));
                                        ArrayList list = new ArrayList();
                                        for (int i = 0; i < showDetail.episodes.size(); i++) {
                                            // Episodes already present by contentId are skipped,
                                            // so overlapping pages add no duplicates, and a page
                                            // with nothing new ends the loop.
                                            if (!containsContent(contentDetail.episodes, showDetail.episodes.get(i))) {
                                                list.add(showDetail.episodes.get(i));
                                            }
                                        }

                                        if (list.isEmpty()) {
                                            break;
                                        }
                                        contentDetail.episodes.addAll(contentDetail.episodes.size(), list);
                                    } catch (Exception ex) {
                                        break;
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    // With no episodes the drawer is bound and playback starts at once on the
                    // calling thread.
                    episodeDrawer.bindSeason(contentDetail, detailUrl);
                    playbackPosition = (int) 0L;
                    if (contentDetail.informations.csa >= 2 && !playTrailer) {
                        uiHandler.postDelayed(csaRunnable, 1000L);
                    } else {
                        startPlayback();
                    }
                }
            } catch (Exception e) {
                // A null or malformed jsonPage, or any other failure above, ends here with the
                // internal-error screen.
                PlayerActivity.getInstance().showInternalError();
            }
        }
        // On every intent, for both branches, the volume bar is sized to the music stream's
        // maximum and set to its current level.
        controller.volumeSeekBar.setMax(App.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        controller.volumeSeekBar.setProgress(App.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public final void loadIntent(Intent intent) {
        // Switches the fragment to a new title without recreating it: updates stop and the player
        // pauses before the extras replace jsonPage, episodeNumber, playTrailer and urlPage, which
        // prepareIntent then reads.
        stopProgressUpdates();
        pausePlayer();
        ViewCompat.animate(toolbar).cancel();
        toolbar.setVisibility(View.GONE);
        controller.hide(0);
        if (subtitleLayout != null) {
            subtitleLayout.setCues(Collections.emptyList());
        }
        jsonPage = intent.getStringExtra("INTENT_JSON_PAGE");
        // An absent episode number defaults to -1, which startPlayback treats as the title itself.
        episodeNumber = intent.getIntExtra("INTENT_EPISODE_NUMBER", -1);
        playTrailer = intent.getBooleanExtra("INTENT_PLAY_TRAILER", false);
        urlPage = intent.getStringExtra("INTENT_URLPAGE");
        prepareIntent(intent);
    }

    /**
     * Loads the remaining episode pages of the season chosen in the episode panel, then starts
     * playback of the chosen episode.
     */
    static final class EpisodeLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the fragment directly and reads and extends its contentDetail.episodes from the
         * background thread.
         */
        private final PlayerFragment player;

        EpisodeLoadTask(PlayerFragment player) {
            this.player = player;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ShowDetail detail = player.contentDetail;
            try {
                while (detail.episodes.size() < detail.paging.totalAvailableContents) {
                    // Unlike loadAllEpisodes, the page URL is built by appending get and from to
                    // paging.urlPage with ? or &; with 40 episodes loaded and a page size of 20 it
                    // ends in get=20&from=40.
                    String url = detail.paging.urlPage + (detail.paging.urlPage.contains("?") ? "&" : "?") + "get=" + App.pageSizeSmall + "&from=" + detail.episodes.size();
                    ShowDetail page = new ShowDetail();
                    ShowDetail.parse(page, new JSONObject(new String(HttpRequester.request(true, url, null, null, 1))).getJSONObject("detail"));
                    int before = detail.episodes.size();
                    for (int i = 0; i < page.episodes.size(); i++) {
                        if (!containsContent(detail.episodes, page.episodes.get(i))) {
                            detail.episodes.add(page.episodes.get(i));
                        }
                    }
                    // A page that adds no new contentId ends paging, so a server total larger than
                    // what it returns cannot loop forever; any exception ends it too.
                    if (detail.episodes.size() == before) {
                        break;
                    }
                }
            } catch (Exception ignore) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                player.loadingView.setVisibility(View.GONE);
                // Hides the loading view and starts playback even when paging stopped early.
                player.startPlayback();
            } catch (Exception ex) {
                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                player.finishActivity();
            }
        }
    }

    /**
     * Matches by contentId; when a comparison throws, for example because the searched content has
     * a null id, that element counts as not matching.
     */
    private static boolean containsContent(ArrayList<Content> list, Content content) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            try {
                if (content.contentId.equals(list.get(i).contentId)) {
                    return true;
                }
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    public final void startPlayback() {
        // Runs for each new title, episode or retry: clears cues and the error-dialog latch, locks
        // the drawer closed, flushes pending stats, releases the player, then requests URLs;
        // playbackCallback opens the new player later.
        if (subtitleLayout != null) {
            subtitleLayout.setCues(Collections.emptyList());
        }
        errorDialogShown = false;
        currentContentId = null;
        drawerLayout.closeDrawer(rootView.findViewById(R.id.drawerPanel));
        drawerLayout.setDrawerLockMode(DrawerLayoutHorizontalSupport.LOCK_MODE_LOCKED_CLOSED);

        // Pending stats are sent under the previous video's pageId, before videoToPlay is
        // replaced.
        if (statsEntries.size() > 0) {
            statsEntries.add(currentStatsEntry);
            if (download == null) {
                statsReporter.sendLog(videoToPlay.pageId, joinWithPipes(statsEntries), joinWithPipes(errorEntries));
            }
            statsEntries.clear();
            errorEntries.clear();
            statsSecondCount = 0;
            statsLastSecond = -1;
        }
        releasePlayer();
        title = contentDetail.informations.title;

        if (playTrailer) {
            title += " - Bande annonce";
            try {
                // The trailer path takes urlMedias from "/prod" to its end; if "/prod" is absent
                // indexOf gives -1, substring throws and the internal-error screen shows. "{ECK}"
                // is replaced with "pcv3" and no detail URL is passed.
                String productId = contentDetail.informations.urlMedias.substring(contentDetail.informations.urlMedias.indexOf("/prod"), contentDetail.informations.urlMedias.length());
                requestPlayUrl(App.baseUrl + App.resources.getString(R.string.getMediaUrls) + App.resources.getString(R.string.tokenProspect) + productId.replace("{ECK}", "pcv3"), null);
            } catch (Exception ex) {
                PlayerActivity.getInstance().showInternalError();
                Logger.error("== Trailer url construction error ==");
            }
        } else {
            if (episodeNumber > 0) {
                // For episodes the title becomes the show title plus season, episode and name, for
                // example "Show S2 - Ep5 : Name".
                title = contentDetail.showInfo.title;
                boolean found = false;
                int size = contentDetail.episodes.size();
                for (int i = 0; i < size; i++) {
                    // Only index 0 checks the fallback: an episodeNumber below the first listed
                    // episode's number plays that episode and takes its number, so 1 with a list
                    // starting at 3 plays episode 3.
                    if (i == 0 && episodeNumber < contentDetail.episodes.get(0).episodeNumber) {
                        title += " S" + contentDetail.informations.seasonNumber + " - Ep" + contentDetail.episodes.get(0).episodeNumber;
                        title += " : " + contentDetail.episodes.get(0).episodeName;
                        episodeNumber = contentDetail.episodes.get(0).episodeNumber;
                        currentContentId = contentDetail.episodes.get(0).mvsContentId;
                        found = true;
                        if (episodeDrawer.episodesAdapter != null) {
                            episodeDrawer.episodesAdapter.selectSeason(contentDetail.informations.seasonNumber, contentDetail.episodes.get(0).episodeNumber);
                            episodeDrawer.episodesLayoutManager.scrollToPositionWithOffset(0, 0);
                        }
                        // An episode without a media URL closes the activity, though the title,
                        // drawer selection and cast data below are still set.
                        if (TextUtils.isEmpty(contentDetail.episodes.get(0).click.urlMedias)) {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                            finishActivity();
                        } else {
                            requestPlayUrl(contentDetail.episodes.get(0).click.urlMedias.replace("{ECK}", DeviceUtils.appSuffix), detailUrl);
                        }
                        // Image paths with 1244 or 1224 as a folder or file-name prefix are
                        // rewritten to 1217 before going to preparePlayAndCast.
                        String urlImage = contentDetail.episodes.get(0).urlImage.replace("/1244/", "/1217/")
                                .replace("/1224/", "/1217/")
                                .replace("1244.", "1217.")
                                .replace("1224.", "1217.");
                        App.preparePlayAndCast(
                                title,
                                contentDetail.informations.urlImage34,
                                urlImage,
                                contentDetail.episodes.get(0).contentId,
                                contentDetail.episodes.get(0).mvsContentId,
                                detailUrl);

                        break;
                    } else if (episodeNumber == contentDetail.episodes.get(i).episodeNumber) {
                        title += " S" + contentDetail.informations.seasonNumber + " - Ep" + contentDetail.episodes.get(i).episodeNumber;
                        title += " : " + contentDetail.episodes.get(i).episodeName;
                        currentContentId = contentDetail.episodes.get(i).mvsContentId;
                        found = true;
                        if (episodeDrawer.episodesAdapter != null) {
                            episodeDrawer.episodesAdapter.selectSeason(contentDetail.informations.seasonNumber, contentDetail.episodes.get(i).episodeNumber);
                            episodeDrawer.episodesLayoutManager.scrollToPositionWithOffset(i, 0);
                        }
                        if (TextUtils.isEmpty(contentDetail.episodes.get(i).click.urlMedias)) {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                            finishActivity();
                        } else {
                            requestPlayUrl(contentDetail.episodes.get(i).click.urlMedias.replace("{ECK}", DeviceUtils.appSuffix), detailUrl);
                        }

                        String urlImage = contentDetail.episodes.get(i).urlImage.replace("/1244/", "/1217/")
                                .replace("/1224/", "/1217/")
                                .replace("1244.", "1217.")
                                .replace("1224.", "1217.");
                        App.preparePlayAndCast(
                                title,
                                contentDetail.informations.urlImage34,
                                urlImage,
                                contentDetail.episodes.get(i).contentId,
                                contentDetail.episodes.get(i).mvsContentId,
                                detailUrl);

                        break;
                    }
                }

                // Reached when episodeNumber is above the first episode's number and matches no
                // listed one.
                if (!found) {
                    try {
                        PlayerActivity.getInstance().showInternalError();
                        Logger.error("== noEpisode found to play ==");
                    } catch (Exception ignore) {
                    }
                }

            } else {
                // Non-episodic titles use their own mvsContentId, which also keys resume data and
                // watch reports.
                currentContentId = contentDetail.informations.mvsContentId;
                if (TextUtils.isEmpty(contentDetail.informations.urlMedias)) {
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                    finishActivity();
                } else {
                    requestPlayUrl(contentDetail.informations.urlMedias.replace("{ECK}", DeviceUtils.appSuffix), detailUrl);
                    App.preparePlayAndCast(
                            contentDetail.informations.title,
                            contentDetail.informations.urlImage34,
                            contentDetail.informations.urlImage,
                            contentDetail.informations.contentId,
                            contentDetail.informations.mvsContentId,
                            detailUrl);
                }
            }
        }
    }

    private void updateNavigationButtons() {
        // Runs after each media-URL reply and on configuration changes. For episodes, the list
        // button hides only in multi-window on deviceType 1 when not landscape, and next-episode
        // shows while the current number is below the last listed one.
        if (episodeNumber > 0) {
            boolean isInMultiWindowMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode();
            if (isInMultiWindowMode && DeviceUtils.deviceType == 1 && !DeviceUtils.isLandscape(App.appContext)) {
                controller.setEpisodesVisible(false);
            } else {
                controller.setEpisodesVisible(true);
            }
            if (episodeNumber < contentDetail.episodes.get(contentDetail.episodes.size() - 1).episodeNumber) {
                controller.setNextEpisodeVisible(true);
            } else {
                controller.setNextEpisodeVisible(false);
            }
            // Episodic titles unlock the drawer so it can be swiped open; startPlayback locks it
            // again on the next start.
            drawerLayout.setDrawerLockMode(DrawerLayoutHorizontalSupport.LOCK_MODE_UNLOCKED);
        } else {
            controller.setNextEpisodeVisible(false);
            controller.setEpisodesVisible(false);
        }
    }

    private void requestPlayUrl(String apiUrl, final String contentDetailUrl) {
        // Trailers skip the resume lookup and go straight to the media request; seekAtStart and
        // startFraction keep their current values.
        if (playTrailer) {
            fetchPlaybackPosition(apiUrl);
            return;
        }
        // Resume state is cleared before the lookup, so a failed lookup starts at 0 with no start
        // seek.
        seekAtStart = false;
        startFraction = 0.0F;
        try {
            Logger.debug("== vitrine == Url >> " + contentDetailUrl);
            httpClient.request(false, contentDetailUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                @Override
                public final void onSuccess(int i, byte[] bs) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(bs));
                        try {
                            // Titles store the position under
                            // detailPerso.informations.playbackPosition; when that is absent the
                            // JSONException falls through to the episodes array, matched by
                            // contentID against currentContentId.
                            JSONObject detailPerso = jsonObject.getJSONObject("detailPerso");
                            JSONObject informations = detailPerso.getJSONObject("informations");
                            startFraction = (float) informations.getDouble("playbackPosition");
                            Logger.debug("playbackPosition 1>>> " + startFraction);
                        } catch (JSONException e) {
                            try {
                                JSONArray jsonArray = jsonObject.getJSONObject("detailPerso").getJSONArray("episodes");
                                int size = jsonArray.length();
                                for (int i1 = 0; i1 < size; i1++) {
                                    try {
                                        String contentId = jsonArray.getJSONObject(i1).getString("contentID");
                                        float playbackPosition = (float) jsonArray.getJSONObject(i1).getDouble("playbackPosition");
                                        if (contentId.equals(currentContentId)) {
                                            startFraction = playbackPosition;
                                            break;
                                        }
                                    } catch (Exception ignore) {
                                    }
                                }
                            } catch (JSONException ignore) {
                            }
                        }
                        Logger.debug("playbackPosition 2>>> " + startFraction);
                        // Set even when neither form matched, in which case the start seek goes to
                        // 0; a reply that is not JSON skips this and leaves seekAtStart false.
                        seekAtStart = true;
                    } catch (Exception ignore) {
                    }
                    // Success, failure and a thrown request all continue to the media request, so
                    // a failed resume lookup does not stop playback.
                    fetchPlaybackPosition(apiUrl);
                }

                @Override
                public final void onFailure(int i, byte[] bs) {
                    fetchPlaybackPosition(apiUrl);
                }
            });
        } catch (Exception e) {
            fetchPlaybackPosition(apiUrl);
        }
    }

    private void fetchPlaybackPosition(String url) {
        Logger.debug("== preparePlayBackPosition ==> " + url);
        // Sends the media-URL request whose reply playbackCallback turns into videoToPlay and a
        // new player.
        httpClient.request(true, url, null, null, 1, playbackCallback);
    }


    /**
     * Sends pending stats, if any, and stops the stats loop; unlike startPlayback it leaves the
     * buffers and counters as they are.
     */
    private void joinWithPipesAndReset() {
        try {
            if (statsEntries.size() > 0) {
                statsEntries.add(currentStatsEntry);
                if (download == null) {
                    statsReporter.sendLog(videoToPlay.pageId, joinWithPipes(statsEntries), joinWithPipes(errorEntries));
                }
            }
            if (statsHandler != null && statsRunnable != null) {
                statsHandler.removeCallbacks(statsRunnable);
            }
        } catch (Exception ignore) {
        }
    }

    private static String joinWithPipes(ArrayList<String> arrayList) {
        // Reverses the list in place before joining, so the newest entry comes first and the
        // caller's list stays reversed: ["a","b","c"] gives "c|b|a", and an empty list gives "".
        Collections.reverse(arrayList);
        String logStats = "";
        int end = arrayList.size();
        for (int i = 0; i < end; ++i) {
            if (i < end - 1) {
                logStats += arrayList.get(i) + "|";
            } else {
                logStats += arrayList.get(i);
            }
        }
        return logStats;
    }

    private void stopProgressUpdates() {
        // Removing the posts is the only way the progress loop ends, since progressRunnable
        // reposts itself on every run.
        if (uiHandler != null && progressRunnable != null) {
            uiHandler.removeCallbacks(progressRunnable);
        }
    }

    private void stopSubtitleSync() {
        Logger.debug("== stopPlayingSamiSubs ==");
        // Stops the 80 ms loop and blanks any cue on screen, so no subtitle stays visible while
        // stopped.
        if (subtitleHandler != null && subtitleRunnable != null) {
            subtitleHandler.removeCallbacks(subtitleRunnable);
            showSubtitles(null);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        try {
            DeviceUtils.hideSystemUi(getActivity());
        } catch (Exception e) { }
        CaptionStyle captionStyle;
        float fontScale;
        if (UrlUtils.SDK_INT >= 19) {
            CaptionStyle userStyle = CaptionStyle.parse(((CaptioningManager) App.appContext.getSystemService("captioning")).getUserStyle());
            // keep the user's colour and typeface, no background, edge type 1 in black
            captionStyle = new CaptionStyle(userStyle.foregroundColor, 0, 0, 1, -16777216, userStyle.typeface);
            // The system font scale multiplies the base fractional size: 1.0 gives 0.0533 and 1.5
            // gives about 0.08.
            fontScale = ((CaptioningManager) App.appContext.getSystemService("captioning")).getFontScale();
        } else {
            captionStyle = CaptionStyle.defaultStyle;
            fontScale = 1.0F;
        }
        subtitleLayout.setStyle(captionStyle);
        subtitleLayout.setFractionalTextSize(fontScale * 0.0533F);

        // Back in the foreground, a paused player resumes and the buffering counter restarts.
        if (player != null && player.playerControl != null) {
            if (!player.playerControl.isPlaying()) {
                bufferingCount = 0;
                player.playerControl.start();
                controller.showPauseButton();
            }
        }
        // Any running stats loop is flushed and stopped before a new one is posted, so one stats
        // loop runs; its first tick waits the remotely configured initial delay.
        joinWithPipesAndReset();
        statsHandler.postDelayed(statsRunnable, RemoteConfiguration.getPlayerPingInitialPingRandomDuration());
        Logger.debug("== startPlayingSamiSubs ==");
        stopSubtitleSync();
        // stopSubtitleSync first removes any pending post, so a second onStart does not double the
        // 80 ms loop.
        subtitleHandler.postDelayed(subtitleRunnable, subtitleUpdateDelay);
    }

    public final void sendWatchStatus(boolean vod) {
        // Reports progress as a fraction of the duration, skipped for trailers and a zero
        // duration. At 0.9 or more, or with vod true, streams post add/watches and downloads reset
        // their stored progress to 0; between 0 and 0.9 streams post add/watchings and downloads
        // store the fraction.
        if (player != null && !playTrailer) {
            if (player.getDuration() > 0L) {
                // Position 1800 of 3600 gives 0.5, which is below 0.9, so a stream sends
                // add/watchings with timecode 50.0.
                float lastWatched = (float) player.getPosition() / (float) player.getDuration();
                Logger.debug("url add Watch ==> " + lastWatched + " --> " + player.getPosition() + " / " + player.getDuration());
                if (lastWatched >= 0.9F || vod) {
                    if (download == null) {
                        Logger.debug("url add Watches ==> " + App.baseUrl + App.resources.getString(R.string.spideo_path) + PassSdkHelper.getDefaultProfileEncodedToken() + "/add/watches/" + AuthManager.token + "?mvsId=" + currentContentId);
                        httpClient.request(false, App.baseUrl + App.resources.getString(R.string.spideo_path) + PassSdkHelper.getDefaultProfileEncodedToken() + "/add/watches/" + AuthManager.token + "?mvsId=" + currentContentId, null, null, 1, new HttpRequester.ResponseCallback() {

                            @Override
                            public final void onSuccess(int i, byte[] bytes) {
                                try {
                                    Logger.debug("== onSuccess add/watches ==> " + new String(bytes));
                                } catch (Exception ignore) {
                                }
                                // Either report's success marks SplashScreenActivity and
                                // DetailPageActivity for refresh; failures are ignored.
                                SplashScreenActivity.refreshNeeded = true;
                                DetailPageActivity.needsRefresh = true;
                            }

                            @Override
                            public final void onFailure(int i, byte[] bytes) { }
                        });
                        if (!playTrailer) {
                            App.castStarted = true;
                        }
                    } else {
                        App.cacheDatabase.setPlaybackProgress(videoToPlay.productId, 0.0F);
                    }
                } else if (lastWatched > 0.0F) {
                    if (download == null) {
                        Logger.debug("url add Watching ==> " + App.baseUrl + App.resources.getString(R.string.spideo_path) + PassSdkHelper.getDefaultProfileEncodedToken() + "/add/watchings/" + AuthManager.token + "?mvsId=" + currentContentId + "&timecode=" + (lastWatched * 100.0F) + "&toRecommendInPriority=true");
                        httpClient.request(false, App.baseUrl + App.resources.getString(R.string.spideo_path) + PassSdkHelper.getDefaultProfileEncodedToken() + "/add/watchings/" + AuthManager.token + "?mvsId=" + currentContentId + "&timecode=" + (lastWatched * 100.0F) + "&toRecommendInPriority=true", null, null, 1, new HttpRequester.ResponseCallback() {
                            @Override
                            public final void onSuccess(int i, byte[] bs) {
                                try {
                                    Logger.debug("== onSuccess add/watchings ==> " + new String(bs));
                                } catch (Exception ignore) {
                                }
                                SplashScreenActivity.refreshNeeded = true;
                                DetailPageActivity.needsRefresh = true;
                            }

                            @Override
                            public final void onFailure(int i, byte[] bs) {
                            }
                        });
                    } else {
                        App.cacheDatabase.setPlaybackProgress(videoToPlay.productId, lastWatched);
                    }
                }
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Progress is reported and the player paused but kept, so onStart can resume it.
        if (player != null && player.playerControl != null) {
            sendWatchStatus(false);
            if (player.playerControl.isPlaying()) {
                player.playerControl.pause();
            }
        }
        try {
            App.audioManager.abandonAudioFocus(audioFocusListener);
        } catch (Exception ignore) {
        }
        // Stats are flushed and the stats loop stopped along with the subtitle loop, so nothing
        // ticks while the fragment is stopped.
        joinWithPipesAndReset();
        stopSubtitleSync();
    }

    @Override
    public final void onDestroy() {
        releasePlayer();
        try {
            App.audioManager.abandonAudioFocus(audioFocusListener);
        } catch (Exception ignore) {
        }
        // Clearing every post ends the progress, subtitle and stats loops and any pending csa,
        // start or hide runnable, so none runs after the player is released.
        uiHandler.removeCallbacksAndMessages(null);
        subtitleHandler.removeCallbacksAndMessages(null);
        statsHandler.removeCallbacksAndMessages(null);
        try {
            localServer.stop();
        } catch (Exception ignore) {
        }
        try {
            // forceL3 is set back to false, so a retry's setting lasts only for this fragment's
            // session.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("forceL3", false).apply();
        } catch (Exception ignore) {
        }
        super.onDestroy();
    }

    private PlaybackController.Preparer createPlayerSource() {
        if (!TextUtils.isEmpty(videoToPlay.videoUrl)) {
            String userAgent = "Streambox/4.0 (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5.10/" + Build.DEVICE + "/" + Build.MODEL + "/" + Build.MANUFACTURER;
            boolean forceL3 = false;
            // Three device names always use forceL3; other devices read the preference that the
            // one-time DRM retry sets.
            switch (Build.DEVICE) {
                case "acer_t04":
                case "YT2":
                case "Z00A":
                    forceL3 = true;
                    break;
                default:
                    try {
                        forceL3 = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("forceL3", false);
                    } catch (Exception ignore) { }
                    break;
            }
            // Smooth Streaming trailers get no license request and App's bitrate limits; downloads
            // license against the local download database; other streams license online. forceL3
            // goes only to the online and trailer jobs.
            switch (streamType) {
                case 0:
                    if (!playTrailer) {
                        if (download == null) {
                            LicenseRequest licenseManager = new LicenseRequest(App.appContext, drmListener, AppStartup.atgPlayUrl, videoToPlay.optionId, videoToPlay.mediaPackId,
                                    videoToPlay.productId, "streambox", PassManager.getPassToken(App.appContext), CplayJni.createTlsSocketFactory());
                            return new DownloadJob(App.appContext, userAgent, videoToPlay.productId, videoToPlay.videoUrl, licenseManager, minBitrate, maxBitrate, forceL3);
                        } else {
                            LicenseRequest licenseManager = new LicenseRequest(App.appContext, drmListener, AppStartup.atgPlayUrl, videoToPlay.optionId, videoToPlay.mediaPackId,
                                    videoToPlay.productId, "streambox", PassManager.getPassToken(App.appContext), CplayJni.createTlsSocketFactory(), App.cacheDatabase.downloadDatabase);
                            return new DownloadJob(App.appContext, userAgent, App.cacheDatabase.downloadDatabase, videoToPlay.productId, videoToPlay.videoUrl, licenseManager, minBitrate, maxBitrate);
                        }
                    } else {
                        return new DownloadJob(App.appContext, userAgent, videoToPlay.productId, videoToPlay.videoUrl, null, App.minVideoBitrate, App.maxVideoBitrate, forceL3);
                    }
                case 2:
                    return new ManifestPreparer(App.appContext, userAgent, videoToPlay.videoUrl);
                default:
                    return new ExoDataSourceFactory(App.appContext, userAgent, Uri.parse(videoToPlay.videoUrl));
            }
        } else {
            // An empty URL returns null, so openVideo creates no player.
            ToastHelper.showToast(App.appContext, "Vidéo actuellement indisponible", Toast.LENGTH_SHORT);
            finishActivity();
        }
        return null;
    }

    private void openVideo(int playbackPosition) {
        // Clears per-attempt error state so errors from this attempt are judged afresh.
        loadFailed = false;
        drmErrorType = null;
        drmErrorMessage = null;
        if (subtitleLayout != null) {
            subtitleLayout.setCues(Collections.emptyList());
        }
        if (TextUtils.isEmpty(videoToPlay.videoUrl)) {
            ToastHelper.showToast(App.appContext, "Vidéo actuellement indisponible", Toast.LENGTH_SHORT);
            finishActivity();
        }
        // A player is created only when none exists; startPlayback and prepareIntent release the
        // old one first, so each new video gets a new source.
        if (player == null) {
            PlaybackController.Preparer playerSources;
            playerSources = createPlayerSource();
            if (playerSources != null) {
                player = new PlaybackController(playerSources);
                ExoplayerVideoControllerView controllerView = controller;
                String title = this.title;
                controllerView.listener = controllerListener;
                controllerView.titleView.setText(title);
                controllerView.pauseButton.setText(App.resources.getString(R.string.picto_player_pause));
                controllerView.show();
                controller.showPauseButton();
                // releasePlayer detaches these same listeners before releasing the player.
                player.addVideoListener(this);
                player.eventListener = PlayerFragment.this;

                // The PlaybackClock starts at the current elapsed realtime and passes its samples
                // and errors to bandwidthListener.
                bandwidthMeter = new PlaybackClock(bandwidthListener);
                bandwidthMeter.startTime = SystemClock.elapsedRealtime();
                player.extraVideoOptionsListener = bandwidthMeter;
                player.extraErrorsListener = bandwidthMeter;
            }
        }
        if (player != null) {
            // The first buffering state of this attempt applies the saved audio and subtitle
            // choice once.
            pendingAudioPrefs = true;
            player.prepare();
            player.play();
            // This seek uses playbackPosition; the resume seek from startFraction comes later, at
            // the first ready state.
            player.seekTo((long) playbackPosition);
            player.setVideoSurface(surfaceView.getHolder().getSurface());
        }
        DeviceUtils.setImmersiveMode(getActivity());
    }

    private void releasePlayer() {
        if (player != null) {
            // Progress is reported first because sendWatchStatus reads the player's position and
            // does nothing once player is null.
            sendWatchStatus(false);
            player.videoListeners.remove(PlayerFragment.this);
            player.eventListener = null;
            player.extraVideoOptionsListener = null;
            player.extraErrorsListener = null;
            player.release();
            player = null;

            // openVideo sets bandwidthMeter together with player, so it is non-null here whenever
            // player was.
            bandwidthMeter.reset();
            bandwidthMeter = null;
        }
    }

    private void scheduleSubtitleVisibility(final boolean firstPlayback) {
        // Runs 300 ms later on the UI handler and picks the audio track and subtitle state: a
        // saved unmute or mute string selects audio track 0 or none; otherwise tracks are classed
        // VF or VOST. It then requests the subtitle file and clears cues.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (player != null) {
                        String selectedAudioTrackStr = App.preferences.getString("selectedAudioTrackStr", null);
                        Logger.debug("== setPreviousTracks == " + firstPlayback + " - " + selectedAudioTrackStr);
                        // track type 1: audio
                        if (selectedAudioTrackStr != null && selectedAudioTrackStr.equalsIgnoreCase(getString(R.string.unmute))) {
                            player.setSelectedTrack(1, 0);
                        } else if (selectedAudioTrackStr != null && selectedAudioTrackStr.equalsIgnoreCase(getString(R.string.mute))) {
                            player.setSelectedTrack(1, -1);
                        } else {
                            int i;
                            // On first playback the profile's vost setting decides; after a menu
                            // choice the saved label decides.
                            int nbAudio = player.getTrackCount(1);
                            if (nbAudio > 0) {
                                int vfHit = -1;
                                int vostHit = -1;
                                for (i = 0; i < nbAudio; i++) {
                                    String trackName = player.getTrackFormat(1, i).language;
                                    if (TextUtils.isEmpty(trackName)) {
                                        if (i <= 0) {
                                            trackName = "fre";
                                        } else {
                                            trackName = "eng";
                                        }
                                    }
                                    if (!TextUtils.isEmpty(trackName)) {
                                        // subtitlesEnabled follows each track scanned, so after
                                        // the loop it reflects the last track examined unless a
                                        // later branch sets it.
                                        if (trackName.contains("fre") || trackName.contains("fra") || trackName.contains("FRE") || trackName.contains("FRA")) {
                                            trackName = "VF";
                                            subtitlesEnabled = false;
                                            vfHit = i;
                                            // For a menu choice each track scanned up to the match
                                            // pushes its vost value to the default profile, so the
                                            // last push before the break matches the chosen track.
                                            if (!firstPlayback) {
                                                JSONObject subscriberInfosPostData;
                                                try {
                                                    subscriberInfosPostData = new JSONObject();
                                                    try {
                                                        subscriberInfosPostData.put("vost", false);
                                                    } catch (JSONException e) { }
                                                    PassSdkHelper.updateProfile(PassSdkHelper.getDefaultProfileToken(), subscriberInfosPostData);
                                                } catch (Exception e2) { }
                                            }
                                        } else {
                                            trackName = "VOST";
                                            subtitlesEnabled = true;
                                            vostHit = i;
                                            if (!firstPlayback) {
                                                JSONObject subscriberInfosPostData;
                                                try {
                                                    subscriberInfosPostData = new JSONObject();
                                                    try {
                                                        subscriberInfosPostData.put("vost", true);
                                                    } catch (JSONException e) { }
                                                    PassSdkHelper.updateProfile(PassSdkHelper.getDefaultProfileToken(), subscriberInfosPostData);
                                                } catch (Exception e2) { }
                                            }
                                        }

                                        // Matches the saved label from onAudioMenuItem against the
                                        // classed name; the first track with that label wins, and
                                        // text tracks are enabled only for a VOST track.
                                        if (!firstPlayback && selectedAudioTrackStr != null && trackName.equalsIgnoreCase(selectedAudioTrackStr)) {
                                            player.setSelectedTrack(1, i);
                                            if (i == vostHit) {
                                                applySubtitleSelection(true);
                                            } else {
                                                applySubtitleSelection(false);
                                            }
                                            break;
                                        }
                                    }
                                }

                                // vfHit and vostHit hold the last matching index, since no break
                                // happens on first playback: tracks [fre, eng, eng] give vfHit 0
                                // and vostHit 2.
                                if (firstPlayback) {
                                    if (PassSdkHelper.isDefaultProfileVost()) {
                                        if (vostHit >= 0) {
                                            player.setSelectedTrack(1, vostHit);
                                            applySubtitleSelection(true);
                                        } else {
                                            // A VOST profile with no VOST track plays track 0 with
                                            // no text track, yet leaves subtitle display enabled.
                                            player.setSelectedTrack(1, 0);
                                            applySubtitleSelection(false);
                                        }
                                        subtitlesEnabled = true;
                                    } else {
                                        if (vfHit >= 0) {
                                            player.setSelectedTrack(1, vfHit);
                                            applySubtitleSelection(false);
                                        } else {
                                            // A VF profile with no VF track plays track 0 with the
                                            // first text track selected but subtitle display off.
                                            player.setSelectedTrack(1, 0);
                                            applySubtitleSelection(true);
                                        }
                                        subtitlesEnabled = false;
                                    }
                                }
                            }
                        }
                        // The subtitle file is requested as .vtt; subtitleCallback builds
                        // vttSource from the .smi URL when the request or parsing fails.
                        httpClient.request(true, videoToPlay.subtitleUrl.replace(".smi", ".vtt"), null, null, 1, subtitleCallback);
                        player.play();
                        if (subtitleLayout != null) {
                            subtitleLayout.setCues(Collections.emptyList());
                        }
                    }
                } catch (Exception ignore) { }
            }
        }, 300);
    }

    private boolean onAudioMenuItem(MenuItem item) {
        // Only group 1, the audio entries built in onAudioClick, is handled. commit writes at
        // once, so the delayed scheduleSubtitleVisibility reads the new value; any error saves VF.
        if (player != null) {
            int id = item.getGroupId();
            if (id == 1) {
                try {
                    String title = item.getTitle().toString();
                    if (title.contains(App.resources.getString(R.string.ic_vost))) {
                        App.preferencesEditor.putString("selectedAudioTrackStr", "VOST").commit();
                    } else {
                        App.preferencesEditor.putString("selectedAudioTrackStr", "VF").commit();
                    }
                } catch (Exception ignore) {
                    App.preferencesEditor.putString("selectedAudioTrackStr", "VF").commit();
                }
                scheduleSubtitleVisibility(false);
                return true;
            }
        }
        return false;
    }

    // track type 2: text
    private void applySubtitleSelection(boolean textEnabled) {
        // Enabling selects the first text track when there is one and otherwise turns text off;
        // disabling sets index -1.
        if (textEnabled) {
            int textTracks = player.getTrackCount(2);
            if (textTracks > 0) {
                if (textTracks > 0) {
                    String subtitleTrackStr = player.getTrackFormat(2, 0).language;
                    player.setSelectedTrack(2, 0);
                    Logger.debug("select text " + subtitleTrackStr);
                }
            } else {
                player.setSelectedTrack(2, -1);
                Logger.debug("select text default");
            }
        } else {
            player.setSelectedTrack(2, -1);
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State numbers follow the log labels: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
        switch (playbackState) {
            case 1:
                Logger.debug("== state == STATE_IDLE");
                break;
            case 2:
                Logger.debug("== state == STATE_PREPARING");
                if (controller.bufferingProgress.getVisibility() == View.GONE) {
                    controller.bufferingProgress.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                Logger.debug("== state == STATE_BUFFERING");
                // The count grows on each entry to buffering; on the twelfth since a reset it is
                // over 10, so a TOO_MUCH_BUFFERING entry is logged and the count goes to 1.
                if (bufferingCount > 10) {
                    errorEntries.add("6;" + (System.currentTimeMillis() / 1000) + ";TOO_MUCH_BUFFERING");
                    bufferingCount = 0;
                }
                bufferingCount += 1;
                // Buffering shows the play button and keeps the controller up by cancelling the
                // auto-hide and stopping the progress loop.
                controller.showPlayButton();
                uiHandler.removeCallbacks(hideControlsRunnable);
                controller.show();
                stopProgressUpdates();
                if (controller.bufferingProgress.getVisibility() == View.GONE) {
                    controller.bufferingProgress.setVisibility(View.VISIBLE);
                }
                // Track preferences are applied only on the first buffering after openVideo.
                if (pendingAudioPrefs) {
                    pendingAudioPrefs = false;
                    scheduleSubtitleVisibility(true);
                }
                break;
            case 4:
                Logger.debug("== state == STATE_READY>> " + playWhenReady);
                if (controller.bufferingProgress.getVisibility() == View.VISIBLE) {
                    controller.bufferingProgress.setVisibility(View.GONE);
                }
                // The resume seek runs once per attempt. Streams hold a percentage, so 25 with a
                // 3600000 duration gives ceil(25 * 3600000 / 100) = 900000; downloads hold a
                // fraction, so 0.25 gives the same 900000.
                if (seekAtStart) {
                    if (player != null) {
                        player.play();
                        int seekToMs;
                        if (download == null) {
                            seekToMs = (int) Math.ceil(startFraction * player.getDuration() / 100.00f);
                        } else {
                            seekToMs = (int) Math.ceil(startFraction * player.getDuration());
                            try {
                                BaseCastActivity.setCastIconVisible(false);

                            } catch (Exception ignore) { }
                        }
                        player.seekTo((long) seekToMs);
                        Logger.debug("== playbackPosition >> seek at start to " + seekToMs);
                    }
                    seekAtStart = false;
                    // startPlaybackRunnable follows 500 ms after the seek, starting playback and
                    // the progress loop; cues are cleared so none from before the seek remain.
                    uiHandler.postDelayed(startPlaybackRunnable, 500);
                    if (subtitleLayout != null) {
                        subtitleLayout.setCues(Collections.emptyList());
                    }
                }
                // Audio focus follows playWhenReady: requested as a transient gain while playing,
                // abandoned while paused, with the controller kept visible while paused.
                if (playWhenReady) {
                    controller.showPauseButton();
                    scheduleHideControls();
                    if (App.audioManager != null) {
                        App.audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                } else {
                    controller.showPlayButton();
                    uiHandler.removeCallbacks(hideControlsRunnable);
                    controller.show();
                    if (App.audioManager != null) {
                        App.audioManager.abandonAudioFocus(audioFocusListener);
                    }
                }
                // Each ready state with a known position reports progress, so seeks and resumes
                // update the resume point.
                if (player != null && player.getPosition() > 0 && player.getDuration() > 0) {
                    sendWatchStatus(false);
                }
                // Calling progressRunnable directly refreshes the display at once and also posts
                // another run, besides any run already queued.
                progressRunnable.run();
                break;
            case 5:
                Logger.debug("== state == STATE_ENDED");
                // The end counts as fully watched through vod = true. With more than one episode
                // and a higher number listed last, the next episode starts; otherwise the player
                // is released and the activity closes.
                sendWatchStatus(true);
                if (!playTrailer) {
                    App.castStarted = true;
                }
                if (contentDetail.episodes.size() > 1) {
                    if (episodeNumber < contentDetail.episodes.get(contentDetail.episodes.size() - 1).episodeNumber) {
                        controllerListener.onNextEpisodeClick();
                    } else {
                        releasePlayer();
                        finishActivity();
                    }
                } else {
                    releasePlayer();
                    finishActivity();
                }
                break;
        }
        if (player != null) {
            Logger.debug("== state == player is at " + player.getPosition() + "/" + player.getDuration());
        }
    }

    private void scheduleHideControls() {
        // The 4000 ms auto-hide restarts only when the controller is visible.
        if (controller.getVisibility() == View.VISIBLE) {
            uiHandler.removeCallbacks(hideControlsRunnable);
            uiHandler.postDelayed(hideControlsRunnable, 4000);
        }
    }

    @Override
    public final void onVideoError(Exception exception) {
        exception.printStackTrace();
        // loadFailed separates errors after a network load failure, which get the connection or
        // wait-for-download message, from other errors; it is cleared so the next error is judged
        // afresh.
        if (!loadFailed) {
            showErrorDialog("Erreur de lecture", "Le player a rencontré une erreur interne - Code 0");
            errorEntries.add("0;" + (System.currentTimeMillis() / 1000) + ";UNKNOWN");
        } else {
            loadFailed = false;
            if (download == null) {
                showErrorDialog(
                        "Erreur de lecture",
                        "Le player n'a pas n'a pas réussi à se connecter à Internet - Code 5");
                errorEntries.add("4;" + (System.currentTimeMillis() / 1000) + ";RESOURCE_PROBLEM_WHILE_READING_VIDEO");

            } else {
                showErrorDialog("Erreur de lecture", "Vous devez attendre que le téléchargement progresse d'avantage pour continuer la lecture");
            }

            sendWatchStatus(false);
        }
        Logger.debug("onError");
        if (PassSdkHelper.isSubscribed()) {
            Tracker.getInstance().track(new TrackingEvent("Exoplayer Errors")
                    .put("account", PassManager.getEmail(App.appContext) + "|" + String.valueOf(PassManager.getSubscriberId(App.appContext)) + "|" + System.currentTimeMillis() + "|" + videoToPlay.productId + "|error:onError")
                    .put("productId", videoToPlay.productId)
                    .put("error", "onError"));
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // A height of 0 gives ratio 1; otherwise 1920 by 1080 with pixel ratio 1 gives about 1.78.
        videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public final void onCues(List<SubtitleCue> subtitles) {
        showSubtitles(subtitles);
    }

    public final void showSubtitles(List<SubtitleCue> subtitles) {
        // Cues show only while subtitles are enabled and the first cue has more than one
        // character. An empty list makes get(0) throw, and the catch passes the list as is; a
        // first cue with null text also reaches the catch and is shown.
        if (subtitlesEnabled) {
            try {
                if (subtitles != null && subtitles.get(0).text.length() > 1) {
                    subtitleLayout.setCues(subtitles);
                } else {
                    subtitleLayout.setCues(Collections.emptyList());
                }
            } catch (Exception ignore) {
                subtitleLayout.setCues(subtitles);
            }
        } else {
            subtitleLayout.setCues(Collections.emptyList());
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // The surface is handed over when created and cleared when destroyed; openVideo also
            // sets it, so the order of these events does not matter.
            player.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.clearVideoSurface();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // On deviceType 1 the volume control shows only outside multi-window and not in portrait;
        // the navigation buttons are recomputed on every configuration change.
        boolean isInMultiWindowMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode();
        if (DeviceUtils.deviceType == 1) {
            if (!isInMultiWindowMode && configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                controller.setVolumeVisible(true);
            } else {
                controller.setVolumeVisible(false);
            }
        }
        updateNavigationButtons();
    }

    private void showErrorDialog(String header, String message) {
        try {
            // The latch allows one dialog per attempt, and startPlayback clears it; the player is
            // released first, so playback stops behind the dialog.
            if (!errorDialogShown) {
                errorDialogShown = true;
                releasePlayer();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppThemeDialogDark);
                builder.setTitle(CPlayFont.withIcon(App.resources.getString(R.string.picto_player_alert), "  " + header));
                builder.setMessage(CPlayFont.applyDefaultFont(message));
                // Streams get a cancelable dialog with retry, which calls startPlayback, and help,
                // which opens AppStartup.urlHelp; downloads get a non-cancelable one whose button
                // closes the activity.
                if (download == null) {
                    builder.setCancelable(true);
                    builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.tryAgain)), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            startPlayback();
                            if (download != null) {
                                loadErrorCount = 0;
                                startFraction = download.playbackProgress;
                                seekAtStart = true;
                                openVideo(playbackPosition);
                            }
                        }
                    });
                    builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.helpFr)), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse((AppStartup.urlHelp))));
                            } catch (Exception ignore) { }
                        }
                    });
                } else {
                    builder.setCancelable(false);
                    builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                getActivity().finish();
                            } catch (Exception ignore) { }
                        }
                    });
                }
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        // After any dismissal the system UI is hidden again and immersive mode
                        // restored, since the dialog brings the system bars back.
                        DeviceUtils.hideSystemUi(getActivity());
                        DeviceUtils.setImmersiveMode(getActivity());
                    }
                });

                builder.create().show();
                controller.bufferingProgress.setVisibility(View.GONE);
            }
        } catch (Exception ignore) { }
    }

    public final void pausePlayer() {
        try {
            // Reports progress, then pauses and releases the player but keeps the reference;
            // prepareIntent follows with releasePlayer, which detaches the listeners and clears
            // it.
            sendWatchStatus(false);
        } catch (Exception ignore) { }
        try {
            if (player != null && player.playerControl != null) {
                player.playerControl.pause();
                player.release();
            }
        } catch (Exception ignore) { }
    }

    final void finishActivity() {
        // With no activity attached getActivity() returns null, and the resulting exception is
        // ignored.
        try {
            getActivity().finish();
        } catch (Exception ignore) { }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Low-memory events clear the shared image cache and leave the player running.
        App.clearImageCache();
    }

    /**
     * Menu entry data for onAudioClick: language becomes VF or VOST, label is the icon string
     * shown, and trackId is the menu item id, the track index plus 2.
     */
    final class AudioTrackOption {
        public String label;
        public String language;
        public int trackId;
    }
}
