/*
 * Shows one recommended title at a time on a TV screen and lets the user play it, skip to the next
 * one, or rate it after watching. loadContent fetches the current suggestion page through
 * currentLoadCallback, and bindContent fills the title, age badge, seasons, themes, reviews and
 * "more" item. Meanwhile nextLoadCallback prefetches the following page and an AsyncTask decodes
 * its background into nextBitmap, so the Next button can swap instantly from cachedNextResponse.
 * Personal data (resume point, guarantee text, user rating) arrives separately through
 * recommendationCallback after each loadVitrine call. The nextReady flag and the two stacked
 * background views keep one swap running at a time.
 */
package com.sysavex.canalplay.prod.activitiesleanback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.ProgressPieView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickHolder;
import unnamed.ClickAction;
import unnamed.Content;
import unnamed.DeviceUtils;
import unnamed.DiskCachePolicy;
import unnamed.HttpRequester;
import unnamed.ImageLoadCallback;
import unnamed.AppStartup;
import unnamed.AuthManager;
import unnamed.PassSdkHelper;
import unnamed.PlaylistManager;
import unnamed.ShowDetail;
import unnamed.StarRatingBinder;
import unnamed.ThemeSuggestAdapter;
import unnamed.ToastHelper;
import unnamed.Logger;
import unnamed.Tracker;
import unnamed.TrackingEvent;
import unnamed.ViewAnimator;

public class LeanbackSuggestActivity extends LeanbackBaseActivity{
    private final String logTag = "LOG_SUGGEST_ACT";
    /**
     * Loads the personalised "vitrine" data and sends like, neutral and dislike opinions; its
     * results come back through recommendationCallback, which onCreate installs as its listener
     * before the first load.
     */
    private final PlaylistManager recommendationLoader = new PlaylistManager();
    /**
     * Carries the current-page load, the detail loads behind Play and the exit request; prefetches
     * go through nextHttpClient.
     */
    private final HttpRequester httpClient = new HttpRequester();
    
    /**
     * Season to resume: reset to 1 and taken from nextEpisode by bindContent, then possibly
     * overwritten by onDetailLoaded; Play uses it to pick the matching season of a show.
     */
    private int seasonNumber;
    /**
     * Episode passed to startEpisodePlayback; filled the same way as seasonNumber, defaulting to
     * 1.
     */
    int episodeNumber;
    /**
     * Profile token captured once in onCreate and used only to build the exit request in
     * onBackPressed.
     */
    private String uuid;
    /**
     * True while the opinions panel is on screen; onBackPressed then hides the panel instead of
     * leaving.
     */
    private boolean opinionsRevealed;
    
    private View infosLayout, episodeLayout, allocineView;
    private TextView titleView, seasonsView, fromEpisodeView, guaranteeView, playText, nextText;
    private ProgressPieView progressPie;
    private FrameLayout opinionsLayout;
    /**
     * Static entry point that must be set before this activity starts; loadContent shows an error
     * toast and finishes when it is null or its action has an empty urlPage.
     */
    public static ClickHolder currentContent;
    /**
     * Built by bindContent from the first content's URLDetailPage plus the page-size query; the
     * show branch of Play overwrites it with the resolved season URL, so later reads see that URL.
     */
    String detailUrl;
    private ThemeSuggestAdapter adapter;
    
