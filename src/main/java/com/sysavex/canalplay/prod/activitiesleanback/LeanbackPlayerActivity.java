package com.sysavex.canalplay.prod.activitiesleanback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.fragmentsleanback.player.LeanbackPlayerControlsFragment;

import unnamed.PlayerControl;
import unnamed.PlayerFragment2;

/**
 * TV player: the video (PlayerFragment2) under its leanback controls. What to play comes from
 * the start methods: the detail page json, and for a series the episodes url and the episode
 * number, or the trailer flag.
 */
public class LeanbackPlayerActivity extends FragmentActivity implements LeanbackPlayerControlsFragment.PlaybackControlCallbacks {

    public PlayerFragment2 playerFragment;
    private LeanbackPlayerControlsFragment controlsFragment;
    private boolean subtitlesShown;

    public static void startPlayback(String jsonPage, Activity activity) {
        Intent intent = new Intent(activity, LeanbackPlayerActivity.class);
        intent.putExtra("INTENT_JSON_PAGE", jsonPage);
        activity.startActivity(intent);
    }

    public static void startTrailer(String jsonPage, Activity activity) {
        Intent intent = new Intent(activity, LeanbackPlayerActivity.class);
        intent.putExtra("INTENT_JSON_PAGE", jsonPage);
        intent.putExtra("INTENT_PLAY_TRAILER", true);
        activity.startActivity(intent);
    }

    public static void startEpisodePlayback(String urlPage, int episodeNumber, String jsonPage, Activity activity) {
        Intent intent = new Intent(activity, LeanbackPlayerActivity.class);
        intent.putExtra("INTENT_URLPAGE", urlPage);
        intent.putExtra("INTENT_EPISODE_NUMBER", episodeNumber);
        intent.putExtra("INTENT_JSON_PAGE", jsonPage);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        FrameLayout videoContainer = new FrameLayout(this);
        videoContainer.setId(View.generateViewId());
        root.addView(videoContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout controlsContainer = new FrameLayout(this);
        controlsContainer.setId(View.generateViewId());
        root.addView(controlsContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The player fragment looks the progress bar up in this activity.
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setId(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        Intent intent = getIntent();
        controlsFragment = new LeanbackPlayerControlsFragment();
        playerFragment = new PlayerFragment2();
        playerFragment.detailJson = intent.getStringExtra("INTENT_JSON_PAGE");
        playerFragment.episodesUrl = intent.getStringExtra("INTENT_URLPAGE");
        playerFragment.episodeNumber = intent.getIntExtra("INTENT_EPISODE_NUMBER", 0);
        playerFragment.isTrailer = intent.getBooleanExtra("INTENT_PLAY_TRAILER", false);
        playerFragment.playerControlsFragment = controlsFragment;
        getFragmentManager().beginTransaction().replace(controlsContainer.getId(), controlsFragment).commit();
        getSupportFragmentManager().beginTransaction().replace(videoContainer.getId(), playerFragment).commit();
    }

    private PlayerControl control() {
        return playerFragment.player != null ? playerFragment.player.playerMessages : null;
    }

    @Override
    public void onPlayPauseClicked() {
        PlayerControl control = control();
        if (control != null) {
            if (control.isPlaying()) {
                control.pause();
            } else {
                control.start();
            }
        }
    }

    @Override
    public void onSkipPreviousClicked() {
        PlayerControl control = control();
        if (control != null) {
            control.seekTo(0);
        }
    }

    /** Turns the first text track on or off. */
    @Override
    public void onSubtitlesClicked() {
        if (playerFragment.player != null) {
            subtitlesShown = !subtitlesShown;
            playerFragment.player.setOption(2, subtitlesShown ? 0 : -1);
        }
    }

    /** An episode picked in the overlay rows is played in place of the current one. */
    @Override
    public void onRowItemSelected(int id) {
        playerFragment.episodeNumber = id;
        playerFragment.playCurrentContent();
    }

    @Override
    public void onSeekRequested(int time) {
        PlayerControl control = control();
        if (control != null) {
            control.seekTo(time);
        }
    }
}
