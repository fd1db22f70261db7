/*
 * Fills a detail view with a record's title, a subtitle with extra markers, the summary and an
 * optional image, then repaints the download controls on each update call. The constructor builds
 * the static content once and wires the click views to the listener; handlers read the item field
 * at click time, so they use the newest accepted record. update applies a progress baseline, then
 * lets the state switch override text, buttons and tint, or falls back to resetState for a null or
 * foreign record. describeProgress feeds both the minute text and the bar, and applyTint colors
 * text and bar together.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.support.design.R;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.EventListener;

/**
 * Binds a prebuilt AlertDialog view to one StreamRecord and keeps its status text, progress bar and
 * action buttons in step with the download state passed to update.
 */
public final class DownloadDetailDialog {
    public final AlertDialog dialog;

    /**
     * May be null; each handler checks it before calling.
     */
    final DownloadDetailListener listener;
    StreamRecord item;
    final View rootView;
    private final Context context;
    /**
     * Opening progress; describeProgress never reports fewer minutes than this value gives.
     */
    private final float initialProgress;

    private final View startButton;
    private final View pauseButton;
    private final View refreshButton;
    private final View deleteButton;
    private final View playButton;
    private final ProgressBar progressBar;
    private final TextView statusText;

    public DownloadDetailDialog(final StreamRecord c, AlertDialog d, View v, DownloadDetailListener l) {
        item = c;
        this.dialog = d;
        listener = l;
        context = v.getContext();
        rootView = v;

        initialProgress = item.downloadProgress;

        TextView title = (TextView)rootView.findViewById(R.id.title);
        title.setTypeface(CPlayFont.fontLight);
        title.setText(item.title);

        TextView subtitle = (TextView) rootView.findViewById(com.sysavex.canalplay.prod.R.id.subtitle);
        subtitle.setTypeface(CPlayFont.fontLight);
        // Concatenating with an empty string turns the subtitle field into text before it is
        // paired with the extras.
        String currentSubtitle = "" + item.subtitle;

        // Each suffix is prefixed with a space: one for vost, one for csa values 2 to 5. Other csa
        // values add nothing, so extra may stay empty.
        String extra = "";
        if (item.vost) {
            extra += " " + App.resources.getString(com.sysavex.canalplay.prod.R.string.ic_vost_vf);
        }

        switch (item.csa) {
            case 2:
                extra += " " + App.resources.getString(com.sysavex.canalplay.prod.R.string.picto_csa_10);
                break;

            case 3:
                extra += " " + App.resources.getString(com.sysavex.canalplay.prod.R.string.picto_csa_12);
                break;

            case 4:
                extra += " " + App.resources.getString(com.sysavex.canalplay.prod.R.string.picto_csa_16);
                break;

            case 5:
                extra += " " + App.resources.getString(com.sysavex.canalplay.prod.R.string.picto_csa_18);
                break;
        }

        // Subtitle and suffixes go to the font helper as a pair, which builds the displayed text.
        subtitle.setText(CPlayFont.applyRegularBoldPair(currentSubtitle, extra));

        TextView summary = (TextView) rootView.findViewById(com.sysavex.canalplay.prod.R.id.summary);
        summary.setTypeface(CPlayFont.fontLight);
        summary.setText(item.summary);

        statusText = (TextView) rootView.findViewById(com.sysavex.canalplay.prod.R.id.statusText);
        statusText.setTypeface(CPlayFont.fontLight);

        progressBar = (ProgressBar) rootView.findViewById(com.sysavex.canalplay.prod.R.id.progress);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        // bitmap169 is decoded only when present; otherwise the image view keeps what the layout
        // gives it.
        if (item.bitmap169 != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(item.bitmap169, 0, item.bitmap169.length));
        }

