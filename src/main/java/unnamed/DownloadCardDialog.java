/*
 * Turns one record and a dialog view into a download card, then repaints it on each update call.
 * The constructor finds the widgets once, sets the title, hides play and refresh, and wires the
 * click views to the listener. Every handler reads the item field when clicked, so it acts on the
 * newest record that update accepted. update sets a baseline from the record's progress and
 * readiness, then the state switch overrides text, buttons and tint. resetState repaints from
 * progress alone when the incoming record is null or has another productId; describeProgress and
 * applyTint are shared helpers, and the last applyTint call wins.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.design.R;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.EventListener;

/**
 * Binds a prebuilt AlertDialog view to one StreamRecord with only title, status, progress and
 * buttons, and keeps them in step with the state passed to update.
 */
public final class DownloadCardDialog {
    /**
     * update dismisses this dialog when no record is bound; the shown code never calls show on it.
     */
    public final AlertDialog dialog;

    final DownloadCardListener listener;
    /**
     * Current record; update replaces it only with a record that has the same productId.
     */
    StreamRecord item;
    final View rootView;
    private final Context context;
    /**
     * Progress captured at construction; describeProgress uses the larger of this and the current
     * progress, so the text never reports less than this value gives.
     */
    private final float initialProgress;

    private final View startButton;
    private final View pauseButton;
    private final View refreshButton;
    private final View deleteButton;
    private final View playButton;
    private final ProgressBar progressBar;
    private final TextView statusText;

    public DownloadCardDialog(StreamRecord contentItem, AlertDialog alertDialog, View view, DownloadCardListener l) {

        item = contentItem;
        this.dialog = alertDialog;
        this.listener = l;
        this.context = view.getContext();
        this.rootView = view;

        this.initialProgress = this.item.downloadProgress;

        TextView title = (TextView)this.rootView.findViewById(R.id.title);
        title.setTypeface(CPlayFont.fontLight);
        title.setText(this.item.title);

        this.statusText = (TextView) this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.statusText);
        this.statusText.setTypeface(CPlayFont.fontLight);

