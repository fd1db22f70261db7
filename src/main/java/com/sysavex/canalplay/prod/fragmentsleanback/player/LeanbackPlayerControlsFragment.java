/*
 * Builds the leanback TV playback overlay: one controls row with skip-previous, rewind,
 * play/pause, fast-forward and subtitles buttons, plus a picture-in-picture button on Android N
 * and later. Button clicks go through ActionClickListener, which changes the overlay's own state
 * (icon index, shown time, seek speed) and forwards the intent to the hosting activity through
 * PlaybackControlCallbacks. The player field must be set by outside code before progress or seek
 * handling can read positions. A self-reposting runnable on the handler polls that player each
 * second to move the progress bar and store the watched fraction in preferences. onDestroy stops
 * that loop.
 */
package com.sysavex.canalplay.prod.fragmentsleanback.player;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.app.PlaybackOverlayFragment;
import android.support.v17.leanback.widget.Action;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ClassPresenterSelector;
import android.support.v17.leanback.widget.ControlButtonPresenterSelector;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnActionClickedListener;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.PlaybackControlsRow;
import android.support.v17.leanback.widget.PlaybackControlsRowPresenter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.BitmapCallback;
import unnamed.Content;
import unnamed.DescriptionPresenter;
import unnamed.LeanbackHelper;
import unnamed.Logger;
import unnamed.PlayerControl;

public class LeanbackPlayerControlsFragment extends PlaybackOverlayFragment {

   /**
    * Interface for all callbacks received from non touch UI player controls. The containing activity should
    * implement this interface in order to respond to these events.
    */
   public interface PlaybackControlCallbacks {

       /**
        * Callback when play/pause button is pressed.
        */
       void onPlayPauseClicked();

       /**
        * Callback when skip to previous button is clicked.
        */
       void onSkipPreviousClicked();

       /**
        * Callback when subtitle selection button is clicked.
        */
       void onSubtitlesClicked();

        /**
         * Callback when an item is selected from the overlay rows.
         *
         * @param id ID of selected item.
         */
       void onRowItemSelected(int id);
       /**
        * Callback when a trickplay (FF/RW) is requested.
        *
        * @param time The millisecond position to seek to.
        */
       void onSeekRequested(int time);

   }


   /**
    * Holds the rows shown by the overlay; position 0 is controlsRow, which is why every refresh
    * notifies only the range (0, 1).
    */
   public ArrayObjectAdapter rowsAdapter;
   /**
    * Buttons appear in insertion order: skip previous, rewind, play/pause, fast-forward,
    * subtitles, then picture-in-picture when the SDK allows it.
    */
   public ArrayObjectAdapter primaryActionsAdapter;

    // UI action items
   public PlaybackControlsRow.PlayPauseAction playPauseAction;
    private PlaybackControlsRow.SkipPreviousAction skipPreviousAction;
    private PlaybackControlsRow.FastForwardAction fastForwardAction;
    private PlaybackControlsRow.RewindAction rewindAction;
    private PlaybackControlsRow.MoreActions pipAction;
    public PlaybackControlsRow.MoreActions subtitlesAction;
    public ArrayObjectAdapter moreActionsAdapter;

   private PlaybackControlCallbacks playbackCallbacks;
   /**
    * Becomes true after the first fade-out completes, so the fade listener re-shows the fragment
    * once and ignores later fades.
    */
   private boolean fadeOutHandled;
    public final DescriptionPresenter presenterHelper = new DescriptionPresenter();
    private final Handler handler = new Handler();
    public PlaybackControlsRow controlsRow;
    /**
     * The one live progress loop; kept so startProgressUpdates and onDestroy can remove it from
     * the handler.
     */
    private Runnable progressUpdater;
    private final ActionClickListener actionClickListener = new ActionClickListener();
    public ArtworkLoadCallback artworkCallback;
    public PlayerControl player;
    /**
     * When non-empty, the watched fraction is saved under this id; empty or null turns saving off.
     */
    public String playingMvsId;
    /**
     * Non-null only while a seek press happened less than one second ago; SeekResetTask sets it
     * back to null.
     */
    private Timer seekResetTimer;
    /**
     * Number of extra FF/RW presses in the current burst; each one adds 30 seconds to the seek
     * step.
     */
    private int seekClickCount;
    /**
     * Used by SeekResetTask to bring the reset from the Timer thread back to this handler's
     * thread, where the click handlers read the same fields.
     */
    private final Handler mainHandler = new Handler();
    public boolean positionSaveDisabled;