        // Play and refresh start hidden until update or resetState decides.
        playButton = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadPlay);
        playButton.setVisibility(View.GONE);

        pauseButton = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadPause);
        startButton = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadStart);

        refreshButton = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadRefresh);
        refreshButton.setVisibility(View.GONE);

        deleteButton = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadDelete);

        // Click handlers attach to these views, not to the ones whose visibility is toggled.
        View playBtn = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadPlayBtn);
        View pauseBtn = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadPauseBtn);
        View refreshBtn = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadRefreshBtn);
        View deleteBtn = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadDeleteBtn);
        View startBtn = rootView.findViewById(com.sysavex.canalplay.prod.R.id.downloadStartBtn);

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                // Play is sent straight on unless the cache database lacks the product and a
                // non-empty first-playback message is configured.
                boolean hasAccessToPlay = App.cacheDatabase.isDownloaded(item.productId);
                String downloadWarning = RemoteConfiguration.getFirstPlaybackMessage();
                if(!hasAccessToPlay && !TextUtils.isEmpty(downloadWarning)){
                    try{

                        // The snackbar is made indefinite, so playback waits for its OK action.
                        Snackbar snackbar = Snackbar.make(rootView, downloadWarning, Snackbar.LENGTH_LONG)
                                .setDuration(Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (listener != null) {
                                            listener.onPlay(item);
                                        }
                                    }
                                });

                        // Larger text and up to 100 lines let a long message wrap.
                        TextView snackbarActionTextView = (TextView)
                                snackbar.getView().findViewById(com.sysavex.canalplay.prod.R.id.snackbar_text);
                        snackbarActionTextView.setTextSize(16);
                        snackbarActionTextView.setMaxLines(100);
                        snackbar.show();

                    }catch(Exception exc){
                        // If the snackbar cannot be built or shown, playback starts at once.
                        if (listener != null) {
                            listener.onPlay(item);
                        }
                    }
                }else{
                    if (listener != null) {
                        listener.onPlay(item);
                    }
                }
            }
        });

        // Pause passes no record.
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        });

        // Refresh and start both resume the current record through this shared handler.
        View.OnClickListener resumeOnClick = new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                if (listener != null) {
                    listener.onResume(item);
                }
            }
        };

        refreshBtn.setOnClickListener(resumeOnClick);
        startBtn.setOnClickListener(resumeOnClick);

        // The dialog waits for the next update to reflect the deletion.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View p1) {
                if (listener != null) {
                    listener.onDelete(item);
                }
            }
        });
    }

    /**
     * No bound record dismisses the dialog. A null record or another productId keeps item and
     * calls resetState. A matching record replaces item, gets a baseline, and is then overridden
     * by the state switch; states outside 0 to 7 keep only the baseline.
     */
    public final void update(StreamRecord item, int state) {

        if (this.item != null) {

            if (item != null) {
                // equals is called on the incoming productId, so it must be non-null.
                if (item.productId.equals(this.item.productId)) {

                    this.item = item;

                    // Baseline: delete shown, start hidden, working tint; later cases may change
                    // these.
                    deleteButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);

                    applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gWorking));

                    // Readiness alone sets play on this path; no case touches it.
                    if(this.item.readyToPlay){
                        playButton.setVisibility(View.VISIBLE);
                    }else{
                        playButton.setVisibility(View.GONE);
                    }

                    // Baseline bands: at or below 0 only the bar shows; between 0 and 1 the
                    // in-progress text; exactly 1 the expiry date, success tint, hidden bar; above
                    // 1 nothing.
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


                    // Cases override the baseline's text and tint; progress 0.4 with state 3 shows
                    // the pause-preparation text, idle tint and an indeterminate bar.
                    switch (state) {
                        // Expiry date and success tint regardless of progress.
                        case 0:
                            pauseButton.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.GONE);
                            statusText.setText("Expire le " + this.item.locationEndDate);
                            progressBar.setIndeterminate(false);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gSuccess));
                            break;

                        // Cases 1, 3 and 4 keep pause visible and spin the bar; only case 1 uses
                        // the working tint.
                        case 1:
                            pauseButton.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.GONE);
                            statusText.setText("En préparation");
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gWorking));
                            progressBar.setIndeterminate(true);
                            break;

                        // Recomputing the text also moves the bar.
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

                        // Refresh replaces pause so the download can be resumed.
                        case 5:
                            pauseButton.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            statusText.setText("Téléchargement supprimé");
                            progressBar.setIndeterminate(false);
                            break;

                        // Empty progress offers start, partial offers refresh with the paused
                        // count, and 1 or more shows the expiry date; the empty band keeps the
                        // previous text.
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

                        // Case 5's buttons and tint with the paused minute count.
                        case 7:
                            pauseButton.setVisibility(View.GONE);
                            refreshButton.setVisibility(View.VISIBLE);
                            applyTint(context.getResources().getColor(com.sysavex.canalplay.prod.R.color.d2gIdle));
                            statusText.setText("En pause - " + describeProgress());
                            progressBar.setIndeterminate(false);
                            break;
                    }

                } else {
                    // A record for another product is ignored; repaint from the held one.
                    resetState();
                }
            } else {
                resetState();
            }
        } else {
            // Without a bound record the dialog is closed if present.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Returns the minute text and sets the bar. With 90 minutes and progress 0.5: 0.125 cubed
     * share gives 12, 12 * 90 / 100 = 10, the plural text; 0 or 1 use the singular.
     */
    private String describeProgress() {

        // Partial minutes are dropped; a duration under 60,000 ms always reports 0.
        int durationMinutes = item.duration / 60000;

        // The text uses the larger of the opening and current progress.
        float realProgress = initialProgress > item.downloadProgress ? initialProgress : item.downloadProgress;
        // A truncated percentage of progress cubed, so the text lags the bar; 0.8 gives 51.
        int downloadedMinutes = (int) (realProgress * realProgress * realProgress * 100);
        // The bar takes the current progress, not the larger value: opening 0.6 and current 0.3
        // give a bar of 30 but text from 0.6, which is 21 percent.
        int totalDownloadedMinutes = (int) (item.downloadProgress * 100);
        progressBar.setProgress(totalDownloadedMinutes);

        // Multiply first so small percentages are not lost to integer division.
        int progressValue = downloadedMinutes * durationMinutes / 100;

        return progressValue <= 1 ? progressValue + " minute téléchargée" : progressValue + " minutes téléchargées";
    }

    /**
     * Text color plus SRC_ATOP tint on both bar drawables; errors from the indeterminate one are
     * ignored so the rest still apply.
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
     * Repaints from the held record's progress alone, idle tint and determinate bar. Play follows
     * readyToPlay, then empty progress hides it and shows start with blank text, partial shows
     * refresh and the paused count, and 1 or more shows play, the expiry date and the success
     * tint.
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
     * The dialog only forwards clicks; onPause is the one callback without a record.
     */
    public interface DownloadDetailListener extends EventListener {
        void onPause();

        void onResume(StreamRecord item);

        void onDelete(StreamRecord item);

        void onPlay(StreamRecord item);
    }
}