        this.progressBar = (ProgressBar) this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.progress);

        // Play and refresh start hidden; the first update or resetState decides whether they
        // appear.
        this.playButton = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadPlay);
        this.playButton.setVisibility(View.GONE);

        this.pauseButton = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadPause);
        this.startButton = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadStart);

        this.refreshButton = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadRefresh);
        this.refreshButton.setVisibility(View.GONE);

        this.deleteButton = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadDelete);

        // Click handlers go on these views, found by different ids from the views whose visibility
        // update toggles.
        View playBtn = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadPlayBtn);
        View pauseBtn = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadPauseBtn);
        View refreshBtn = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadRefreshBtn);
        View deleteBtn = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadDeleteBtn);
        View startBtn = this.rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadStartBtn);

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                // Playback goes straight to the listener unless the cache database does not list
                // the product as downloaded and a non-empty first-playback message is configured.
                boolean hasAccessToPlay = App.cacheDatabase.isDownloaded(DownloadCardDialog.this.item.productId);
                String downloadWarning = RemoteConfiguration.getFirstPlaybackMessage();
                if(!hasAccessToPlay && !TextUtils.isEmpty(downloadWarning)){
                    try{

                        // The duration is changed to indefinite, so the message stays up; onPlay
                        // then runs only when OK is tapped, not when play is pressed.
                        Snackbar snackbar = Snackbar.make(DownloadCardDialog.this.rootView, downloadWarning, Snackbar.LENGTH_LONG)
                                .setDuration(Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (DownloadCardDialog.this.listener != null) {
                                            DownloadCardDialog.this.listener.onPlay(DownloadCardDialog.this.item);
                                        }
                                    }
                                });

                        // Larger text and up to 100 lines let a long configured message wrap
                        // instead of being cut short.
                        TextView snackbarActionTextView = (TextView)
                                snackbar.getView().findViewById(com.sysavex.canalplay.prod.R.id.snackbar_text);
                        snackbarActionTextView.setTextSize(16);
                        snackbarActionTextView.setMaxLines(100);
                        snackbar.show();

                    }catch(Exception exc){
                        // If building or showing the snackbar throws, the message is dropped and
                        // playback starts at once.
                        if (DownloadCardDialog.this.listener != null) {
                            DownloadCardDialog.this.listener.onPlay(DownloadCardDialog.this.item);
                        }
                    }
                }else{
                    // Every handler checks for a null listener, so with none the buttons do
                    // nothing.
                    if (DownloadCardDialog.this.listener != null) {
                        DownloadCardDialog.this.listener.onPlay(DownloadCardDialog.this.item);
                    }
                }
            }
        });

        // onPause gets no record, so the listener must track which download is active.
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                if (DownloadCardDialog.this.listener != null) {
                    DownloadCardDialog.this.listener.onPause();
                }
            }
        });

        // Refresh and start share this handler; both ask the listener to resume the current
        // record.
        View.OnClickListener resumeOnClick = new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                if (DownloadCardDialog.this.listener != null) {
                    DownloadCardDialog.this.listener.onResume(DownloadCardDialog.this.item);
                }
            }
        };

        refreshBtn.setOnClickListener(resumeOnClick);
        startBtn.setOnClickListener(resumeOnClick);

        // The card does not change its own views on delete; it waits for the next update.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                if (DownloadCardDialog.this.listener != null) {
                    DownloadCardDialog.this.listener.onDelete(DownloadCardDialog.this.item);
                }
            }
        });
    }

    /**
     * With no bound record the dialog is dismissed; a null record or another productId keeps item
     * and calls resetState; a matching record replaces item, gets a baseline, then the state
     * switch overrides it. A state outside 0 to 7 matches no case and leaves only the baseline.
     */
    public final void update(StreamRecord item, int state) {

        if (this.item != null) {

            if (item != null) {
                // The incoming record's productId must be non-null, since equals is called on it.
                if (item.productId.equals(this.item.productId)) {

                    this.item = item;

                    // Baseline: delete visible, start hidden, working tint. Cases below may
                    // restore start or change the tint.
                    deleteButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);

                    applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gWorking));

                    // No case in the switch touches play, so readiness alone decides it on this
                    // path.
                    if(this.item.readyToPlay){
                        playButton.setVisibility(View.VISIBLE);
                    }else{
                        playButton.setVisibility(View.GONE);
                    }

                    // Progress at or below 0 only shows the bar; between 0 and 1 the text reads in
                    // progress; exactly 1 shows the expiry date, success tint and hides the bar;
                    // above 1 changes nothing here.
                    if (this.item.downloadProgress <= 0) {

                        progressBar.setVisibility(View.VISIBLE);

                    } else if ( this.item.downloadProgress > 0 &&  this.item.downloadProgress <= 1) {
                        if ( this.item.downloadProgress >= 1) {
                            statusText.setText("Expire le " +  this.item.locationEndDate);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gSuccess));
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            statusText.setText("En cours - " + describeProgress());
                            progressBar.setVisibility(View.VISIBLE);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gWorking));
                        }
                    }


                    // Cases run after the baseline and replace its text and tint; progress 0.4
                    // with state 1 ends with the preparation text and an indeterminate bar.
                    switch (state) {
                        // Shows the expiry date in the success tint whatever the progress, leaving
                        // bar visibility from the baseline.
                        case 0:
                            pauseButton.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.GONE);
                            statusText.setText("Expire le " + this.item.locationEndDate);
                            progressBar.setIndeterminate(false);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gSuccess));
                            break;

                        // Cases 1, 3 and 4 show pause, hide refresh and make the bar
                        // indeterminate; case 1 uses the working tint, 3 and 4 the idle tint.
                        case 1:
                            pauseButton.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);
                            statusText.setText("En préparation");
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gWorking));
                            progressBar.setIndeterminate(true);
                            break;

                        // Recomputing the text also sets the bar's determinate progress.
                        case 2:
                            pauseButton.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);
                            statusText.setText("En cours - " + describeProgress());
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gWorking));
                            progressBar.setIndeterminate(false);
                            break;

                        case 3:
                            pauseButton.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);
                            progressBar.setIndeterminate(true);
                            statusText.setText("Préparation de la mise en pause");
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            break;

                        case 4:
                            pauseButton.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            statusText.setText("Suppression en cours");
                            progressBar.setIndeterminate(true);
                            break;

                        // Pause is swapped for refresh so the user can resume.
                        case 5:
                            pauseButton.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            statusText.setText("Téléchargement supprimé");
                            progressBar.setIndeterminate(false);
                            break;

                        // Splits on progress like resetState: start only when nothing is
                        // downloaded, refresh only for partial progress. In the empty band the
                        // status text is left unchanged.
                        case 6:
                            pauseButton.setVisibility(View.GONE);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            if ( this.item.downloadProgress <= 0) {
                                refreshButton.setVisibility(View.GONE);
                                startButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            } else if ( this.item.downloadProgress > 0 &&  this.item.downloadProgress < 1) {
                                refreshButton.setVisibility(View.VISIBLE);
                                startButton.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                statusText.setText("En pause - " + describeProgress());
                                applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            } else {
                                refreshButton.setVisibility(View.GONE);
                                startButton.setVisibility(View.GONE);
                                statusText.setText("Expire le " +  this.item.locationEndDate);
                                progressBar.setVisibility(View.INVISIBLE);
                                applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gSuccess));
                            }
                            break;

                        // Same buttons and tint as case 5, with the paused minute count.
                        case 7:
                            pauseButton.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            statusText.setText("En pause - " + describeProgress());
                            progressBar.setIndeterminate(false);
                            break;
                    }

                } else {
                    // Another product's record is not adopted; the card repaints from the record
                    // it holds.
                    resetState();
                }
            } else {
                resetState();
            }
        } else {
            // No bound record: close the dialog if one was given.
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }

    }

    /**
     * Builds the minute text and sets the bar. Example: 5,400,000 ms is 90 minutes; progress 0.5
     * cubed is 0.125, so downloadedMinutes is 12, the bar gets 50, and progressValue is 12 * 90 /
     * 100 = 10, the plural text. 0 or 1 use the singular.
     */
    private String describeProgress() {

        // Integer division drops partial minutes; under 60,000 ms gives 0, so the text reports 0
        // minutes.
        int durationMinutes = item.duration / 60000;

        float realProgress = initialProgress > item.downloadProgress ? initialProgress : item.downloadProgress;
        // Holds a percentage, not minutes: progress cubed times 100, truncated, so the text lags
        // the bar; 0.8 gives 51 while the bar shows 80.
        int downloadedMinutes = (int) (realProgress * realProgress * realProgress * 100);
        int totalDownloadedMinutes = (int) (realProgress * 100);
        progressBar.setProgress(totalDownloadedMinutes);

        // Multiplying before dividing keeps precision: 12 * 90 / 100 is 10, while 12 / 100 * 90
        // would be 0.
        int progressValue = downloadedMinutes * durationMinutes / 100;

        return progressValue <= 1 ? progressValue + " minute téléchargée" : progressValue + " minutes téléchargées";
    }

    /**
     * Colors the status text and tints both bar drawables with SRC_ATOP, which keeps each
     * drawable's shape. Errors from the indeterminate drawable are swallowed, so the other tints
     * still apply.
     */
    private void applyTint(int color) {
        statusText.setTextColor(color);
        DrawableCompat.setTint(progressBar.getProgressDrawable(), color);
        DrawableCompat.setTintMode(progressBar.getProgressDrawable(), PorterDuff.Mode.SRC_ATOP);
        try {
            DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), color);
            DrawableCompat.setTintMode(progressBar.getIndeterminateDrawable(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception ignored) {

        }
    }

    /**
     * Repaints from the held record's progress, ignoring state, with idle tint and a determinate
     * bar. Empty progress hides play and shows start with blank text; partial shows refresh and
     * the paused count; 1 or more shows play, the expiry date and the success tint.
     */
    private void resetState() {

        applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
        progressBar.setIndeterminate(false);

        if(this.item.readyToPlay){
            playButton.setVisibility(View.VISIBLE);
        }else{
            playButton.setVisibility(View.GONE);
        }

        if (item.downloadProgress <= 0) {
            deleteButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            statusText.setText("");
        } else if (item.downloadProgress > 0 && item .downloadProgress < 1) {
            deleteButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            statusText.setText("En pause - " + describeProgress());
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.INVISIBLE);
            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gSuccess));
            statusText.setText("Expire le " + item.locationEndDate);
        }
    }

    /**
     * Every callback but onPause receives the current item.
     */
    public interface DownloadCardListener extends EventListener {
        void onPause();

        void onResume(StreamRecord item);

        void onDelete(StreamRecord item);

        void onPlay(StreamRecord item);
    }
}
