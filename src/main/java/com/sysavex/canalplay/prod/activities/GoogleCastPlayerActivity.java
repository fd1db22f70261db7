package com.sysavex.canalplay.prod.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.receivers.CastRemoteReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CastPlayer;
import unnamed.CastPlayerViewHolder;
import unnamed.Logger;
import unnamed.RemoteMediaController;
import unnamed.SeekRequest;
import unnamed.StatusRequest;

/**
 * The remote player of a programme cast to the receiver: its title, picture and position, play/pause
 * (CastPlayerViewHolder), seek, stop and the receiver volume, and a notification with play/pause and
 * stop (handled by CastRemoteReceiver). launch() asks the receiver app to load the programme when it
 * is not the one already playing there.
 */
public class GoogleCastPlayerActivity extends BaseCastActivity {

    /**
     * A fixed id, so each title replaces the one notification and release() can cancel it.
     */
    public static final int notificationId = 4242;

    private static GoogleCastPlayerActivity instance;

    public boolean playerFinished;
    public int selectedLanguage;

    private CastPlayerViewHolder holder;
    // The receiver's player for the cast session, from launch() to App.teardown(): it feeds this
    // screen while it is open and the home's small player all along.
    private static RemoteMediaController controller;
    private TextView positionView;
    private TextView volumeView;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    // The title cast, for an opening without one (the home's small player, the notification).
    private static Intent cast;
    // Shows the position every second while casting: the controller moves it on from the last status.
    private static final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The tick stops itself once the cast is disconnected; launch and onCreate start it
            // again.
            if (App.castConnected) {
                showStatus();
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public static GoogleCastPlayerActivity getInstance() {
        return instance;
    }

    /** Opens the remote player; with a null activity it starts from the application context, as a new task. */
    public static void launch(Activity activity, String title, String imagePortrait, String imageLandscape,
            String contentId, String mvsId, String guaranteeUrl) {
        // A load is sent only for a non-empty id that differs from the one cast. The same id again
        // just opens the player, without reloading the receiver.
        if (!TextUtils.isEmpty(contentId) && !contentId.equals(App.currentProdId)) {
            try {
                App.sendCastMessage(new JSONObject().put("action", true).put("actionName", "load").put("title", title)
                        .put("imagePortrait", imagePortrait).put("imageLandscape", imageLandscape).put("prodId", contentId)
                        .put("mvsId", mvsId).put("guaranteeUrl", guaranteeUrl).toString());
            } catch (JSONException e) {
            }
            // Recorded even when the JSON could not be built and no message was sent.
            App.currentProdId = contentId;
        }
        // The home's small cast player shows the title cast, until App.teardown hides it.
        CastPlayerViewHolder miniPlayer = miniPlayer();
        if (miniPlayer != null) {
            miniPlayer.bind(title, App.castDeviceName, !TextUtils.isEmpty(imageLandscape) ? imageLandscape : imagePortrait);
            miniPlayer.show();
        }
        // A new controller is made when there is none or the cast client changed. Its status
        // request fetches the state that the tick then shows.
        if (controller == null || controller.client != App.apiClient) {
            controller = new RemoteMediaController(App.remoteMediaPlayer.controlChannel, CastPlayer.messaging);
            controller.listeners.add(new RemoteMediaController.StatusListener() {
                @Override
                public void onStatusUpdated() {
                    showStatus();
                }

                @Override
                public void onMetadataUpdated() {
                }

                @Override
                public void onQueueStatusUpdated() {
                }

                @Override
                public void onPreloadStatusUpdated() {
                }
            });
            try {
                controller.setClient(App.apiClient);
            } catch (Exception e) {
            }
            controller.executeRequest(new StatusRequest(controller, App.apiClient));
            // Removing before posting keeps a single tick loop running.
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
        Intent intent = new Intent(activity != null ? activity : App.appContext, GoogleCastPlayerActivity.class);
        intent.putExtra("INTENT_TITLE", title);
        intent.putExtra("INTENT_IMAGE_URL_PORTRAIT", imagePortrait);
        intent.putExtra("INTENT_IMAGE_URL_LANDSCAPE", imageLandscape);
        intent.putExtra("INTENT_CONTENTID", contentId);
        intent.putExtra("INTENT_MVSID", mvsId);
        intent.putExtra("INTENT_VITRINE", guaranteeUrl);
        // Kept so that an intent without a title, such as one from the home's small player, gets
        // this title's extras.
        cast = intent;
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting an activity from the application context needs NEW_TASK.
            App.appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Shows the receiver volume after a volume key changed it. */
    public static void volumeUp() {
        if (instance != null) {
            // The receiver volume runs from 0.0 to 1.0; for example, 0.35 shows "Volume 35 %".
            instance.volumeView.setText("Volume " + Math.round(CastPlayer.volumeControl.getVolume(App.apiClient) * 100) + " %");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        View root = getLayoutInflater().inflate(R.layout.activity_cast_player, null);
        setContentView(root);
        holder = new CastPlayerViewHolder(root, null);
        // This screen is the remote player itself: its bar does not open it again.
        holder.root.setOnClickListener(null);
        positionView = (TextView) findViewById(R.id.castPosition);
        volumeView = (TextView) findViewById(R.id.castVolume);
        findViewById(R.id.castStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCasting();
            }
        });
        ((SeekBar) findViewById(R.id.progress)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // showStatus sets the bar's maximum to the stream duration in ms, so the progress
                // is a position in ms.
                controller.executeRequest(new SeekRequest(controller, App.apiClient, seekBar.getProgress()));
            }
        });
        handleIntent(getIntent());
        // Removing before posting keeps a single tick loop running.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A stop intent ends the cast instead of showing it.
        if ("ACTION_STOP".equals(intent.getAction())) {
            stopCasting();
            return;
        }
        playerFinished = false;
        // An opening without a title shows the last title cast.
        if (!intent.hasExtra("INTENT_TITLE") && cast != null) {
            intent.putExtras(cast);
        }
        String title = intent.getStringExtra("INTENT_TITLE");
        String image = intent.getStringExtra("INTENT_IMAGE_URL_LANDSCAPE");
        Logger.debug("== GoogleCastPlayerActivity ==> " + intent.getStringExtra("INTENT_CONTENTID") + " " + title);
        // The landscape image is preferred; the portrait image is used when it is empty.
        holder.bind(title, App.castDeviceName, !TextUtils.isEmpty(image) ? image : intent.getStringExtra("INTENT_IMAGE_URL_PORTRAIT"));
        // A failed volume read is ignored, so the notification below is still posted.
        try {
            volumeUp();
        } catch (Exception e) {
        }

        // UPDATE_CURRENT lets the latest title's extras replace the old ones. FLAG_IMMUTABLE is
        // required for pending intents from API 31 on.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        Intent toggle = new Intent(App.appContext, CastRemoteReceiver.class).setAction("ACTION_TOGGLE_PLAY");
        Intent stop = new Intent(App.appContext, CastRemoteReceiver.class).setAction("ACTION_STOP").putExtras(intent);
        Intent open = new Intent(App.appContext, GoogleCastPlayerActivity.class).putExtras(intent);
        // Request codes 0, 1 and 2 keep the three pending intents apart.
        App.notificationManager.notify(notificationId, new NotificationCompat.Builder(App.appContext)
                .setSmallIcon(R.mipmap.ic_status)
                .setContentTitle(title)
                .setContentText(App.castDeviceName)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(App.appContext, 0, open, flags))
                .addAction(0, App.resources.getString(R.string.picto_player_pause), PendingIntent.getBroadcast(App.appContext, 1, toggle, flags))
                .addAction(0, "■", PendingIntent.getBroadcast(App.appContext, 2, stop, flags))
                .build());
    }

    /** The home's small cast player, null while the home has none. */
    private static CastPlayerViewHolder miniPlayer() {
        SplashScreenActivity home = SplashScreenActivity.getInstance();
        return home != null ? home.castMiniPlayer : null;
    }

    /** The receiver's player state, here while open and on the home's small player: the position and duration, playing or paused, buffering. */
    private static void showStatus() {
        // An estimate that moves on from the last status the receiver sent.
        long position = controller.getApproximateStreamPosition();
        long duration = controller.getStreamDuration();
        // Draws the same state on this screen's bar and the home's small player; either one may be
        // missing.
        for (CastPlayerViewHolder bar : new CastPlayerViewHolder[]{instance != null ? instance.holder : null, miniPlayer()}) {
            if (bar == null) {
                continue;
            }
            // The maximum first, so that the position is not held to the previous one.
            bar.setProgress(-1, (int) Math.max(duration, 0L));
            bar.setProgress((int) position, -1);
            bar.setPlayingState(controller.getPlayerState() == 2);
            bar.setBufferingVisible(controller.getPlayerState() == 4);
        }
        if (instance != null) {
            // For example, a position of 75000 ms with a duration of 3600000 ms shows "01:15 /
            // 1:00:00". With no known duration, only the position shows.
            instance.positionView.setText(DateUtils.formatElapsedTime(position / 1000L)
                    + (duration > 0L ? " / " + DateUtils.formatElapsedTime(duration / 1000L) : ""));
        }
    }

    private void stopCasting() {
        playerFinished = true;
        App.teardown();
        finish();
    }

    /** Forgets the programme cast and removes the notification. */
    public void release() {
        // Forgetting the id lets the next launch of the same title send a load again.
        App.currentProdId = null;
        App.notificationManager.cancel(notificationId);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