    @Override
   public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);

       // The hosting activity must implement PlaybackControlCallbacks; any other activity fails
       // here with a ClassCastException.
       try {
           playbackCallbacks = (PlaybackControlCallbacks)getActivity();
       } catch (ClassCastException e) {
           throw new ClassCastException(" must implement OnPlayPauseClickedListener");
       }

       setBackgroundType(BG_DARK);

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Row row) {
            }
        });

        // Clicks on Content items in list rows pass the item's episode number to the activity;
        // clicks on any other item type are ignored.
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Content){
                    Content it = (Content) item;
                    playbackCallbacks.onRowItemSelected(it.episodeNumber);
                }
            }
        });

        setFadeCompleteListener(new PlaybackOverlayFragment.OnFadeCompleteListener() {
            @Override
            public void onFadeOutComplete() {
                if (!fadeOutHandled) {
                    fadeOutHandled = true;
                    LeanbackHelper.showFragment(LeanbackPlayerControlsFragment.this);
                }
            }
        });

        LeanbackHelper.hideFragment(this);
        setFadingEnabled(true);

        ClassPresenterSelector ps = new ClassPresenterSelector();

        // presenterHelper draws the description area of the controls row.
        PlaybackControlsRowPresenter playerControlsRowPresenter = new PlaybackControlsRowPresenter( presenterHelper );

        // Set listener for action clicks
        playerControlsRowPresenter.setOnActionClickedListener(actionClickListener);

        // Show secondary actions
        playerControlsRowPresenter.setSecondaryActionsHidden(false);

        // Add the player controls to the presenter selector
        ps.addClassPresenter(PlaybackControlsRow.class, playerControlsRowPresenter);

        // Add list row presenter to the selector
        ps.addClassPresenter(ListRow.class, new ListRowPresenter());

       // Create a new adapter using our presenter selector
       rowsAdapter = new ArrayObjectAdapter(ps);

       // Create PlaybackControlsRow
       Content nc = new Content();
       // The row's item is a newly built Content with no fields set; artwork arrives later through
       // ArtworkLoadCallback.
       controlsRow = new PlaybackControlsRow(nc);
       rowsAdapter.add(controlsRow);

       // Create the player controls adapter and assign it to the PlaybackControlsRow
       ControlButtonPresenterSelector primaryPresenterSelector = new ControlButtonPresenterSelector();
       primaryActionsAdapter = new ArrayObjectAdapter(primaryPresenterSelector);
       controlsRow.setPrimaryActionsAdapter(primaryActionsAdapter);

       // Create the Play/Pause action
       playPauseAction = new PlaybackControlsRow.PlayPauseAction(getActivity());
       // The play/pause action picks between these two drawables by its index, so their order must
       // match the action's PLAY and PAUSE indices.
       Drawable[] drawables = new Drawable[2];
       drawables[0] = App.resources.getDrawable(R.mipmap.tv_player_play);
       drawables[1] = App.resources.getDrawable(R.mipmap.tv_player_pause);
       playPauseAction.setDrawables(drawables);

       // Create the Skip Previous action & set drawable
       skipPreviousAction = new PlaybackControlsRow.SkipPreviousAction( getActivity() );
       skipPreviousAction.setIcon( App.resources.getDrawable(R.mipmap.tv_player_previous) );

       // Create remainder of the action buttons
       fastForwardAction = new PlaybackControlsRow.FastForwardAction (getActivity() );
       fastForwardAction.setIcon( App.resources.getDrawable(R.mipmap.tv_player_forward) );
       rewindAction = new PlaybackControlsRow.RewindAction (getActivity() );
       rewindAction.setIcon( App.resources.getDrawable(R.mipmap.tv_player_rewind) );


       // Create Subtitles selection drawable
       subtitlesAction = new PlaybackControlsRow.MoreActions( getActivity() );
       subtitlesAction.setIcon( App.resources.getDrawable(R.mipmap.tv_player_subtitles) );


       // Add all the Buttons to the adapter
       primaryActionsAdapter.add( 0, skipPreviousAction);
       primaryActionsAdapter.add( 1, rewindAction);
       primaryActionsAdapter.add( 2, playPauseAction);
       primaryActionsAdapter.add( 3, fastForwardAction);
       primaryActionsAdapter.add( 4, subtitlesAction);

       Logger.error("SDK_INT: "+ Build.VERSION.SDK_INT +" "+ Build.VERSION.CODENAME);
       // The picture-in-picture button is built and added only on Android N or newer; on older
       // versions pipAction stays null.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
           pipAction = new PlaybackControlsRow.MoreActions(getActivity());
           // A fixed id that ActionClickListener compares against to recognise the
           // picture-in-picture click.
           pipAction.setId(101010);
           pipAction.setIcon(App.resources.getDrawable(R.mipmap.tv_player_pip));
           primaryActionsAdapter.add(5, pipAction);
       }

       // Setting the adapter last lets the overlay bind a row whose actions are already complete.
       setAdapter(rowsAdapter);

   }

    /**
     * Hide this leanback player overlay in MultiWindowMode (Android N)
     * @param isInMultiWindowMode If this leanback fragment's window mode has changed
     */
    @Override
    @TargetApi(24)
    public void onMultiWindowModeChanged (boolean isInMultiWindowMode){

        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            LeanbackHelper.hideFragment(this);
        } else {
            LeanbackHelper.showFragment(this);
        }

    }



    /**
     * Switches the button to its PAUSE drawable and redraws only that button.
     */
    public final void showPauseState() {
      playPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PAUSE);
      refreshActionItem(playPauseAction);
   }

   public final void showPlayState() {
      playPauseAction.setIndex(PlaybackControlsRow.PlayPauseAction.PLAY);
      refreshActionItem(playPauseAction);
   }

    /**
     * Any loop already running is removed first, so calling this on every play/pause click never
     * stacks more than one updater.
     */
    public final void startProgressUpdates() {
        if ((handler != null) && (progressUpdater != null)) {
            handler.removeCallbacks(progressUpdater);
        }

        progressUpdater = new Runnable() {
            @Override
            public void run() {

                if (player != null) {
                    // Update the progress bar
                    float pos = 0;
                    controlsRow.setCurrentTime(player.getCurrentPosition());
                    controlsRow.setTotalTime(player.getDuration());
                    // Converts buffer percentage into milliseconds, e.g. 40 percent of a 3,600,000
                    // ms duration gives 1,440,000; it stays 0 until playback has moved past
                    // position 0.
                    int bufferPosition = (player.getCurrentPosition() > 0) ? player.getBufferPercentage() * player.getDuration() / 100 : 0;
                    controlsRow.setBufferedProgress(bufferPosition);
                    rowsAdapter.notifyArrayItemRangeChanged(0, 1);
                    // Saves the fraction watched, e.g. 900,000 of 3,600,000 ms is stored as 0.25,
                    // only when saving is enabled, an id is set and the position is positive.
                    if(!positionSaveDisabled && !TextUtils.isEmpty(playingMvsId) && player.getCurrentPosition() > 0 ){ //updating position watched
                        pos = (float)player.getCurrentPosition() / (float)player.getDuration();
                        App.preferencesEditor.putString("playingMvsId_id",playingMvsId);
                        App.preferencesEditor.putFloat("playingMvsId_value",pos);
                        App.preferencesEditor.apply();
                    }
                }
                // Update again in one second
                handler.postDelayed(this, 1000);
            }
        };

        handler.postDelayed( progressUpdater, 1000);
    }

    /**
     * These class variables handle the speeding up the FF/RW function
     * The trickplay handler changes the seek distance when you press the buttons
     * quickly.
     */

    final class SeekResetTask extends TimerTask {
        @Override
        public void run() {

            mainHandler.post( new Runnable() {
                public void run() {
                    seekClickCount    = 0;
                    seekResetTimer = null;
                }
            });
        }
    }

    /**
     * A press within one second of the previous one extends the burst and raises the count;
     * otherwise the count starts over at 0. In both cases a new one-second reset timer replaces
     * the old one.
     */
    private void onSeekPressed() {

        if( seekResetTimer != null ) {
            seekClickCount++;
            seekResetTimer.cancel();
        } else {
            seekClickCount = 0;
        }

        Logger.info("RW/FF click count="+ seekClickCount +", speed="+ seekStepMillis());

        seekResetTimer = new Timer();
        seekResetTimer.schedule( new SeekResetTask(), 1000 );
    }

    /**
     * Seek step grows with repeated presses: count 0 gives 10,000 ms, count 1 gives 40,000 ms,
     * count 2 gives 70,000 ms.
     */
    private int seekStepMillis() {

        return seekClickCount * 30000 + 10000;
    }

    /**
     * Finds the action's current position in the primary adapter so only that one button is
     * rebound.
     */
    public final void refreshActionItem(Action action) {
        primaryActionsAdapter.notifyArrayItemRangeChanged(
                primaryActionsAdapter.indexOf(action), 1);
    }

    /**
     * Tells actions apart by comparing ids with the fields built in onActivityCreated, testing
     * them in a fixed order.
     */
    final class ActionClickListener implements OnActionClickedListener {
       @Override
       public void onActionClicked(Action action) {
          if (action.getId() == playPauseAction.getId()) {
             if( player != null ) {
                 // The current index decides the new icon: from PLAY it moves to PAUSE and the
                 // other way round; the activity gets the same callback in both cases.
                 if ( playPauseAction.getIndex() == PlaybackControlsRow.PlayPauseAction.PLAY ) {
                   playbackCallbacks.onPlayPauseClicked();
                   showPauseState();
                } else {
                   playbackCallbacks.onPlayPauseClicked();
                   showPlayState();
                }

                // Play/pause also restarts the once-per-second progress loop.
                startProgressUpdates();
            }
         } else if (action.getId() == fastForwardAction.getId()) {

             // Must run before seekStepMillis so that this press already counts toward the step
             // size.
             onSeekPressed();

             // The target is the player's position plus the step, e.g. 120,000 ms plus a
             // first-press 10,000 gives 130,000; the row shows it at once, before the player
             // seeks.
             int currentTime = player.getCurrentPosition() + seekStepMillis();
             Logger.debug("currentTime ff : "+currentTime);
             controlsRow.setCurrentTime(currentTime);
             // Send seek callback
             playbackCallbacks.onSeekRequested(currentTime);

             int bufferPosition = (player.getCurrentPosition() > 0) ? player.getBufferPercentage() * player.getDuration() / 100 : 0;
             controlsRow.setBufferedProgress(bufferPosition);
             showPauseState();

         } else if (action.getId() == rewindAction.getId()) {
             onSeekPressed();

             // Same as fast-forward but subtracts the step, e.g. 120,000 minus 40,000 on a second
             // quick press gives 80,000.
             int  currentTime = player.getCurrentPosition() - seekStepMillis();
             Logger.debug("currentTime fr : "+currentTime);
             controlsRow.setCurrentTime(currentTime);
             playbackCallbacks.onSeekRequested(currentTime);

             int bufferPosition = (player.getCurrentPosition() > 0) ? player.getBufferPercentage() * player.getDuration() / 100 : 0;
             controlsRow.setBufferedProgress(bufferPosition);
             showPauseState();

         } else if (action.getId() == subtitlesAction.getId()) {
             playbackCallbacks.onSubtitlesClicked();
         } else if (action.getId() == skipPreviousAction.getId()) {
             playbackCallbacks.onSkipPreviousClicked();
             showPauseState();
         } else if (action.getId() == pipAction.getId()) {
             // The overlay is hidden first and picture-in-picture is entered 150 ms later, on the
             // handler's thread.
             handler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     LeanbackHelper.hideFragment(LeanbackPlayerControlsFragment.this);
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                         getActivity().enterPictureInPictureMode();
                     }
                 }
             }, 150);
         }
      }

   }

   @Override
   public void onDestroy() {
        // Stops the progress loop so it no longer reposts or writes preferences once the fragment
        // is gone.
        App.clearImageCache();
        if (progressUpdater != null) {
            handler.removeCallbacks(progressUpdater);
        }
        super.onDestroy();
   }

   private final String logTag = "LOG_LEAN_PLAY_CONT";

    /**
     * Turning fading back on lets the overlay fade out again on its own.
     */
    private final Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            setFadingEnabled(true);
        }
    };

    /**
     * Shows the overlay and keeps it from fading for timeout milliseconds; removing the pending
     * runnable first means each call restarts the countdown instead of adding a second one.
     */
    public final void hideOverlayAfterDelay(int timeout) {
        LeanbackHelper.showFragment(LeanbackPlayerControlsFragment.this);
        setFadingEnabled(false);

        handler.removeCallbacks(hideOverlayRunnable);
        handler.postDelayed(hideOverlayRunnable, timeout);
    }

    /**
     * Puts loaded artwork on the given row and redraws position 0 of rowsAdapter, where the
     * controls row sits.
     */
    public final class ArtworkLoadCallback implements BitmapCallback {

        final PlaybackControlsRow row;

        public ArtworkLoadCallback(PlaybackControlsRow row) {
            this.row = row;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            row.setImageBitmap(App.appContext, bitmap);
            rowsAdapter.notifyArrayItemRangeChanged(0, 1);
        }

        @Override
        public void onBitmapCleared() {

        }
    }

}
