package com.sysavex.canalplay.prod.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import unnamed.Logger;
import unnamed.PlayerFragment;

/**
 * Hosts the phone player (PlayerFragment), which reads what to play from this activity's intent:
 * INTENT_JSON_PAGE (the detail page json), INTENT_URLPAGE and INTENT_EPISODE_NUMBER for a series,
 * INTENT_PLAY_TRAILER, or "download" (a StreamRecord) for offline playback. A new playback
 * intent reaching the running activity is handed to the fragment.
 */
public class PlayerActivity extends BaseCastActivity {

    /**
     * Marks playback intents; onNewIntent hands only these to the fragment.
     */
    private static final String ACTION_NEW_PLAYBACK = "INTENT_NEW_PLAYBACK";

    private static PlayerActivity instance;

    public PlayerFragment player;

    public static PlayerActivity getInstance() {
        return instance;
    }

    /** Plays the film of a detail page json. */
    public static void play(String jsonPage, Activity activity) {
        Intent intent = newIntent(activity);
        intent.putExtra("INTENT_JSON_PAGE", jsonPage);
        activity.startActivity(intent);
    }

    public static void playFromPage(String jsonPage, Activity activity) {
        play(jsonPage, activity);
    }

    /** Plays the trailer of a detail page json. */
    public static void playTrailer(String jsonPage, Activity activity) {
        Intent intent = newIntent(activity);
        intent.putExtra("INTENT_JSON_PAGE", jsonPage);
        intent.putExtra("INTENT_PLAY_TRAILER", true);
        activity.startActivity(intent);
    }

    /** Plays an episode of the season whose episode list is at urlPage. */
    public static void playEpisode(String urlPage, int episodeNumber, String jsonPage, Activity activity) {
        Intent intent = newIntent(activity);
        intent.putExtra("INTENT_URLPAGE", urlPage);
        intent.putExtra("INTENT_EPISODE_NUMBER", episodeNumber);
        intent.putExtra("INTENT_JSON_PAGE", jsonPage);
        activity.startActivity(intent);
    }

    public static void playSeason(String urlPage, int episodeNumber, String jsonPage, Activity activity) {
        playEpisode(urlPage, episodeNumber, jsonPage, activity);
    }

    private static Intent newIntent(Activity activity) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.setAction(ACTION_NEW_PLAYBACK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        FrameLayout root = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        // A generated id, so the fragment transaction can target a container built in code.
        container.setId(View.generateViewId());
        root.addView(container);
        // The toolbar shows and hides with the player's controls, above the video.
        Toolbar toolbar = new Toolbar(this);
        // Added after the container, so it draws above the video.
        root.addView(toolbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        player = new PlayerFragment();
        player.toolbar = toolbar;
        // The fragment reads what to play from these when its view is made.
        Intent intent = getIntent();
        player.jsonPage = intent.getStringExtra("INTENT_JSON_PAGE");
        // -1 when no episode is given, as for a film or a trailer.
        player.episodeNumber = intent.getIntExtra("INTENT_EPISODE_NUMBER", -1);
        player.playTrailer = intent.getBooleanExtra("INTENT_PLAY_TRAILER", false);
        player.urlPage = intent.getStringExtra("INTENT_URLPAGE");
        getSupportFragmentManager().beginTransaction().replace(container.getId(), player).commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored, so later getIntent calls read this playback instead of the first one.
        setIntent(intent);
        if (ACTION_NEW_PLAYBACK.equals(intent.getAction()) && player != null) {
            Logger.debug("== PlayerActivity new playback ==");
            player.loadIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, since another player's onCreate may have taken it.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Tells the user that the video cannot be played, and closes the player. */
    public void showInternalError() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeDialogDark);
            builder.setMessage(CPlayFont.applyDefaultFont(App.resources.getString(R.string.internal_error)));
            // Not cancelable: OK is the only way out, and it closes the player.
            builder.setCancelable(false);
            builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            // If the dialog cannot be shown, the player still closes.
            finish();
        }
    }
}
