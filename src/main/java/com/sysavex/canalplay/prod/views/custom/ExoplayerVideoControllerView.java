/*
 * Playback control overlay laid over a video: it inflates its own layout, wires each button and
 * seek bar to one ControllerListener, and adds or removes itself from a host container as it is
 * shown or hidden. initialize must run first, since it stores the container, toolbar and activity
 * and binds the child views that show, hide and updateTime use. show attaches the view at the
 * bottom of the container and fades it and the toolbar in; hide fades both out and, when the
 * animation ends, detaches the view and reports onHide. The shared userSeeking flag, set while
 * either seek bar is dragged, makes a delayed hide do nothing until the drag ends.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseCastActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.text.SimpleDateFormat;
import java.util.EventListener;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.ViewAnimator;

public class ExoplayerVideoControllerView extends RelativeLayout {
    /**
     * Kept for inflating the layout and reading resources in bindViews.
     */
    private final Context                                           context;
    // helpers
    private final SimpleDateFormat                                  timeFormat      = new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);
    {
        // Formatting in UTC keeps the labels from being shifted by the device's local offset, so a
        // count from zero prints as a duration rather than a time of day.
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private final AccelerateDecelerateInterpolator                  interpolator    = new AccelerateDecelerateInterpolator();
    // state
    private View                                                    bottomLayout;
    private ViewGroup                                               parentContainer;
    /**
     * True once show has added this view to parentContainer; cleared when the hide animation
     * removes it, so show never adds it a second time.
     */
    public boolean                                                  attached;
    /**
     * Set while a seek bar thumb is being dragged; hide with a non-zero delay returns early while
     * it is true.
     */
    public boolean                                                  userSeeking;
    // public views
    public ProgressBar                                             bufferingProgress;
    public SeekBar                                                 seekBar;
    private Toolbar toolbar;
    private BaseCastActivity activity;
    private View                                                    contentView     = null;
    private TextView elapsedTimeView;
    private TextView durationView;
    private TextView backButton;
    public TextView titleView;
    public TextView pauseButton;
    public SeekBar volumeSeekBar;
    private TextView volumeButton;
    private TextView episodesButton;
    private TextView nextEpisodeButton;
    public TextView audioButton;
    private TextView playButton;
    /**
     * Single receiver for button, seek and visibility events; every call site checks it for null,
     * so events are dropped while it is unset.
     */
    public ControllerListener listener;

    public ExoplayerVideoControllerView(final Context context) {
        super(context);
        this.context = context;
        Logger.info("LOG_PLAYER_CONTROL");
    }

    public ExoplayerVideoControllerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Logger.info("LOG_PLAYER_CONTROL");
    }

    @Override
    public void onFinishInflate() {
        // contentView is only set by initialize; while it is still null nothing is bound here.
        if (this.contentView != null) {
            this.bindViews(this.contentView);
        }
        super.onFinishInflate();
    }

    /**
     * Must be called before show: it records the host container, toolbar and activity, then
     * replaces any existing children with a freshly inflated control layout.
     */
    public final void initialize(final BaseCastActivity activity, final ViewGroup parentContainer, final Toolbar toolbar) {
        this.parentContainer = parentContainer;
        this.toolbar = toolbar;
        this.activity = activity;
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.removeAllViews();
        // Inflated without a parent, so the MATCH_PARENT params built above are the ones applied
        // when it is added below.
        this.contentView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.layout_exoplayer_contoler, null);
        this.contentView.findViewById(R.id.contentLayout).setOnClickListener(this.contentClickListener);
        // bindViews reads activity for the multi-window check, which is why the fields are stored
        // before binding.
        this.bindViews(this.contentView);
        this.addView(this.contentView, params);
    }

    /**
     * Looks up each control by id, applies the bold or light font and attaches its click or seek
     * listener; optional controls are skipped when the layout lacks them.
     */
    private void bindViews(final View v) {
        this.bottomLayout   = v.findViewById(R.id.bottomLayout);

        this.pauseButton = ((TextView) v.findViewById(R.id.mPauseButton));
        if (this.pauseButton != null) {
            this.pauseButton.setTypeface(CPlayFont.fontBold);
            this.pauseButton.requestFocus();
            this.pauseButton.setOnClickListener(this.pauseClickListener);
        }

        this.playButton = ((TextView) v.findViewById(R.id.mPlayButton));
        if (this.playButton != null) {
            this.playButton.setTypeface(CPlayFont.fontBold);
            // This focus request comes after the pause button's, so when both exist and can take
            // focus the play button ends up holding it.
            this.playButton.requestFocus();
            this.playButton.setOnClickListener(this.playClickListener);
        }

        this.audioButton = ((TextView) v.findViewById(R.id.mAudioButton));
        if (this.audioButton != null) {
            this.audioButton.setTypeface(CPlayFont.fontBold);
            this.audioButton.setOnClickListener(this.audioClickListener);
        }

        final TextView fromStartButton = ((TextView) v.findViewById(R.id.mFromStartButton));
        if (fromStartButton != null) {
            fromStartButton.setTypeface(CPlayFont.fontBold);
            fromStartButton.setOnClickListener(this.fromStartClickListener);
        }

        this.bufferingProgress = ((ProgressBar) v.findViewById(R.id.progressBarBuffering));
        // Tints the spinner with the accent colour and starts it hidden; callers toggle it through
        // the public field.
        this.bufferingProgress.getIndeterminateDrawable().setColorFilter(App.resources.getColor(R.color.cAccent),  PorterDuff.Mode.SRC_IN);
        this.bufferingProgress.setVisibility(View.GONE);

        this.elapsedTimeView = ((TextView) v.findViewById(R.id.elapsedTime));
        if (this.elapsedTimeView != null) {
            this.elapsedTimeView.setTypeface(CPlayFont.fontLight);
        }

        this.durationView = ((TextView) v.findViewById(R.id.durationTime));
        if (this.durationView != null) {
            this.durationView.setTypeface(CPlayFont.fontLight);
        }

        this.titleView = ((TextView) v.findViewById(R.id.mTitle));
        if (this.titleView != null) {
            this.titleView.setTypeface(CPlayFont.fontLight);
        }

        this.backButton = ((TextView) v.findViewById(R.id.backBtn));
        if (this.backButton != null) {
            this.backButton.setTypeface(CPlayFont.fontBold);
            this.backButton.setOnClickListener(this.backClickListener);
        }

        this.seekBar = ((SeekBar) v.findViewById(R.id.mSeekBar));
        if (this.seekBar != null) {
            // Both seek bars get a white thumb only above API level 15; older versions keep the
            // default thumb.
            if (Build.VERSION.SDK_INT > 15) {
                this.seekBar.getThumb().setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
            }
            this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        }

        this.volumeSeekBar = ((SeekBar) v.findViewById(R.id.mVolumeSeekBar));
        if (this.volumeSeekBar != null && Build.VERSION.SDK_INT > 15) {
            this.volumeSeekBar.getThumb().setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
        }
        if (this.volumeSeekBar != null) {
            this.volumeSeekBar.setOnSeekBarChangeListener(this.volumeSeekBarListener);
        }

        this.episodesButton = ((TextView) v.findViewById(R.id.mEpisodesButton));
        if (this.episodesButton != null) {
            this.episodesButton.setTypeface(CPlayFont.fontBold);
            this.episodesButton.setOnClickListener(this.episodesClickListener);
        }

        this.nextEpisodeButton = ((TextView) v.findViewById(R.id.mNextEpisodeButton));
        if (this.nextEpisodeButton != null) {
            this.nextEpisodeButton.setTypeface(CPlayFont.fontBold);
            this.nextEpisodeButton.setOnClickListener(this.nextEpisodeClickListener);
        }

        // Any device type other than 1 shows the volume bar; type 1 hides it in portrait, and in
        // landscape hides it only when the activity reports multi-window mode, which can only be
        // true from API 24.
        if (DeviceUtils.deviceType != 1) {
            this.volumeSeekBar.setVisibility(View.VISIBLE);
        } else {
            if (!DeviceUtils.isLandscape(App.appContext)) {
                this.volumeSeekBar.setVisibility(View.GONE);
            } else {
                boolean isMultiWindow = false;
                if (Build.VERSION.SDK_INT >= 24) {
                    isMultiWindow = this.activity.isInMultiWindowMode();
                }
                try {
                    if (isMultiWindow) {
                        this.volumeSeekBar.setVisibility(View.GONE);
                    } else {
                        this.volumeSeekBar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    this.volumeSeekBar.setVisibility(View.VISIBLE);
                }
            }
        }

        this.volumeButton = ((TextView) v.findViewById(R.id.mVolumeButton));
        if (this.volumeButton != null) {
            this.volumeButton.setTypeface(CPlayFont.fontBold);
            this.volumeButton.setOnClickListener(this.volumeClickListener);
        }
    }

    /**
     * Returns the inner content layout, or null when initialize has not inflated contentView yet
     * or the lookup throws.
     */
    public RelativeLayout getContentLayout() {
        RelativeLayout rlt = null;
        try {
            rlt = (RelativeLayout) this.contentView.findViewById(R.id.contentLayout);
        } catch (final Exception e) {
        }
        return rlt;
    }

    /**
     * Notifies the listener first, then makes the bottom bar, title and seek bar visible and fades
     * the overlay in over 250 ms. Any exception, such as one from calling before initialize, is
     * swallowed after onShow has already been sent.
     */
    public final void show() {
        try {
            if (this.listener != null) {
                this.listener.onShow();
            }

            this.bottomLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);

            this.seekBar.setVisibility(View.VISIBLE);

            // Only the first show after a hide adds the view, anchored to the bottom with
            // wrap-content height; attached guards against a second addView, which Android rejects
            // for a view that already has a parent.
            if (!this.attached && this.parentContainer != null) {
                if (this.pauseButton != null) {
                    this.pauseButton.requestFocus();
                }
                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                this.parentContainer.addView(this, params);
                this.attached = true;
            }

            if (this.toolbar != null) {
                ViewAnimator.fadeIn(this.toolbar, 250, 0);
            }
            ViewAnimator.fadeIn(this, 250, 0);
        } catch (final Exception e) {
        }
    }

    /**
     * delay is used as the fade-out duration in milliseconds. A delay of 0 cancels any running
     * animation and clears userSeeking so the hide always goes ahead; any other delay is ignored
     * while a seek bar is being dragged.
     */
    public final void hide(final int delay) {
        if (delay == 0) {
            ViewCompat.animate(this).cancel();
            this.userSeeking = false;
        }
        if (!this.userSeeking) {
            ViewCompat.animate(this).cancel();

            if (this.toolbar != null) {
                ViewCompat.animate(this.toolbar).cancel();
                ViewAnimator.fadeOut(this.toolbar, App.shortAnimTime, 0);
            }

            // Resetting to visible and fully opaque gives the fade a known start even if an
            // earlier fade-in was cancelled midway.
            setVisibility(VISIBLE);
            setAlpha(1f);
            ViewCompat.animate(this).alpha(0f).setInterpolator(this.interpolator).setDuration(delay).setListener(new ViewPropertyAnimatorListener() {

                @Override
                public final void onAnimationStart(final View v) {
                }

                @Override
                public final void onAnimationEnd(final View v) {
                    // Alpha goes back to 1 after hiding so the next show starts from an opaque
                    // view; detaching and onHide only happen when initialize was given a
                    // container.
                    v.setVisibility(GONE);
                    v.setAlpha(1f);
                    if (ExoplayerVideoControllerView.this.parentContainer != null) {
                        try {
                            ExoplayerVideoControllerView.this.parentContainer.removeView(ExoplayerVideoControllerView.this);
                        } catch (final IllegalArgumentException e) {
                        }
                        ExoplayerVideoControllerView.this.attached = false;
                        if (ExoplayerVideoControllerView.this.listener != null) {
                            ExoplayerVideoControllerView.this.listener.onHide();
                        }
                    }
                }

                // A cancelled fade, for example one cut off by a later hide call, leaves the view
                // attached and sends no onHide.
                @Override
                public final void onAnimationCancel(final View v) {
                }
            }).start();
        }
    }

    /**
     * Values are in the seek bar's own scale. A total of 0 clears the bar and both labels;
     * otherwise progress and the elapsed label change only for a current value above 0, the max
     * and duration label only when the total differs from the current max, and the buffered
     * secondary progress on every call. Example: updateTime(30, 60, 600) on a bar whose max is
     * already 600 sets progress 30 and secondary 60 and leaves the duration label untouched.
     */
    public final void updateTime(int currentSeconds, int bufferPositionSeconds, int totalSeconds) {
        try {
            if (totalSeconds == 0) {
                this.seekBar.setProgress(0);
                this.seekBar.setSecondaryProgress(0);
                this.seekBar.setMax(0);
                this.elapsedTimeView.setText(null);
                this.durationView.setText(null);
            } else {
                if (currentSeconds > 0) {
                    this.seekBar.setProgress(currentSeconds);
                    // The formatter uses UTC, so e.g. 90000 is shown as 00:01:30.
                    this.elapsedTimeView.setText(this.timeFormat.format(currentSeconds) + " "); // hack
                }

                if (totalSeconds != this.seekBar.getMax()) {
                    this.seekBar.setMax(totalSeconds);
                    this.durationView.setText(this.timeFormat.format(totalSeconds)); // hack
                }

                this.seekBar.setSecondaryProgress(bufferPositionSeconds);
            }
            Logger.debug("== updateTime ==> " + currentSeconds + " - " + totalSeconds + " - " + bufferPositionSeconds);
        } catch (final Exception e) {
        }
    }

    /**
     * Any touch re-shows the overlay; returning true keeps the rest of the gesture on this view.
     */
    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent touchEvent) {
        show();
        return true;
    }

    /**
     * Trackball input also re-shows the overlay, but returning false lets the event continue to be
     * handled elsewhere.
     */
    @Override
    public boolean onTrackballEvent(final MotionEvent ev) {
        show();
        return false;
    }

    /**
     * Only the pause, audio and back buttons follow this view's enabled state; the other controls
     * keep theirs.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        if (this.pauseButton != null) {
            this.pauseButton.setEnabled(enabled);
        }
        if (this.audioButton != null) {
            this.audioButton.setEnabled(enabled);
        }
        if (this.backButton != null) {
            this.backButton.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * This setter and the two below use controls found by bindViews, so initialize must have run
     * first.
     */
    public final void setVolumeVisible(final boolean visible) {
        if (visible) {
            this.volumeSeekBar.setVisibility(View.VISIBLE);
        } else {
            this.volumeSeekBar.setVisibility(View.GONE);
        }
    }

    public final void setEpisodesVisible(final boolean visible) {
        if (visible) {
            this.episodesButton.setVisibility(View.VISIBLE);
        } else {
            this.episodesButton.setVisibility(View.GONE);
        }
    }

    public final void setNextEpisodeVisible(final boolean visible) {
        if (visible) {
            this.nextEpisodeButton.setVisibility(View.VISIBLE);
        } else {
            this.nextEpisodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps to the play button and reports onHide; showPauseButton does the reverse and reports
     * onShow.
     */
    public final void showPlayButton() {
        if (this.playButton != null) {
            this.playButton.setVisibility(View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(View.GONE);
        }
        if (this.listener != null) {
            this.listener.onHide();
        }
    }

    public final void showPauseButton() {
        if (this.playButton != null) {
            this.playButton.setVisibility(View.GONE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(View.VISIBLE);
        }
        if (this.listener != null) {
            this.listener.onShow();
        }
    }

    // Listeners

    private final OnClickListener contentClickListener = new OnClickListener() {

        // Each click listener below only forwards to the matching ControllerListener method and
        // does nothing while listener is null.
        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onContentClick();
            }
        }
    };

    private final OnClickListener pauseClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onPauseClick();
            }
        }
    };

    private final OnClickListener playClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onPlayClick();
            }
        }
    };

    private final OnClickListener episodesClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onEpisodesClick();
            }
        }
    };

    private final OnClickListener nextEpisodeClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onNextEpisodeClick();
            }
        }
    };

    private final OnClickListener audioClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onAudioClick();
            }
        }
    };

    private final OnClickListener backClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onBackClick();
            }
        }
    };

    private final OnClickListener fromStartClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onFromStartClick();
            }
        }
    };

    private final OnClickListener volumeClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onVolumeClick();
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener volumeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public final void onStartTrackingTouch(final SeekBar seekBar) {
            // Dragging the volume bar also sets userSeeking, so it blocks delayed hides just as
            // the position bar does.
            ExoplayerVideoControllerView.this.userSeeking = true;
        }

        @Override
        public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Forwarded on every change, whether from the user or from code.
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onVolumeChanged(progress);
            }
        }

        @Override
        public final void onStopTrackingTouch(final SeekBar seekBar) {
            ExoplayerVideoControllerView.this.userSeeking = false;
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public final void onStartTrackingTouch(final SeekBar seekBar) {
            ExoplayerVideoControllerView.this.userSeeking = true;
        }

        @Override
        public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Fires on every change, including the ones updateTime makes from code.
            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onSeekProgress();
            }

            // Only user drags update the elapsed label and report onSeekDragging.
            if (fromUser) {
                // Same formatting as in updateTime, so the label follows the thumb while
                // dragging.
                ExoplayerVideoControllerView.this.elapsedTimeView.setText(ExoplayerVideoControllerView.this.timeFormat.format(seekBar.getProgress()) + " "); // hack

                if (ExoplayerVideoControllerView.this.listener != null) {
                    ExoplayerVideoControllerView.this.listener.onSeekDragging();
                }
            }
        }

        @Override
        public final void onStopTrackingTouch(final SeekBar seekBar) {
            // Cleared before the callback so a hide requested from onSeekCompleted is not skipped.
            ExoplayerVideoControllerView.this.userSeeking = false;

            if (ExoplayerVideoControllerView.this.listener != null) {
                ExoplayerVideoControllerView.this.listener.onSeekCompleted(seekBar.getProgress());
            }
        }
    };

    // Listener

    public interface ControllerListener extends EventListener {

        void onShow();

        void onVolumeChanged(int volume);

        void onHide();

        /**
         * position is the seek bar's progress at the moment the thumb is released.
         */
        void onSeekCompleted(int position);

        void onContentClick();

        void onBackClick();

        void onPauseClick();

        void onPlayClick();

        void onFromStartClick();

        void onNextEpisodeClick();

        void onEpisodesClick();

        void onAudioClick();

        void onVolumeClick();

        void onSeekProgress();

        void onSeekDragging();
    }
}