    /**
     * Rating from detailPerso.informations.userRating; keeps its previous value when the key is
     * missing, and the value -2 makes onResume reveal the opinions panel.
     */
    private int userRating;
    private TextView opinionDislikedIcon, opinionNeutralIcon, opinionLikedIcon, opinionDislikedText, opinionNeutralText, opinionLikedText;
    /**
     * Selects only the "liked" text and icon, then sends a like for contentId; the reply arrives
     * in recommendationCallback.onRating, which hides the panel and reloads the vitrine data.
     */
    private final View.OnClickListener likeClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            opinionLikedText.setSelected(true);
            opinionNeutralText.setSelected(false);
            opinionDislikedText.setSelected(false);
            opinionLikedIcon.setSelected(true);
            opinionNeutralIcon.setSelected(false);
            opinionDislikedIcon.setSelected(false);
            recommendationLoader.like(contentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);
        }
    };
    /**
     * Same pattern as likeClickListener, selecting only the neutral pair and sending a neutral
     * opinion.
     */
    private final View.OnClickListener neutralClickListener = new View.OnClickListener() {
        
        @Override
        public final void onClick(View view) {
            opinionLikedText.setSelected(false);
            opinionNeutralText.setSelected(true);
            opinionDislikedText.setSelected(false);
            opinionLikedIcon.setSelected(false);
            opinionNeutralIcon.setSelected(true);
            opinionDislikedIcon.setSelected(false);
            recommendationLoader.neutral(contentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);
        }
    };
    /**
     * Same pattern as likeClickListener, selecting only the disliked pair and sending a dislike.
     */
    private final View.OnClickListener dislikeClickListener = new View.OnClickListener() {
        
        @Override
        public final void onClick(View view) {
            opinionLikedText.setSelected(false);
            opinionNeutralText.setSelected(false);
            opinionDislikedText.setSelected(true);
            opinionLikedIcon.setSelected(false);
            opinionNeutralIcon.setSelected(false);
            opinionDislikedIcon.setSelected(true);
            recommendationLoader.dislike(contentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);
        }
    };

    /**
     * Enlarges a focused opinion button to 1.31 times its size and shrinks it back when focus
     * leaves.
     */
    private final View.OnFocusChangeListener opinionFocusListener = new View.OnFocusChangeListener() {

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                ViewAnimator.scaleTo(view, 1.0f, 1.31f);
            } else {
                ViewAnimator.scaleTo(view, 1.31f, 1.0f);
            }
        }
    };

    /**
     * Acts only while the panel is visible: fades it out, fades the play/next buttons and the info
     * block back in after 100 ms, and clears opinionsRevealed.
     */
    private final Runnable hideOpinionsRunnable = new Runnable() {

        @Override
        public final void run() {
            if (opinionsLayout.getVisibility() == View.VISIBLE) {
                ViewAnimator.fadeOut(opinionsLayout, 300, 0);
                ViewAnimator.fadeOut(opinionsLayout, 300, 100);
                ViewAnimator.fadeIn(findViewById(R.id.suggest_play_next_buttons), 300, 100);
                ViewAnimator.fadeIn(infosLayout, 300, 100);
                opinionsRevealed = false;
            }
        }
    };

    private View nextButton;
    private View playButton;
    /**
     * nextButton and playButton are the nextRoot and playRoot views themselves, so the focused
     * root is scaled to 1.11 and its label switches to the inverse text colour; losing focus
     * reverses both.
     */
    private final View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            
            if (hasFocus) {
                if (view == nextButton) {
                    ViewAnimator.scaleTo(findViewById(R.id.nextRoot), 1.0f, 1.11f);
                    nextText.setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                } else if (view == playButton) {
                    ViewAnimator.scaleTo(findViewById(R.id.playRoot), 1.0f, 1.11f);
                    playText.setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                }
            } else if (view == nextButton) {
                ViewAnimator.scaleTo(findViewById(R.id.nextRoot), 1.11f, 1.0f);
                nextText.setTextColor(App.resources.getColor(R.color.colorSuggestBtnTextDefault));
            } else if (view == playButton) {
                ViewAnimator.scaleTo(findViewById(R.id.playRoot), 1.11f, 1.0f);
                playText.setTextColor(App.resources.getColor(R.color.colorSuggestBtnTextDefault));
            }
        }
    };
    
    /**
     * Resolves detailUrl into playback. A URL containing "detailShow" first needs the show detail,
     * then the page of the season matching seasonNumber. Any other URL is fetched directly. An
     * empty detailUrl only shows an error toast.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            Logger.debug("== onPLayListener ==> " + detailUrl);
            if (!TextUtils.isEmpty(detailUrl)) {
                if (detailUrl.contains("detailShow")) {
                    // A show has to be resolved to the season being watched before playback
                    HttpRequester httpRequester = new HttpRequester();
                    // Only this first request passes true as its first argument; failures here and
                    // JSON errors in its success branch end in an internal-error toast.
                    httpRequester.request(true, detailUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                        
                        @Override
                        public void onFailure(int code, byte[] response) {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                        }
                        
                        @Override
                        public void onSuccess(int code, byte[] response) {
                            try {
                                ShowDetail showDetail = new ShowDetail();
                                ShowDetail.parse(showDetail, new JSONObject(new String(response)).getJSONObject("detail"));
                                int size = showDetail.seasons.size();
                                // Example: with seasonNumber 2 and seasons numbered 1, 2, 3, index
                                // 1 is used and the loop stops. If no season matches, no request
                                // is sent and no toast is shown.
                                for(int index = 0; index < size; index ++){
                                    if(showDetail.seasons.get(index).seasonNumber == seasonNumber){
                                        // The season's page URL gets the same get/from query as in
                                        // bindContent, and it replaces detailUrl for this and
                                        // later clicks.
                                        detailUrl = showDetail.seasons.get(index).click.urlPage + "?get="+App.pageSizeSmall+"&from=0";
                                        httpClient.request(false, detailUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                                            
                                            // Failures of the season-page request are ignored, so
                                            // nothing happens on screen.
                                            @Override
                                            public void onFailure(int code, byte[] response) {
                                            }
                                            
                                            @Override
                                            public void onSuccess(int code, byte[] response) {
                                                try {
                                                    // "detailPage" marks a single programme whose detail
                                                    // JSON is enough to play; anything else is treated
                                                    // as a season and also needs the URL and
                                                    // episodeNumber to pick the episode.
                                                    if(detailUrl.contains("detailPage")){
                                                        Logger.debug("onExoplayer: MOVIE");
                                                        LeanbackPlayerActivity.startPlayback(new JSONObject(new String(response)).getJSONObject("detail").toString(), LeanbackSuggestActivity.this);
                                                    }else{
                                                        Logger.debug("onExoplayer: SEASON");
                                                        LeanbackPlayerActivity.startEpisodePlayback(detailUrl, episodeNumber, new JSONObject(new String(response)).getJSONObject("detail").toString(), LeanbackSuggestActivity.this);
                                                    }
                                                } catch (Exception e) {
                                                }
                                                
                                            }
                                        });
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }else{
                    // Non-show URL: the page is fetched directly and dispatched with the same
                    // movie/season test as the show branch.
                    httpClient.request(false, detailUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                        
                        @Override
                        public void onFailure(int code, byte[] response) {
                        }
                        
                        @Override
                        public void onSuccess(int code, byte[] response) {
                            try {
                                if(detailUrl.contains("detailPage")){
                                    Logger.debug("onExoplayer: MOVIE");
                                    LeanbackPlayerActivity.startPlayback(new JSONObject(new String(response)).getJSONObject("detail").toString(), LeanbackSuggestActivity.this);
                                }else{
                                    Logger.debug("onExoplayer: SEASON");
                                    LeanbackPlayerActivity.startEpisodePlayback(detailUrl, episodeNumber, new JSONObject(new String(response)).getJSONObject("detail").toString(), LeanbackSuggestActivity.this);
                                }
                            } catch (Exception e) {
                            }
                            
                        }
                    });
                }
            } else {
                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * First load of the screen, used when no prefetched response is cached.
     */
    private final HttpRequester.ResponseCallback currentLoadCallback = new HttpRequester.ResponseCallback() {

        @Override
        public final void onSuccess(int code, byte[] response) {
            // loadImage runs first so imageUrl is taken from this response before bindContent
            // copies it into the "more" item.
            loadImage(response);
            bindContent(response);
            ViewAnimator.fadeIn(infosLayout, 200, 350);
            // From now on, image swaps slide the info block out to the left instead of fading it
            // in at once.
            skipInfosAnimation = true;
            // The prefetch follows paging.URLPage; without it, currentUrl is requested again.
            if (!TextUtils.isEmpty(nextPageUrl)) {
                nextHttpClient.request(false, nextPageUrl, null, null, 1, nextLoadCallback);
            } else {
                nextHttpClient.request(false, currentUrl, null, null, 1, nextLoadCallback);
            }
        }

        @Override
        public final void onFailure(int code, byte[] response) {
        }
    };
    
    /**
     * The single prefetch decode in flight; each new next-page response cancels it and starts a
     * new one.
     */
    private AsyncTask<Void, Void, Void> imageTask;
    /**
     * Bitmap of the prefetched suggestion, written on the AsyncTask thread and read by loadImage.
     * While it is null, loadImage falls back to loading the image over the network.
     */
    private Bitmap nextBitmap;
    /**
     * Separate requester for the next-page prefetch, kept apart from httpClient.
     */
    private final HttpRequester nextHttpClient = new HttpRequester();
    
    /**
     * Stores the raw next page for loadContent to use on the following Next press, and starts
     * decoding its background.
     */
    private final HttpRequester.ResponseCallback nextLoadCallback = new HttpRequester.ResponseCallback() {

        @Override
        public final void onSuccess(int code, final byte[] response) {
            cachedNextResponse = response;
            // Cleared before the new decode starts so loadImage cannot show the bitmap of an older
            // prefetch.
            nextBitmap = null;
            if(imageTask != null){
                imageTask.cancel(true);
                imageTask = null;
            }
            // Preloads the next suggestion's background in the background
            imageTask = new AsyncTask<Void, Void, Void>() {
                
                @Override
                protected Void doInBackground(Void... params) {
                    // decodeNextBitmap may instead finish the activity when the response is a JSON
                    // array, and returns null in that case.
                    nextBitmap = decodeNextBitmap(response);
                    if(nextBitmap != null){
                        Logger.debug("updateImageFromBmpNext ==> bmpNext is bytes: " + nextBitmap.getByteCount());
                    }else{
                        Logger.debug("updateImageFromBmpNext ==> bmpNext is bytes: null");
                    }
                    return null;
                }
            };
            // The serial executor runs AsyncTasks one after another, so this decode never runs
            // alongside another task on that executor.
            imageTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        @Override
        public final void onFailure(int code, byte[] response) {
        }
    };

    /**
     * Ignores presses until the previous swap has re-armed nextReady through
     * showNextImageRunnable, the image loader's failure callback or loadImage's exception handler.
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View v) {
            if (nextReady) {
                nextReady = false;
                nextButton.setEnabled(false);
                // Hides the per-title season and resume widgets; bindContent and onDetailLoaded
                // show them again for the new title.
                seasonsView.setVisibility(View.GONE);
                fromEpisodeView.setVisibility(View.GONE);
                progressPie.setVisibility(View.GONE);
                episodeLayout.setVisibility(View.GONE);
                // Drops a pending showNextImageRunnable and stops the old background animation
                // before the new swap begins.
                uiHandler.removeCallbacksAndMessages(null);
                ViewCompat.animate(backgroundImageNext).cancel();
                // Uses cachedNextResponse when the prefetch has arrived, otherwise reloads
                // currentUrl.
                loadContent();
            }
        }
    };
    
    /**
     * The background of the current suggestion; loadImage sets it from nextBitmap or from the
     * image loader.
     */
    private ImageView backgroundImage;
    /**
     * Holds a copy of the previous background so it can slide away to the left while the new image
     * appears underneath in backgroundImage.
     */
    private ImageView backgroundImageNext;
    /**
     * mvsContentID of the first content entry, sent with each opinion; it keeps the previous value
     * when the key is missing.
     */
    private String contentId;
    /**
     * Handles PlaylistManager results; only detail loads, playlist updates and ratings change the
     * screen.
     */
    private final PlaylistManager.PlaylistCallback recommendationCallback = new PlaylistManager.PlaylistCallback() {
        
        @Override
        public void onDetailLoaded(String response) {
            try {
                JSONObject jsonRes = new JSONObject(response);
                try{
                    // Defaults to season 1, episode 1. If seasonNumber is missing after
                    // episodeNumber was read, the parsed episode stays while the season remains 1.
                    seasonNumber = 1;
                    episodeNumber = 1;
                    JSONArray episodesJson = null;
                    episodeNumber = jsonRes.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("episodeNumber");
                    seasonNumber = jsonRes.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("seasonNumber");
                    int progress  = 0;
                    progress = jsonRes.getJSONObject("detailPerso").getJSONObject("informations").getInt("absoluteEpisodeNumber");
                    int total = 0;
                    total = jsonRes.getJSONObject("detailPerso").getJSONObject("informations").getInt("totalEpisodes");
                    
                    // Raises a small progress to a tenth of the total so the pie stays visible.
                    // Example: 2 of 40 episodes gives 2*100/40 = 5, below 10, so progress becomes
                    // 40*10/100 = 4. With no total, the pie uses a maximum of 100.
                    if(total > 0){
                        // Shows at least a tenth of the pie
                        if((progress * 100) / total < 10){
                            progress = (total * 10) / 100;
                        }
                        progressPie.setMax(total);
                    }else{
                        progressPie.setMax(100);
                    }
                    progressPie.setProgress(progress);
                    fromEpisodeView.setVisibility(View.VISIBLE);
                    progressPie.setVisibility(View.VISIBLE);
                    try{
                        episodesJson = jsonRes.getJSONObject("detailPerso").getJSONArray("episodes");
                    }catch(Exception e){
                        episodesJson = null;
                    }
                    // Season 1, episode 1 with no episode list means nothing has been watched, so
                    // the resume widgets stay hidden. Otherwise the resume text is shown and the
                    // guarantee line is hidden, until the guarantee block below sets it again.
                    if(episodeNumber == 1 && seasonNumber == 1 && (episodesJson == null || episodesJson.length() <= 0)){
                        progressPie.setProgress(0);
                        progressPie.setVisibility(View.GONE);
                        fromEpisodeView.setVisibility(View.GONE);
                        episodeLayout.setVisibility(View.GONE);
                    }else{
                        fromEpisodeView.setText("Reprendre à l'épisode " + episodeNumber + " de la saison " + seasonNumber);
                        fromEpisodeView.setVisibility(View.VISIBLE);
                        guaranteeView.setVisibility(View.GONE);
                        episodeLayout.setVisibility(View.VISIBLE);
                    }
                }catch(JSONException e){
                    progressPie.setProgress(0);
                    progressPie.setMax(100);
                    fromEpisodeView.setText(null);
                    fromEpisodeView.setVisibility(View.GONE);
                    progressPie.setVisibility(View.GONE);
                    episodeLayout.setVisibility(View.GONE);
                }

                try{
                    // The playlist flag is read only for logging.
                    boolean itemInPlaylist = jsonRes.getJSONObject("detailPerso").getJSONObject("informations").getBoolean("isInPlaylist");
                    Logger.debug("itemInPlaylist: " + itemInPlaylist);
                }catch(JSONException e){
                }
                
                try{
                    userRating = jsonRes.getJSONObject("detailPerso").getJSONObject("informations").getInt("userRating");
                    Logger.debug("handleLikeStatus: " + userRating);
                }catch(JSONException e){
                }

                try {
                  // Builds a three-part styled line from reason, refContentTitle and details in
                  // lower case; if any of these keys is missing, the line is hidden.
                  JSONObject garantee = jsonRes.getJSONObject("detailPerso").getJSONObject("informations").getJSONObject("guarantee");
                  guaranteeView.setText(CPlayFont.applyThreePartFonts(garantee.getString("reason") + " ", garantee.getString("refContentTitle"), ", " + garantee.getString("details").toLowerCase()));
                  guaranteeView.setVisibility(View.VISIBLE);
                  Logger.debug("garantee: " + garantee.getString("reason") + " " + garantee.getString("refContentTitle") + ", " + garantee.getString("details").toLowerCase());
                } catch (JSONException e) {
                  guaranteeView.setText(null);
                  guaranteeView.setVisibility(View.GONE);
                  Logger.debug("garantee: " + (String)null);
                }
            } catch (Exception e) {
                App.castStarted = false;
            }
        }
        
        @Override
        public void onPlaylistStatus(boolean success) {
        }
        
        // After a playlist change, the vitrine data is reloaded so the personal fields are
        // refreshed.
        @Override
        public void onPlaylistUpdated(boolean success, int code) {
            if(!TextUtils.isEmpty(vitrineUrl)){
                recommendationLoader.loadVitrine(vitrineUrl);
            }
        }
        
        // A successful opinion closes the panel, refreshes the vitrine data and clears
        // App.castStarted so a later resume does not prompt again.
        @Override
        public void onRating(int code) {
            hideOpinions();
            if(!TextUtils.isEmpty(vitrineUrl)){
                recommendationLoader.loadVitrine(vitrineUrl);
            }
            App.castStarted = false;
        }

        @Override
        public void onOpinionFailed(int code) {
        }

        @Override
        public void onRemoved(int code) {
        }

        @Override
        public void onRequestFailed(int code) {
        }
    };
    /**
     * Target size of the 16:9 background in pixels. onCreate divides it by App.textScaleMedium on
     * resolution type 0 and by App.textScaleLarge on low-memory devices, rounding up, and each
     * image request divides it again by App.textScale.
     */
    private int imageWidth169W;
    private int imageWidth169H;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the flag so the onResume that follows creation does not reveal the opinions
        // panel.
        App.castStarted = false;
        Tracker.getInstance().send(new TrackingEvent("Suggest").put("event", "btnClicked"));
        // When the launch only brought an existing instance to the front, this instance finishes
        // before inflating any layout; the tracking event above is still sent.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
          }else{
            imageWidth169W = App.resources.getInteger(R.integer.detail169W);
            imageWidth169H = App.resources.getInteger(R.integer.detail169H);
            if(DeviceUtils.resolutionType == 0){
                // Example: a width of 1280 divided by a scale of 1.5 gives ceil(853.33) = 854.
                imageWidth169W = (int)Math.ceil(imageWidth169W / App.textScaleMedium);
                imageWidth169H = (int)Math.ceil(imageWidth169H / App.textScaleMedium);
            }
            if(DeviceUtils.lowMemory){
                imageWidth169W = (int)Math.ceil(imageWidth169W / App.textScaleLarge);
                imageWidth169H = (int)Math.ceil(imageWidth169H / App.textScaleLarge);
            }
            setContentView(R.layout.activity_leanback_suggest);
            infosLayout = findViewById(R.id.infosLayout);

            titleView = (TextView) findViewById(R.id.title);
            titleView.setTypeface(CPlayFont.fontLight);
            seasonsView = (TextView) findViewById(R.id.seasons);
            seasonsView.setTypeface(CPlayFont.fontLight);
            episodeLayout = findViewById(R.id.fromEpisodeLayout);
            fromEpisodeView = (TextView) findViewById(R.id.fromEpisode);
            fromEpisodeView.setTypeface(CPlayFont.fontLight);
            progressPie = (ProgressPieView) findViewById(R.id.progressBar);
            // Resume widgets start hidden and appear only once onDetailLoaded finds an episode in
            // progress.
            fromEpisodeView.setVisibility(View.GONE);
            progressPie.setVisibility(View.GONE);
            
            guaranteeView = (TextView) findViewById(R.id.garantee);
            guaranteeView.setTypeface(CPlayFont.fontLight);
            allocineView = findViewById(R.id.allocine);

            final View playlistReveal = findViewById(R.id.playlistReveal);
            TextView textPlaylistView = (TextView) playlistReveal.findViewById(R.id.textPlaylist);
            textPlaylistView.setTypeface(CPlayFont.fontBold);
            textPlaylistView.setText(App.resources.getString(R.string.ic_playlist_add));
            TextView playlistLabel = (TextView) playlistReveal.findViewById(R.id.playlist);
            playlistLabel.setTypeface(CPlayFont.fontItalic);

            opinionsLayout = (FrameLayout) findViewById(R.id.opinionsReveal);
            opinionLikedIcon = (TextView) opinionsLayout.findViewById(R.id.opinionLiked);
            opinionLikedIcon.setTypeface(CPlayFont.fontItalic);
            opinionNeutralIcon = (TextView) opinionsLayout.findViewById(R.id.opinionNeutral);
            opinionNeutralIcon.setTypeface(CPlayFont.fontItalic);
            opinionDislikedIcon = (TextView) opinionsLayout.findViewById(R.id.opinionDisliked);
            opinionDislikedIcon.setTypeface(CPlayFont.fontItalic);

            opinionDislikedText = (TextView) opinionsLayout.findViewById(R.id.textOpinionDisliked);
            opinionDislikedText.setTypeface(CPlayFont.fontBold);
            opinionNeutralText = (TextView) opinionsLayout.findViewById(R.id.textOpinionNeutral);
            opinionNeutralText.setTypeface(CPlayFont.fontBold);
            opinionLikedText = (TextView) opinionsLayout.findViewById(R.id.textOpinionLiked);
            opinionLikedText.setTypeface(CPlayFont.fontBold);
            opinionLikedText.setOnClickListener(likeClickListener);
            opinionNeutralText.setOnClickListener(neutralClickListener);
            opinionDislikedText.setOnClickListener(dislikeClickListener);
            opinionLikedText.setOnFocusChangeListener(opinionFocusListener);
            opinionNeutralText.setOnFocusChangeListener(opinionFocusListener);
            opinionDislikedText.setOnFocusChangeListener(opinionFocusListener);
            
            View buttons = findViewById(R.id.suggest_play_next_buttons);

            playText = (TextView) buttons.findViewById(R.id.textPlay);
            playText.setTypeface(CPlayFont.fontBold);
            nextText = (TextView) buttons.findViewById(R.id.textNext);
            nextText.setTypeface(CPlayFont.fontBold);

            nextButton = buttons.findViewById(R.id.nextRoot);
            playButton = buttons.findViewById(R.id.playRoot);

            playButton.setOnClickListener(playClickListener);
            playButton.setOnFocusChangeListener(buttonFocusListener);

            nextButton.setOnClickListener(nextClickListener);
            nextButton.setOnFocusChangeListener(buttonFocusListener);

            backgroundImage = (ImageView) findViewById(R.id.imageBackground);
            backgroundImageNext = (ImageView) findViewById(R.id.imageBackground2);
            
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(App.appContext, LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ThemeSuggestAdapter(this);
            // The list itself never takes focus but passes it to its items, so D-pad focus lands
            // on the theme entries.
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            recyclerView.setAdapter(adapter);

            uuid = PassSdkHelper.getDefaultProfileEncodedToken();
            
            // Must be set before loadContent, because bindContent calls loadVitrine and the
            // results go to this listener.
            recommendationLoader.listener = recommendationCallback;
            
            loadContent();
        }
    }
    
    /**
     * Runs the hide logic at once on the calling thread instead of posting it.
     */
    private void hideOpinions() {
        hideOpinionsRunnable.run();
    }
    
    /**
     * Suggestion URL from currentContent with "[uuid]" replaced by the profile token; also the
     * prefetch target when there is no paging URL.
     */
    private String currentUrl;
    
    /**
     * paging.URLPage of the last bound response, or null when it is absent.
     */
    private String nextPageUrl;
    /**
     * Carries only showNextImageRunnable, so nextClickListener can clear it with
     * removeCallbacksAndMessages(null); delayHandler is kept separate for the opinions panel.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Shows the next suggestion: either the cached prefetched page, bound at once, or a network
     * load of currentUrl that goes through currentLoadCallback.
     */
    private void loadContent() {
        if (currentContent != null && !TextUtils.isEmpty(currentContent.action.urlPage)) {
            currentUrl = currentContent.action.urlPage;
            
            // The placeholder is replaced only when the profile token is non-empty; otherwise the
            // URL keeps "[uuid]".
            if(!TextUtils.isEmpty(currentUrl) && currentUrl.contains("[uuid") && !TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken())){
                currentUrl = currentUrl.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
            }
            
            if(cachedNextResponse != null){
                Logger.debug("== update from current ==");
                // bindContent updates nextPageUrl from the cached page, so the prefetch below
                // targets the page after it.
                bindContent(cachedNextResponse);
                loadImage(cachedNextResponse);
                // Clearing the cache before prefetching makes the next Next press wait for a fresh
                // response instead of showing the same page again.
                cachedNextResponse = null;
                Logger.debug("== loadNext ==> " + nextPageUrl);
                nextHttpClient.request(false, nextPageUrl, null, null, 1, nextLoadCallback);
            }else{
                Logger.debug("== loadCurrent ==> " + currentUrl);
                httpClient.request(false, currentUrl, null, null, 1, currentLoadCallback);
            }
        } else {
            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
            finish();
        }
    }

    private String imageUrl;
    private boolean nextReady;

    /**
     * Sets the background for a suggestion page and arms the Next button once the swap is done.
     */
    private void loadImage(byte[] response) {
        try {
            try{
                imageUrl = null;
                JSONObject jsonRes = new JSONObject(new String(response));
                // Prefers the 16:9 URLImage169 of the first content entry and falls back to
                // URLImage with "1226" swapped for "1217" in the path and in the file name.
                imageUrl = jsonRes.getJSONArray("contents").getJSONObject(0).getString("URLImage169");
            }catch(JSONException e){}
            
            if(TextUtils.isEmpty(imageUrl)){
                try{
                    JSONObject jsonRes = new JSONObject(new String(response));
                    String imageUrlTmp = jsonRes.getJSONArray("contents").getJSONObject(0).getString("URLImage");
                    imageUrl = imageUrlTmp;
                    if(!TextUtils.isEmpty(imageUrlTmp)){
                        imageUrl = imageUrlTmp.replace("/1226/", "/1217/");
                        imageUrl = imageUrl.replace("1226.", "1217.");
                    }
                }catch(Exception e){}
            }
            
            // Makes the old-picture layer visible again once it holds a drawable, so it can cover
            // the new image while sliding out.
            if (backgroundImageNext.getDrawable() != null && backgroundImageNext.getVisibility() == View.GONE) {
                backgroundImageNext.setVisibility(View.VISIBLE);
            }

            App.imageLoader.a(backgroundImage);
            Logger.debug("SUGGEST IMAGE: " + imageUrl);
            // Prefetched bitmap ready: it is shown at once, the old copy slides left, and after
            // 350 ms showNextImageRunnable copies the new image into the upper layer and
            // re-enables Next.
            if(nextBitmap != null){
                backgroundImage.setImageBitmap(nextBitmap);
                ViewAnimator.hideToLeft(backgroundImageNext, App.appContext);
                // On the first load the info block fades in; on later swaps it slides out to the
                // left and the fade-in below brings it back.
                if (!skipInfosAnimation) {
                    ViewAnimator.fadeIn(findViewById(R.id.infosLayout), 150, 0);
                } else {
                    ViewAnimator.hideToLeft(findViewById(R.id.infosLayout), App.appContext);
                }
                uiHandler.postDelayed(showNextImageRunnable, 350);
                ViewAnimator.fadeIn(infosLayout, 200, 350);
            }else{
                try {
                    int width = (int) (imageWidth169W / App.textScale);
                    int height = (int) (imageWidth169H / App.textScale);
                    if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
                        imageUrl = AppStartup.thumborUrl.replace("{resolutionXY}", width + "x" + height) + "/" + imageUrl.replace("http://", "");
                    }
                    Logger.error(imageUrl + " " + width + "x" + height);
                    App.imageLoader.a(imageUrl).a(new ColorDrawable(0)).b(new ColorDrawable(0)).a(width, height).b().a(backgroundImage, new ImageLoadCallback() {

                        @Override
                        public final void a() {
                            ViewAnimator.hideToLeft(backgroundImageNext, App.appContext);
                            if (!skipInfosAnimation) {
                                ViewAnimator.fadeIn(findViewById(R.id.infosLayout), 150, 0);
                            }
                            uiHandler.postDelayed(showNextImageRunnable, 350);
                            ViewAnimator.fadeIn(infosLayout, 200, 350);
                        }

                        @Override
                        public final void b() {
                            nextButton.setEnabled(true);
                            nextReady = true;
                        }
                    });
                } catch (OutOfMemoryError e) {
                    App.clearImageCache();
                }
            }
        } catch (Exception e) {
            nextReady = true;
            nextButton.setEnabled(true);
        }
    }

    /**
     * Copies the new background into the upper layer so the next swap has the current picture to
     * slide away, then re-arms Next.
     */
    private final Runnable showNextImageRunnable = new Runnable() {

        @Override
        public final void run() {
            backgroundImageNext.setImageDrawable(backgroundImage.getDrawable());
            nextReady = true;
            nextButton.setEnabled(true);
        }
    };
    
    /**
     * Runs on the AsyncTask thread and returns the decoded background of a prefetched page, or
     * null when the page has no suggestion or loading fails.
     */
    private Bitmap decodeNextBitmap(byte[] response){
        Bitmap currentNextBitmap = null;
        try {
            // A JSON array instead of an object means there is no suggestion left
            new JSONArray(new String(response));
            // The toast and finish must run on the UI thread, because this method runs on the
            // AsyncTask thread.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    ToastHelper.showToast(App.appContext, "Vous n'avez pas encore de recommandation pour cettre rubrique.", Toast.LENGTH_SHORT);
                    try{
                        finish();
                    }catch(Exception e){
                            
                    }
                }
            });
            return currentNextBitmap;
        } catch (Exception e1) {
        }
        try {
            JSONObject jsonRes = new JSONObject(new String(response));
            String imageUrlTmp = null;
            Logger.debug("updateImageFromBmpNext jsonRes: " + jsonRes);
            try{
                imageUrlTmp = jsonRes.getJSONArray("contents").getJSONObject(0).getString("URLImage169");
            }catch(JSONException e){}
            // Same URL fallback as loadImage, but the "1226" to "1217" swap applies only when the
            // device is not low on memory, its resolution type is not 0 and its device type is 1.
            if(TextUtils.isEmpty(imageUrlTmp)){
                try{
                    imageUrlTmp = jsonRes.getJSONArray("contents").getJSONObject(0).getString("URLImage");
                    if(!DeviceUtils.lowMemory && DeviceUtils.resolutionType != 0 && DeviceUtils.deviceType == 1){
                        imageUrlTmp = imageUrlTmp.replace("/1226/", "/1217/");
                        imageUrlTmp = imageUrlTmp.replace("1226.", "1217.");
                    }
                }catch(Exception e){}
            }
            Logger.debug("SUGGEST IMAGE: " + imageUrlTmp);
            try {
                int width = (int) (imageWidth169W / App.textScale);
                int height = (int) (imageWidth169H / App.textScale);
                String imageUrlToLoad = imageUrlTmp;
                if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
                    imageUrlToLoad = AppStartup.thumborUrl.replace("{resolutionXY}", width + "x" + height) + "/" + imageUrlTmp.replace("http://", "");
                }
                Logger.error(imageUrlToLoad + " " + width + "x" + height);
                // Loads synchronously at the same size as loadImage, with the
                // DiskCachePolicy.NO_STORE flag on the request.
                currentNextBitmap = App.imageLoader.a(imageUrlToLoad).a(width, height).b().a(DiskCachePolicy.NO_STORE).c();
            }catch (OutOfMemoryError e) {
                App.clearImageCache();
            } 
        } catch (Exception e) {
        }
        return currentNextBitmap;
    }

    /**
     * Raw bytes of the prefetched next page, set by nextLoadCallback and consumed and cleared by
     * loadContent.
     */
    private byte[] cachedNextResponse;
    /**
     * URLVitrine of the current suggestion with the profile token inserted; onResume,
     * onPlaylistUpdated and onRating reload it to refresh the personal fields.
     */
    private String vitrineUrl;
    
    /**
     * Fills the screen from a suggestion page whose first "contents" entry is the suggested title;
     * each field has its own try, so a missing key only skips that part.
     */
    private void bindContent(byte[] response) {
        try {
            // The info block is hidden while bound; loadImage or currentLoadCallback fade it back
            // in.
            ViewCompat.animate(infosLayout).cancel();
            infosLayout.setVisibility(View.GONE);
            JSONObject jsonRes = new JSONObject(new String(response));
            try{
                nextPageUrl = jsonRes.getJSONObject("paging").getString("URLPage");
            }catch(Exception e){
                nextPageUrl = null;
            }
            try{
                contentId = jsonRes.getJSONArray("contents").getJSONObject(0).getString("mvsContentID");
            }catch(Exception e){
            }
            try{
                // Without a detail URL, the title cannot be played, so the user is told and the
                // activity finishes; detailUrl keeps its old value meanwhile.
                detailUrl = jsonRes.getJSONArray("contents").getJSONObject(0).getString("URLDetailPage") + "?get=" + App.pageSizeSmall + "&from=0";
                Logger.debug("URLDETAILPAGE: " + detailUrl);
            }catch(JSONException e){
                try {
                    ToastHelper.showToast(App.appContext, "Nous n'avons pas réussi à vous séduire", Toast.LENGTH_SHORT);
                    finish();
                } catch (Exception e2) {
                }
            }

            int csa = 0;
            try{
                csa = jsonRes.getJSONArray("contents").getJSONObject(0).getInt("CSA");
            }catch(JSONException e){}
            
            String suffix = "";
            try{
                // Age ratings 2 to 5 add the 10, 12, 16 or 18 picto after the title; any other
                // value, including a missing rating (0), adds a single space.
                switch (csa) {
                case 2:
                  suffix = " " + App.resources.getString(R.string.picto_csa_10);
                  break;
                case 3:
                  suffix = " " + App.resources.getString(R.string.picto_csa_12);
                  break;
                case 4:
                  suffix = " " + App.resources.getString(R.string.picto_csa_16);
                  break;
                case 5:
                  suffix = " " + App.resources.getString(R.string.picto_csa_18);
                  break;
                default:
                  suffix = " ";
                  break;
                }
                titleView.setText(CPlayFont.applySizedTwoPartText(jsonRes.getJSONArray("contents").getJSONObject(0).getString("title"), suffix, true));
            }catch(JSONException e){}
             
            try{
                // This local holds the season count and leaves the seasonNumber field untouched.
                // Example: 1 gives "1 saison", 3 gives "3 saisons"; a missing key hides the view.
                int seasonNumber = jsonRes.getJSONArray("contents").getJSONObject(0).getInt("totalSeasons");
                if(seasonNumber > 1){
                    seasonsView.setText(seasonNumber + " saisons");
                }else{
                    seasonsView.setText(seasonNumber + " saison");
                }
                seasonsView.setVisibility(View.VISIBLE);
                
            }catch(Exception e){
                seasonsView.setText(null);
                seasonsView.setVisibility(View.GONE);
            }
            
            try{
                // Resets to season 1, episode 1, then takes nextEpisode from the page;
                // onDetailLoaded may later replace both.
                seasonNumber = 1;
                episodeNumber = 1;
                episodeNumber = jsonRes.getJSONArray("contents").getJSONObject(0).getJSONObject("nextEpisode").getInt("episodeNumber");
                seasonNumber = jsonRes.getJSONArray("contents").getJSONObject(0).getJSONObject("nextEpisode").getInt("seasonNumber");
            }catch(Exception e){
            }
            
            // Clears the personal widgets from the previous title; onDetailLoaded fills them when
            // the vitrine data arrives.
            guaranteeView.setVisibility(View.GONE);
            progressPie.setProgress(0);
            progressPie.setMax(100);
            fromEpisodeView.setText(null);
            fromEpisodeView.setVisibility(View.GONE);
            progressPie.setVisibility(View.GONE);
            episodeLayout.setVisibility(View.GONE);
            
            // Builds the extra "Plus d'infos" entry for the themes list, linking to detailUrl with
            // a template chosen by the substring the URL contains.
            try {
                Content content = new Content();
                content.displayName = titleView.getText().toString();
                content.title = titleView.getText().toString();
                content.urlImage = imageUrl;
                if (content.click == null) {
                    content.click = new ClickAction();
                }
                content.click.urlPage = detailUrl;
                content.click.displayName = "Plus d'infos";
                if(detailUrl.contains("detailPage")){
                    content.click.displayTemplate = "detailPage";
                }else if(detailUrl.contains("detailSeason")){
                    content.click.displayTemplate = "detailSeason";
                }else if(detailUrl.contains("detailShow")){
                    content.click.displayTemplate = "detailShow";
                }
                
                try {
                    JSONObject jsonMainObject = new JSONObject();
                    jsonMainObject.put("displayName", content.displayName);
                    jsonMainObject.put("title", content.title);
                    jsonMainObject.put("URLImage", content.urlImage);
                    JSONObject jsonClick = new JSONObject();
                    jsonClick.put("URLPage", content.click.urlPage);
                    jsonClick.put("displayName", content.click.displayName);
                    jsonClick.put("displayTemplate", content.click.displayTemplate);
                    jsonMainObject.put("onClick", jsonClick);
                    content.json = jsonMainObject;
                } catch (Exception e) {
                }
                
                ArrayList<Content> contentsList = new ArrayList<Content>();
                Content.parseList(contentsList, jsonRes.getJSONArray("contents").getJSONObject(0).getJSONArray("themes"));
                adapter.setItemsWithMore(contentsList, content);
                // Focus goes to the Next label whether or not the themes list could be built.
                nextText.requestFocus();
            } catch (Exception e2) {
                nextText.requestFocus();
            }
            

            try {
                JSONArray reviews = jsonRes.getJSONArray("contents").getJSONObject(0).getJSONArray("reviews");
                int length = reviews.length();
                float itemRating = 0;
                String itemName = "";
                // Keeps the highest "allocine" star value and its name; for example values 3.5 and
                // 4.2 give 4.2. If no review has that type, 0 and an empty name are passed.
                for (int i = 0; i < length; i++) {
                  if (reviews.getJSONObject(i).getJSONObject("stars").getString("type").equals("allocine")) {
                      float rating = ((float) reviews.getJSONObject(i).getJSONObject("stars").getDouble("value"));
                      if(itemRating < rating){
                          itemRating = rating;
                          itemName = reviews.getJSONObject(i).getString("name");
                      }
                  }
                }
                StarRatingBinder.bindRating(allocineView, itemRating, itemName);
                
            } catch (Exception e) {
              allocineView.setVisibility(View.GONE);
            }
            
            // A missing URLVitrine throws to the outer catch, so no vitrine load happens and
            // vitrineUrl keeps the previous title's value.
            vitrineUrl = jsonRes.getJSONArray("contents").getJSONObject(0).getString("URLVitrine");
            try{
                // String.replace throws on a null replacement, so a missing profile token ends up
                // as "[no_reco]" through the catch.
                vitrineUrl = vitrineUrl.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
            }catch(Exception e){
                vitrineUrl = vitrineUrl.replace("[uuid]", "[no_reco]");
            }
            Logger.debug("URLVitrine ==> " + vitrineUrl);
            if(!TextUtils.isEmpty(vitrineUrl)){
                recommendationLoader.loadVitrine(vitrineUrl);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloads the vitrine data on every return, so the resume point and rating reflect what
        // was just watched.
        if(!TextUtils.isEmpty(vitrineUrl)){
            recommendationLoader.loadVitrine(vitrineUrl);
        }
        if (App.castStarted) {
            App.castStarted = false;
            // Only an unrated title (-2) prompts for an opinion, one second after resuming, and
            // the panel takes over the screen in place of the info and buttons.
            if (userRating == -2) {
                delayHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        infosLayout.setVisibility(View.GONE);
                        findViewById(R.id.suggest_play_next_buttons).setVisibility(View.GONE);
                        ViewCompat.animate(opinionsLayout).cancel();
                        opinionsLayout.setVisibility(View.VISIBLE);
                        opinionsRevealed = true;
                        // 0, 1 and -1 preselect and focus neutral, liked and disliked; any other
                        // value selects nothing and focuses neutral.
                        switch (userRating) {
                        case 0:
                            opinionLikedText.setSelected(false);
                            opinionNeutralText.setSelected(true);
                            opinionDislikedText.setSelected(false);
                            opinionLikedIcon.setSelected(false);
                            opinionNeutralIcon.setSelected(true);
                            opinionDislikedIcon.setSelected(false);
                            opinionNeutralText.requestFocus();
                            break;
                        case 1:
                            opinionLikedText.setSelected(true);
                            opinionNeutralText.setSelected(false);
                            opinionDislikedText.setSelected(false);
                            opinionLikedIcon.setSelected(true);
                            opinionNeutralIcon.setSelected(false);
                            opinionDislikedIcon.setSelected(false);
                            opinionLikedText.requestFocus();
                            break;
                        case -1:
                            opinionLikedText.setSelected(false);
                            opinionNeutralText.setSelected(false);
                            opinionDislikedText.setSelected(true);
                            opinionLikedIcon.setSelected(false);
                            opinionNeutralIcon.setSelected(false);
                            opinionDislikedIcon.setSelected(true);
                            opinionDislikedText.requestFocus();
                            break;
                        default:
                            opinionLikedText.setSelected(false);
                            opinionNeutralText.setSelected(false);
                            opinionDislikedText.setSelected(false);
                            opinionLikedIcon.setSelected(false);
                            opinionNeutralIcon.setSelected(false);
                            opinionDislikedIcon.setSelected(false);
                            opinionNeutralText.requestFocus();
                        }
                        ViewAnimator.revealFromBottom(opinionsLayout, App.appContext, App.mediumAnimTime);
                        LeanbackScreenActivity.opinionsShown = true;
                    }
               }, 1000);
            }
        }
    }
    
    private boolean skipInfosAnimation;
    private final Handler delayHandler = new Handler();

    @Override
    public void onBackPressed() {
        // An open panel is closed first; otherwise the activity stays open until exitCallback
        // receives the answer to the request below.
        if(opinionsRevealed){
            hideOpinions();
        }else{
            // The request URL is the base URL, the spideo path, the profile token, the delete
            // suffix and the auth token in that order.
            String urlS = new StringBuilder().append(App.baseUrl).append(App.resources.getString(R.string.spideo_path))
                     .append(uuid).append(App.resources.getString(R.string.spideo_delete_nexts)).append(AuthManager.token).toString();
            Logger.debug("== onBackPressed ==> " + urlS);
            httpClient.request(false, urlS, null, null, 1, exitCallback);
        }
    }
    
    /**
     * Finishes the activity on success and on failure alike, logging the body when there is one.
     */
    private final HttpRequester.ResponseCallback exitCallback = new HttpRequester.ResponseCallback() {

        @Override
        public final void onSuccess(int code, byte[] response) {
            if(response != null){
                Logger.debug("== onBackPressed  onSuccess ==> " + new String(response));
            }else{
                Logger.debug("== onBackPressed  onSuccess ==> null");
            }
            finish();
        }

        @Override
        public final void onFailure(int code, byte[] response) {
            if(response != null){
                Logger.debug("== onBackPressed  onFailed ==> " + new String(response));
            }else{
                Logger.debug("== onBackPressed  onFailed ==> null");
            }
            finish();
        }
    };
    
    @Override
    protected void onDestroy() {
        // The image cache is cleared on destroy, on low memory and on every trim level, because
        // full-screen backgrounds are held in memory.
        App.clearImageCache();
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.warn("== onLowMemory == onTrimMemory: " + level);
        App.clearImageCache();
    }
}
