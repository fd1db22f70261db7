package com.sysavex.canalplay.prod.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.receivers.CastRemoteReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CastPlayer;
import unnamed.Logger;

/**
 * Remote control of a programme playing on the cast receiver: its picture and title, play/pause
 * and stop, the receiver volume, and a notification with the same two actions (handled by
 * CastRemoteReceiver). launch() opens it and asks the receiver to play the programme when it is
 * not the one already playing there.
 */
public class GoogleCastPlayerActivity extends BaseCastActivity {

    public static final int notificationId = 4242;

    private static GoogleCastPlayerActivity instance;

    public boolean playerFinished;
    public int selectedLanguage;

    private String title;
    private String imagePortrait;
    private String imageLandscape;
    private String contentId;

    private TextView titleView;
    private TextView volumeView;
    private ImageView imageView;

    public static GoogleCastPlayerActivity getInstance() {
        return instance;
    }

    /**
     * Opens the remote control for a programme. With a null activity it is started from the
     * application context, as a new task.
     */
    public static void launch(Activity activity, String title, String imagePortrait, String imageLandscape,
            String contentId, String mvsId, String guaranteeUrl) {
        if (!TextUtils.isEmpty(contentId) && !contentId.equals(App.currentProdId)) {
            try {
                JSONObject load = new JSONObject();
                load.put("action", true);
                load.put("actionName", "load");
                load.put("title", title);
                load.put("imagePortrait", imagePortrait);
                load.put("imageLandscape", imageLandscape);
                load.put("prodId", contentId);
                load.put("mvsId", mvsId);
                load.put("guaranteeUrl", guaranteeUrl);
                App.sendCastMessage(load.toString());
            } catch (JSONException e) {
            }
            App.currentProdId = contentId;
        }

        Intent intent = new Intent(activity != null ? activity : App.appContext, GoogleCastPlayerActivity.class);
        intent.putExtra("INTENT_TITLE", title);
        intent.putExtra("INTENT_IMAGE_URL_PORTRAIT", imagePortrait);
        intent.putExtra("INTENT_IMAGE_URL_LANDSCAPE", imageLandscape);
        intent.putExtra("INTENT_CONTENTID", contentId);
        intent.putExtra("INTENT_MVSID", mvsId);
        intent.putExtra("INTENT_VITRINE", guaranteeUrl);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.appContext.startActivity(intent);
        }
    }

    /** Shows the receiver volume after a volume key changed it. */
    public static void volumeUp() {
        if (instance != null) {
            instance.showVolume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);

        imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(CPlayFont.fontLight);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        volumeView = new TextView(this);
        volumeView.setTextColor(Color.LTGRAY);
        root.addView(volumeView);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button playPause = new Button(this);
        playPause.setText(App.resources.getString(R.string.picto_player_play) + " " + App.resources.getString(R.string.picto_player_pause));
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.sendCastMessage("{\"action\":true,\"actionName\":\"togglePlay\"}");
            }
        });
        buttons.addView(playPause);
        Button stop = new Button(this);
        stop.setText("■");
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCasting();
            }
        });
        buttons.addView(stop);
        root.addView(buttons);

        setContentView(root);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if ("ACTION_STOP".equals(intent.getAction())) {
            stopCasting();
            return;
        }
        playerFinished = false;
        title = intent.getStringExtra("INTENT_TITLE");
        imagePortrait = intent.getStringExtra("INTENT_IMAGE_URL_PORTRAIT");
        imageLandscape = intent.getStringExtra("INTENT_IMAGE_URL_LANDSCAPE");
        contentId = intent.getStringExtra("INTENT_CONTENTID");
        Logger.debug("== GoogleCastPlayerActivity ==> " + contentId + " " + title);

        titleView.setText(title);
        String image = !TextUtils.isEmpty(imageLandscape) ? imageLandscape : imagePortrait;
        if (!TextUtils.isEmpty(image)) {
            App.imageLoader.load(image).into(imageView, null);
        }
        showVolume();
        showNotification();

        App.messageListener = new App.OnMessageListener() {
            @Override
            public void onMessage(String message) {
                // The receiver reports the programme it plays; the title follows it.
                try {
                    JSONObject playing = new JSONObject(message).getJSONObject("currentPlaying");
                    title = playing.getString("title");
                    titleView.setText(title);
                } catch (Exception e) {
                }
            }
        };
    }

    private void showVolume() {
        try {
            double volume = CastPlayer.volumeControl.getVolume(App.apiClient);
            volumeView.setText("Volume " + Math.round(volume * 100) + " %");
        } catch (Exception e) {
            volumeView.setText(null);
        }
    }

    private void showNotification() {
        Intent toggle = new Intent(App.appContext, CastRemoteReceiver.class).setAction("ACTION_TOGGLE_PLAY");
        Intent stop = new Intent(App.appContext, CastRemoteReceiver.class).setAction("ACTION_STOP");
        Intent open = new Intent(App.appContext, GoogleCastPlayerActivity.class).putExtras(getIntent());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.appContext)
                .setSmallIcon(R.mipmap.ic_status)
                .setContentTitle(title)
                .setContentText(App.castDeviceName)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(App.appContext, 0, open, flags))
                .addAction(0, App.resources.getString(R.string.picto_player_pause), PendingIntent.getBroadcast(App.appContext, 1, toggle, flags))
                .addAction(0, "■", PendingIntent.getBroadcast(App.appContext, 2, stop.putExtras(getIntent()), flags));
        try {
            App.notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
        }
    }

    private void stopCasting() {
        playerFinished = true;
        release();
        App.teardown();
        finish();
    }

    /** Stops following the receiver and removes the notification. */
    public void release() {
        App.messageListener = null;
        App.currentProdId = null;
        try {
            App.notificationManager.cancel(notificationId);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
