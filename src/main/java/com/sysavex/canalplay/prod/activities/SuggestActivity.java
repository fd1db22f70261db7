/*
 * Shows one recommended title at a time in a full-screen view. From there the user can step to the
 * next title, rate it, add it to a playlist, watch a trailer, open its detail page, or play it
 * locally or on a cast device. The starting URL comes from the static suggestionData:
 * contentClient loads the current item, parseContent fills the views and loadBackdropImage reveals
 * its picture, while pagingClient prefetches the following item into nextBytes and a background
 * task turns that into nextBitmap. Moving on through the next button or a left fling swaps the
 * prefetched data in through refreshSuggestion, and nextReady with the disabled buttons blocks
 * another move until the backdrop reveal ends or fails, or a request fails. Personal data such as
 * resume progress, playlist membership and the user's rating is read in
 * playlistCallback.onDetailLoaded, and loadVitrine is called again after each parse, rating or
 * playlist change.
 */
package com.sysavex.canalplay.prod.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.custom.ProgressPieView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ClickHolder;
import unnamed.DiskCachePolicy;
import unnamed.ImageLoadCallback;
import unnamed.HttpRequester;
import unnamed.ListenerHolder;
import unnamed.MemoryCachePolicy;
import unnamed.PlaylistManager;
import unnamed.Content;
import unnamed.ShowDetail;
import unnamed.ToastHelper;
import unnamed.Logger;
import unnamed.DeviceUtils;
import unnamed.AppStartup;
import unnamed.StarRatingBinder;
import unnamed.PassSdkHelper;
import unnamed.BackgroundRequest;
import unnamed.AuthManager;
import unnamed.ViewAnimator;
import unnamed.NetworkUtils;
import unnamed.SessionTracker;
import unnamed.Tracker;
import unnamed.TrackingEvent;

/**
 * Callers must set suggestionData before starting the activity; with it null or its action.urlPage
 * empty, refreshSuggestion shows an error toast and finishes. Most view fields are assigned in
 * onCreate and later used by listeners and callbacks without null checks.
 */
public class SuggestActivity extends AppCompatActivity
{
    private final String logTag = "LOG_SUGGEST_ACT";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Cleared on every creation, so onResume auto-opens the opinion panel only when
        // App.castStarted is set again after this point.
        App.castStarted = false;

        Tracker.getInstance().track(new TrackingEvent("Suggest").put("event", "btnClicked"));

        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT the activity finishes before
        // setContentView, so no view or listener below is set up and refreshSuggestion never runs.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finish();
            return;
        }

        // hideSystemUi is used above API 18 and enterFullscreen otherwise; the same pair is
        // repeated after panels open, taps and item changes so the bars stay hidden.
        if(Build.VERSION.SDK_INT > 18)
            DeviceUtils.hideSystemUi(this);
        else
            DeviceUtils.enterFullscreen(this);

        setContentView(R.layout.activity_suggest);

        // mainLayout is faded with fadeAlphaTo(mainLayout, 1f, 0.9f) while an item loads and with
        // (0.9f, 1f) once it is ready.
        mainLayout = findViewById(R.id.nextMainLayout);

        // Views are styled only when found, but titleView, seasonsView, progressPie and several
        // others are later used by parseContent and the next handlers without checks, so the
        // layout is expected to provide them.
        titleView = (TextView) findViewById(R.id.title);
        if(titleView != null)
            titleView.setTypeface(CPlayFont.fontLight);

        seasonsView = (TextView) findViewById(R.id.seasons);
        if(seasonsView != null) {
            seasonsView.setTypeface(CPlayFont.fontLight);
        }

        fromEpisodeLayout = findViewById(R.id.fromEpisodeLayout);

        fromEpisodeView = (TextView) findViewById(R.id.fromEpisode);
        if(fromEpisodeView != null)
        {
            fromEpisodeView.setTypeface(CPlayFont.fontLight);
            // Stays hidden until onDetailLoaded reports resume information for the current item.
            fromEpisodeView.setVisibility(View.GONE);
        }

        progressPie = (ProgressPieView) findViewById(R.id.progressBar);
        if(progressPie != null)
        {
            // The pie stays hidden until onDetailLoaded sets a progress; showContentViews fades it
            // back in only when its progress is above zero.
            progressPie.setVisibility(View.GONE);
        }

        guaranteeView = (TextView) findViewById(R.id.garantee);
        if(guaranteeView != null) {
            guaranteeView.setTypeface(CPlayFont.fontLight);
        }

        allocineView = findViewById(R.id.allocine);

        // themesView receives the HTML anchors built in parseContent; the link movement method is
        // what lets those anchors react to taps.
        themesView = (TextView) findViewById(R.id.suggestThemes);
        if(themesView != null)
        {
            // Refresh ClickableSpans Color
            themesView.setMovementMethod(LinkMovementMethod.getInstance());
            // API 23 added the getColor overload that takes a theme; older releases only have the
            // one-argument form, hence the split.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                themesView.setLinkTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse, null));
            else
                themesView.setLinkTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));

            themesView.setTypeface(CPlayFont.fontLight);
        }

        // The action buttons start invisible and are popped in by moreClickListener; until then
        // only the more button shows.
        actionButtonsView = findViewById(R.id.suggest_action_buttons);
        if(actionButtonsView != null)
            actionButtonsView.setVisibility(View.INVISIBLE);

        // These lookups are scoped to actionButtonsView: its textPlaylist id becomes
        // playlistLabel, while the same id inside playlistRevealView becomes the separate
        // textPlaylist field further down.
        TextView textBa = (TextView) actionButtonsView.findViewById(R.id.textBa);
        if(textBa != null)
        {
            textBa.setTypeface(CPlayFont.fontBold);
        }

        playlistLabel = (TextView) actionButtonsView.findViewById(R.id.textPlaylist);
        if(playlistLabel != null)
        {
            playlistLabel.setTypeface(CPlayFont.fontBold);
        }

        detailTextView = (TextView) findViewById(R.id.detailText);
        if(detailTextView != null)
        {
            // Hidden until parseContent has filled the item; it shares detailClickListener with
            // gotoDetailPageLayout, so both open the same detail route.
            detailTextView.setVisibility(View.GONE);

            detailTextView.setTypeface(CPlayFont.fontItalic);
            detailTextView.setText(CPlayFont.withIcon(App.resources.getString(R.string.ic_summary), "  Plus d'infos"));
            detailTextView.setOnClickListener(detailClickListener);
        }

        TextView textGotoDetailPage = (TextView) actionButtonsView.findViewById(R.id.textGotoDetailPage);
        if(textGotoDetailPage != null)
        {
            textGotoDetailPage.setTypeface(CPlayFont.fontBold);
        }

        opinionText = (TextView) actionButtonsView.findViewById(R.id.textOpinion);
        if(opinionText != null)
        {
            opinionText.setTypeface(CPlayFont.fontBold);
        }

        // Tapping baLayout loads the detail JSON and hands it to PlayerActivity.playTrailer;
        // parseContent hides the enclosing baRoot when the item has a nextEpisode.
        FrameLayout baLayout = (FrameLayout) actionButtonsView.findViewById(R.id.baLayout);
        if(baLayout != null)
            baLayout.setOnClickListener(baClickListener);

        FrameLayout playlistLayout = (FrameLayout) actionButtonsView.findViewById(R.id.playlistLayout);
        if(playlistLayout != null)
            playlistLayout.setOnClickListener(playlistClickListener);

        // Kept as a field because the likeTextViews methods tint its background and onResume calls
        // performClick on it to open the opinion panel.
        opinionLayout = (FrameLayout) actionButtonsView.findViewById(R.id.opinionLayout);
        if(opinionLayout != null)
            opinionLayout.setOnClickListener(opinionClickListener);

        FrameLayout gotoDetailPageLayout = (FrameLayout) actionButtonsView.findViewById(R.id.gotoDetailPageLayout);
        if(gotoDetailPageLayout != null)
            gotoDetailPageLayout.setOnClickListener(detailClickListener);



        // Play and next sit in their own group, which showContentViews and hideContentViews fade
        // as a whole.
        playNextButtons = findViewById(R.id.suggest_play_next_buttons);

        playLabel = (TextView) playNextButtons.findViewById(R.id.textPlay);
        if(playLabel != null)
        {
            playLabel.setTypeface(CPlayFont.fontBold);
        }
        // Sets the icon for the current cast state without animation; networkListener later
        // switches it with a 250 ms fade when the connection changes.
        showPlayLabel(App.castConnected, false);

        TextView textNext = (TextView) playNextButtons.findViewById(R.id.textNext);
        if(textNext != null)
        {
            textNext.setTypeface(CPlayFont.fontBold);
        }

        // playLayout and nextLayout are fields because they are disabled while an item loads and
        // re-enabled by imageAnimatorListener or a failed request.
        playLayout = (FrameLayout) playNextButtons.findViewById(R.id.playLayout);
        if(playLayout != null)
            playLayout.setOnClickListener(playClickListener);

        nextLayout = (FrameLayout) playNextButtons.findViewById(R.id.nextLayout);
        if(nextLayout != null)
            nextLayout.setOnClickListener(nextClickListener);





        // The opinions panel holds three labels and three tappable choices; each choice sets
        // likeStatus, tints the opinion button and sends the rating through playlistManager.
        opinionsRevealView = findViewById(R.id.opinionsReveal);
        if(opinionsRevealView != null)
        {
            opinionLikedView = (TextView) opinionsRevealView.findViewById(R.id.opinionLiked);
            if(opinionLikedView != null)
            {
                opinionLikedView.setTypeface(CPlayFont.fontLight);
            }

            opinionNeutralView = (TextView) opinionsRevealView.findViewById(R.id.opinionNeutral);
            if(opinionNeutralView != null)
            {
                opinionNeutralView.setTypeface(CPlayFont.fontLight);
            }

            opinionDislikedView = (TextView) opinionsRevealView.findViewById(R.id.opinionDisliked);
            if(opinionDislikedView != null)
            {
                opinionDislikedView.setTypeface(CPlayFont.fontLight);
            }

            textOpinionDisliked = (TextView) opinionsRevealView.findViewById(R.id.textOpinionDisliked);
            if(textOpinionDisliked != null)
            {
                textOpinionDisliked.setTypeface(CPlayFont.fontBold);
                textOpinionDisliked.setOnClickListener(dislikeClickListener);
            }

            textOpinionNeutral = (TextView) opinionsRevealView.findViewById(R.id.textOpinionNeutral);
            if(textOpinionNeutral != null)
            {
                textOpinionNeutral.setTypeface(CPlayFont.fontBold);
                textOpinionNeutral.setOnClickListener(neutralClickListener);
            }

            textOpinionLiked = (TextView) opinionsRevealView.findViewById(R.id.textOpinionLiked);
            if(textOpinionLiked != null)
            {
                textOpinionLiked.setTypeface(CPlayFont.fontBold);
                textOpinionLiked.setOnClickListener(likeClickListener);
            }
        }

        // The playlist panel confirms an add or a removal; its icon and message are rewritten on
        // each playlistClickListener tap.
        playlistRevealView = findViewById(R.id.playlistReveal);
        if(playlistRevealView != null)
        {
            textPlaylist = (TextView) playlistRevealView.findViewById(R.id.textPlaylist);
            if(textPlaylist != null)
            {
                textPlaylist.setTypeface(CPlayFont.fontBold);
                textPlaylist.setText(App.resources.getString(R.string.ic_playlist_add));
            }

            playlistTextView = (TextView) playlistRevealView.findViewById(R.id.playlist);
            if(playlistTextView != null)
            {
                playlistTextView.setTypeface(CPlayFont.fontLight);
            }
        }

        // textMore and moreLayout form the collapsed state; moreExpanded records whether these or
        // the action buttons are the group that show and hide animate.
        textMore = (TextView) findViewById(R.id.textMore);
        if(textMore != null)
        {
            textMore.setTypeface(CPlayFont.fontBold);
        }
        moreLayout = findViewById(R.id.moreLayout);
        if(moreLayout != null)
            moreLayout.setOnClickListener(moreClickListener);


        backdropView = (ImageView) findViewById(R.id.backdrop);

        // The close button goes through onBackPressed, so it closes an open opinion panel first
        // and otherwise sends the same leaving request.
        TextView  clodeBtn = (TextView)findViewById(R.id.clodeBtn);
        if(clodeBtn!=null){
            clodeBtn.setTypeface(CPlayFont.fontItalic);
            clodeBtn.setOnClickListener(closeClickListener);
        }


        // Captured once and only used for the leaving request in onBackPressed; the other calls
        // read the token from PassSdkHelper each time.
        profileToken = PassSdkHelper.getDefaultProfileEncodedToken();

        // Set before parseContent or any listener first calls playlistManager.
        playlistManager.listener = playlistCallback;

        // A missing rootView throws inside the try and is swallowed; tapping anywhere on it closes
        // whichever panel is open.
        try{
            findViewById(R.id.rootView).setOnClickListener(rootClickListener);
        }catch (Exception e){

        }



        // Created once per instance and fed by touchListener, so a fast left fling can advance to
        // the next item.
        if(gestureDetector == null)
            gestureDetector = new GestureDetectorCompat(App.appContext, gestureListener);
        try{
            // Disabling touchLayout while a panel is open stops Android from calling this
            // listener, so no fling or tap is detected there until the hide tasks enable it again.
            findViewById(R.id.touchLayout).setOnTouchListener(touchListener);
        }catch (Exception e){

        }

        // Blocks next, more and play until the first item is shown; imageAnimatorListener or a
        // failed request sets nextReady back to true and re-enables them.
        nextReady = false;

        if(nextLayout != null)
            nextLayout.setEnabled(false);

        if(moreLayout != null)
            moreLayout.setEnabled(false);

        if(playLayout != null)
            playLayout.setEnabled(false);

        ViewAnimator.fadeAlphaTo(mainLayout, 1f, 0.9f);

        // Starts the first load; with no prefetched bytes yet this issues the contentClient
        // request.
        refreshSuggestion();
    }



    /**
     * With prefetched nextBytes, shows them at once and starts the following prefetch; otherwise
     * requests currentUrl and lets currentCallback do the display. currentUrl is rebuilt from
     * suggestionData on every call, so a load without a prefetch always asks the starting URL
     * again, and later items only arrive through pagingUrl.
     */
    private void refreshSuggestion()
    {
        if(suggestionData == null || TextUtils.isEmpty(suggestionData.action.urlPage))
        {
            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
            finish();
            return;
        }

        currentUrl = suggestionData.action.urlPage;

        App.audioManager.playSoundEffect(0);

        // The token replaces the [uuid] placeholder only when it is non-empty; otherwise the URL
        // is requested with the placeholder still in it.
        if(!TextUtils.isEmpty(currentUrl) && currentUrl.contains("[uuid") && !TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken()))
        {
            currentUrl = currentUrl.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
        }

        if(nextBytes != null)
        {
            Logger.debug("== updateFromBytes resNext ==");

            // currentBytes keeps the JSON on screen so onConfigurationChanged can rebuild the
            // backdrop for the new orientation.
            currentBytes = nextBytes;
            parseContent(nextBytes);

            // nextBitmap is still null when the background fetch has not finished or has failed;
            // then the image is loaded from its URL instead.
            if(nextBitmap != null)
            {
                Logger.debug("updateImageFromBmpNext ==> bmpNext already Done");

                // The view is set GONE before the reveal; imageAnimatorListener makes it VISIBLE
                // at the end of the animation and re-enables the buttons.
                backdropView.setVisibility(View.GONE);
                backdropView.setImageBitmap(nextBitmap);
                ViewAnimator.revealFromRight(backdropView, App.appContext, imageAnimatorListener);
            }
            else
            {
                Logger.debug("updateImageFromBmpNext ==> bmpNext Fetch it");

                loadBackdropImage(nextBytes);
            }

            // Cleared so a later move without a fresh prefetch falls back to the network request
            // in the else branch.
            nextBytes = null;

            // Prefetches the item after this one from the pagingUrl that parseContent just read;
            // nextPageCallback stores the result.
            pagingClient.request(false, pagingUrl, null, null, 1, nextPageCallback);
        }
        else
        {
            Logger.debug("== loadCurrent ==> " + currentUrl);

            // currentCallback parses, shows and then prefetches; its failure path re-enables the
            // buttons so another move can retry.
            contentClient.request(false, currentUrl, null, null, 1, currentCallback);
        }
    }

    /**
     * Builds the backdrop URL from the first entry of contents and loads it into backdropView with
     * no caching. URLImage169 is preferred. When it is absent or empty, URLImage is used, and on
     * deviceType 1 with resolutionType other than 0 and no lowMemory flag its /1226/ and 1226.
     * parts are rewritten to 1217. With AppStartup.addThumborPrefix and a non-empty thumborUrl,
     * the address is wrapped in that template with a size derived from the screen.
     */
    private void loadBackdropImage(final byte[] jsonBytes)
    {
        try
        {
            String bmpThumb = null;

            try
            {
                JSONObject detail = new JSONObject(new String(jsonBytes)).getJSONArray("contents").getJSONObject(0);
                bmpThumb = detail.getString("URLImage169");
            }
            catch (JSONException e)
            {

            }

            // An empty value from the first lookup, or a JSONException there, falls through to
            // URLImage.
            if(TextUtils.isEmpty(bmpThumb))
            {
                try
                {
                    JSONObject detail = new JSONObject(new String(jsonBytes)).getJSONArray("contents").getJSONObject(0);
                    bmpThumb = detail.getString("URLImage");

                    if(!DeviceUtils.lowMemory && DeviceUtils.resolutionType != 0 && DeviceUtils.deviceType == 1)
                    {
                        bmpThumb = bmpThumb.replace("/1226/", "/1217/");
                        bmpThumb = bmpThumb.replace("1226.", "1217.");
                    }
                }
                catch (Exception e)
                {
                }
            }

            // Stops any load still pending on backdropView so only this request fills it.
            App.imageLoader.cancelRequest(backdropView);

            try
            {
                if(AppStartup.addThumborPrefix)
                {
                    // Both sides are divided by 1.4 on deviceType 1 and by 1.2 elsewhere; for
                    // example, max and min screen sizes of 1280 and 720 on another device type
                    // give 1066 and 600, which stay under the 1280 limit.
                    float high = 1.4f;
                    float low = 1.2f;

                    int width = (int) (DeviceUtils.getMaxScreenSize(App.appContext) / (DeviceUtils.deviceType == 1 ? high : low));
                    int height = (int) (DeviceUtils.getMinScreenSize(App.appContext) / (DeviceUtils.deviceType == 1 ? high : low));

                    // Limit width to 1280
                    // if the aspect ratio need to be respected, a new height must be computed
                    if(width > 1280)
                    {
                        height = (int) (height * 1280 / width / (DeviceUtils.deviceType == 1 ? high : low));
                        width = (int) (1280 / (DeviceUtils.deviceType == 1 ? high : low));
                    }

                    if(!TextUtils.isEmpty(AppStartup.thumborUrl))
                    {
                        if(DeviceUtils.isLandscape(App.appContext))
                        {
                            bmpThumb = AppStartup.thumborUrl.replace("{resolutionXY}", width + "x" + height) + "/smart/" + bmpThumb.replace("http://", "");
                            Logger.error(bmpThumb + " " + width + "x" + height);
                        }
                        else
                        {
                            bmpThumb = AppStartup.thumborUrl.replace("{resolutionXY}", height + "x" + width) + "/smart/" + bmpThumb.replace("http://", "");
                            Logger.error(bmpThumb + " " + height + "x" + width);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }

            Logger.debug("SUGGEST IMAGE << : " + bmpThumb);

            // NO_STORE on both caches means each display downloads the image again; the
            // placeholder and error drawables are transparent, so nothing is drawn until the image
            // arrives.
            App.imageLoader.load(bmpThumb).placeholder(new ColorDrawable(Color.TRANSPARENT)).error(new ColorDrawable(Color.TRANSPARENT)).diskCachePolicy(DiskCachePolicy.NO_STORE).memoryCachePolicy(MemoryCachePolicy.NO_STORE)
            .into(backdropView, new ImageLoadCallback(){
                @Override
                public void onSuccess()
                {
                    // Reveal the image when it has been loaded into the ImageView
                    ViewAnimator.revealFromRight(backdropView, App.appContext, imageAnimatorListener);
                }

                @Override
                public void onError() {
                    // A failed load still runs the cancel handler, which sets nextReady and
                    // re-enables the buttons, so this item does not stay locked on a missing
                    // image.
                    imageAnimatorListener.onAnimationCancel(backdropView);
                }

            });
        }

        catch (OutOfMemoryError e)
        {
            App.clearImageCache();
        }
        catch (Exception e)
        {
            // Other exceptions end here and re-enable navigation through the cancel handler; this
            // includes a null jsonBytes passed by onConfigurationChanged before any item has
            // loaded.
            imageAnimatorListener.onAnimationCancel(backdropView);
        }
    }

    /**
     * Switches the play button between the cast icon and the play pictogram. The label is hidden
     * first, so with fadeIn it reappears through a 250 ms fade and otherwise at once; the play
     * pictogram gets 6 dp left and 2 dp bottom padding, the cast icon none. BackgroundRequest.send
     * is called only in the cast case.
     */
    private void showPlayLabel(boolean isCast, boolean fadeIn)
    {
        playLabel.setVisibility(View.GONE);

        if(isCast)
        {
            playLabel.setText(App.resources.getString(R.string.ic_cast));
            playLabel.setPadding(0, 0, 0, 0);
            BackgroundRequest.send();
        }
        else
        {
            playLabel.setText(App.resources.getString(R.string.picto_suggest_play));

            playLabel.setPadding(
                    DeviceUtils.dpToPx(App.appContext, 6.0f),
                    0,
                    0,
                    DeviceUtils.dpToPx(App.appContext, 2.0f));
        }

        if(fadeIn)
            ViewAnimator.fadeIn(playLabel, 250, 0);
        else
            playLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Tells whether list has an entry with the same contentId as content, compared with equals on
     * content's id. An empty list gives false. An entry that throws is skipped, so a null
     * contentId on content makes the result false for any list. playCurrent uses this to drop
     * episodes already loaded.
     */
    static boolean containsItem(ArrayList<Content> list, Content content)
    {
        Content item;
        for(int i = 0, size = list.size(); i < size; i++)
        {
            try
            {
                item = list.get(i);
                if(content.contentId.equals(item.contentId))
                    return true;
            }
            catch (Exception e)
            {

            }
        }

        return false;
    }

    /**
     * Runs off the main thread from nextPageCallback and returns the prefetched backdrop, or null.
     * A response that parses as a JSON array means there is nothing to suggest: a toast and finish
     * are posted to the UI thread, and the JSONObject parse of the same text then fails, so null
     * is returned. The URL steps mirror loadBackdropImage, so both paths ask for the same address.
     */
    private Bitmap fetchBackdropBitmap(byte[] jsonBytes)
    {
        try
        {
            // A JSON array instead of an object means there is nothing to suggest
            new JSONArray(new String(jsonBytes));

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ToastHelper.showToast(App.appContext, "Vous n'avez pas encore de recommandation pour cettre rubrique.", 0);
                    try
                    {
                        finish();
                    }
                    catch (Exception e2)
                    {

                    }
                }
            });
        }
        catch (final Exception e)
        {
        }

        Bitmap res = null;
        try
        {
            JSONObject jsonRes = new JSONObject(new String(jsonBytes));
            Logger.debug("updateImageFromBmpNext jsonRes: " + jsonRes);

            String bmpThumb = null;

            try
            {
                try
                {
                    bmpThumb = jsonRes.getJSONArray("contents").getJSONObject(0).getString("URLImage169");
                }
                catch (JSONException e)
                {
                }

                if(TextUtils.isEmpty(bmpThumb))
                {
                    try
                    {
                        bmpThumb = jsonRes.getJSONArray("contents").getJSONObject(0).getString("URLImage");

                        if(!DeviceUtils.lowMemory && DeviceUtils.resolutionType != 0 && DeviceUtils.deviceType == 1)
                        {
                            bmpThumb = bmpThumb.replace("/1226/", "/1217/");
                            bmpThumb = bmpThumb.replace("1226.", "1217.");
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }

                try
                {
                    if(AppStartup.addThumborPrefix)
                    {
                        float high = 1.4f;
                        float low = 1.2f;

                        int width = (int) (DeviceUtils.getMaxScreenSize(App.appContext) / (DeviceUtils.deviceType == 1 ? high : low));
                        int height = (int) (DeviceUtils.getMinScreenSize(App.appContext) / (DeviceUtils.deviceType == 1 ? high : low));

                        // Limit width to 1280
                        // if the aspect ratio need to be respected, a new height must be computed
                        if(width > 1280)
                        {
                            height = (int) (height * 1280 / width / (DeviceUtils.deviceType == 1 ? high : low));
                            width = (int) (1280 / (DeviceUtils.deviceType == 1 ? high : low));
                        }

                        if(!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix)
                        {
                            if(DeviceUtils.isLandscape(App.appContext))
                            {
                                bmpThumb = AppStartup.thumborUrl.replace("{resolutionXY}", width + "x" + height) + "/smart/" + bmpThumb.replace("http://", "");
                                Logger.error(bmpThumb + " " + width + "x" + height);
                            }
                            else
                            {
                                bmpThumb = AppStartup.thumborUrl.replace("{resolutionXY}", height + "x" + width) + "/smart/" + bmpThumb.replace("http://", "");
                                Logger.error(bmpThumb + " " + height + "x" + width);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }

                Logger.debug("SUGGEST IMAGE >> : " + bmpThumb);

                // get() loads synchronously, which is why this method runs inside doInBackground;
                // nothing is cached, so this bitmap is the only copy refreshSuggestion can use.
                res = App.imageLoader.load(bmpThumb).diskCachePolicy(DiskCachePolicy.NO_STORE).memoryCachePolicy(MemoryCachePolicy.NO_STORE).get();
            }
            catch (OutOfMemoryError e)
            {
                // On out of memory the image cache is cleared and null returned; refreshSuggestion
                // then loads the image from its URL.
                App.clearImageCache();
                res = null;
            }
            catch (Exception e)
            {
            }
        }
        catch (Exception e)
        {
            res = null;
        }

        return res;
    }

    /**
     * Loads detailPageUrl and starts playback of the current item. With App.castConnected, the
     * parsed ShowDetail goes to GoogleCastPlayerActivity, and a series first completes its episode
     * list in the background. Otherwise the detail JSON goes to PlayerActivity. Parse errors are
     * swallowed, so a bad response starts nothing.
     */
    private void playCurrent()
    {
        contentClient.request(false, detailPageUrl, null, null, 1, new HttpRequester.ResponseCallback()
        {
            @Override
            public void onSuccess(int res, byte[] bytes)
            {
                if(App.castConnected)
                {
                    try {

                        final ShowDetail content = new ShowDetail();
                        JSONObject object = new JSONObject(new String(bytes));
                        ShowDetail.parse(content, object.getJSONObject("detail"));

                        // currentPage.URLVitrine gets the profile token in place of [uuid], or
                        // [no_reco] when the URL or the token is empty; an empty URL stays empty.
                        String pageVitrineUrl = object.getJSONObject("currentPage").getString("URLVitrine");
                        String castVitrineUrl = !TextUtils.isEmpty(pageVitrineUrl) && !TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken())
                                ? pageVitrineUrl.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken())
                                : pageVitrineUrl.replace("[uuid]", "[no_reco]");

                        // A non-empty episode list marks a series; the task below runs on
                        // AsyncTask.SERIAL_EXECUTOR, so it queues behind other serial tasks such
                        // as the bitmap prefetch.
                        if (content.episodes.size() > 0) {

                            new AsyncTask()
                            {
                                @Override
                                protected Object doInBackground(Object[] params) {

                                    // Load the remaining pages of episodes
                                    while(content.episodes.size() < content.paging.totalAvailableContents) {

                                        // Each page URL is derived from detailPageUrl by swapping
                                        // ?get=100 for the small page size and &from=0 for the
                                        // count already held; with 20 of 45 episodes loaded, the
                                        // next request uses &from=20.
                                        String tmpUrl = detailPageUrl.replace("?get=100", "?get=" + App.pageSizeSmall);
                                        tmpUrl = tmpUrl.replace("&from=0", "&from=" + content.episodes.size());

                                        try {

                                            HttpRequester episodesClient = new HttpRequester();
                                            // This overload takes no callback and returns the
                                            // response bytes directly, so each page is fetched in
                                            // turn on the background thread.
                                            byte[] episodesResp = episodesClient.request(true, tmpUrl, null, null, 1);
                                            JSONObject episResp = new JSONObject(new String(episodesResp));

                                            ShowDetail rContent = new ShowDetail();
                                            ShowDetail.parse(rContent, episResp.getJSONObject("detail"));

                                            ArrayList<Content> suggestEpisListSec = new ArrayList<Content>();

                                            for (int x = 0; x < rContent.episodes.size(); x ++) {

                                                // containsItem filters out episodes already present,
                                                // so an overlapping page only adds new ones.
                                                if (!containsItem(content.episodes, rContent.episodes.get(x)))
                                                    suggestEpisListSec.add(rContent.episodes.get(x));

                                            }

                                            content.episodes.addAll(content.episodes.size(), suggestEpisListSec);

                                            // Stop when a page brings nothing new
                                            if (suggestEpisListSec.isEmpty())
                                                break;

                                        } catch (final Exception e) {
                                            break;
                                        }
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {

                                    try {

                                        // Falls back to index 1 when the next episode is not in the list
                                        int episIndex = 1;

                                        // Looks up the episode whose episodeNumber equals
                                        // nextEpisodeNumber; with numbers 1, 2, 3 and
                                        // nextEpisodeNumber 3 the index becomes 2. With no match
                                        // and a single episode, get(1) throws and the catch below
                                        // ends without launching.
                                        for (int i = 0, size = content.episodes.size(); i < size; i++) {

                                            if (content.episodes.get(i).episodeNumber == nextEpisodeNumber) {
                                                episIndex = i;
                                                break;
                                            }
                                        }

                                        String castImage = content.episodes.get(episIndex).urlImage;
                                        // Paths with /1244/ or /1224/, and names ending 1244. or
                                        // 1224., are rewritten to the 1217 form before being sent
                                        // to the cast player.
                                        castImage = castImage.replace("/1244/", "/1217/");
                                        castImage = castImage.replace("/1224/", "/1217/");
                                        castImage = castImage.replace("1244.", "1217.");
                                        castImage = castImage.replace("1224.", "1217.");


                                        // The cast title joins show title, episode number and
                                        // episode name, as in "Title - Ep3 : Name".
                                        GoogleCastPlayerActivity.launch(SuggestActivity.this, content.informations.title + " - Ep" + content.episodes.get(episIndex).episodeNumber + " : " + content.episodes.get(episIndex).episodeName,
                                                content.informations.urlImage34, castImage, content.episodes.get(episIndex).contentId, content.episodes.get(episIndex).mvsContentId, vitrineUrl);

                                        Logger.debug("onCAst: SEASON");


                                    } catch (Exception ex) {
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }
                        else
                        {
                            // Without episodes the item is cast from its informations fields,
                            // using castVitrineUrl.
                            GoogleCastPlayerActivity.launch(SuggestActivity.this, content.informations.title, content.informations.urlImage34, content.informations.urlImage169, content.informations.contentId, content.informations.mvsContentId, castVitrineUrl);
                            Logger.debug("onCAst: MOVIE");
                        }
                    } catch (Exception e) {

                    }
                }
                else
                {
                    try
                    {
                        // Locally, a URL containing detailPage is played as a movie; any other
                        // URL, such as a season URL set by playClickListener, goes to playSeason
                        // starting at nextEpisodeNumber.
                        if(detailPageUrl.contains("detailPage"))
                        {
                            Logger.debug("onExoplayer: MOVIE");
                            PlayerActivity.play(new JSONObject(new String(bytes)).getJSONObject("detail").toString(), SuggestActivity.this);
                        }
                        else
                        {
                            Logger.debug("onExoplayer: SEASON");
                            PlayerActivity.playSeason(detailPageUrl, nextEpisodeNumber,
                                    new JSONObject(new String(bytes)).getJSONObject("detail").toString(), SuggestActivity.this);
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
            }

            @Override
            public void onFailure(int res, byte[] bytes) {

            }
        });
    }

    /**
     * Next episode and season of the current item, defaulting to 1. They are set by parseContent
     * and again by onDetailLoaded, and pick the season in the play and detail handlers and the
     * episode in playCurrent.
     */
    int nextEpisodeNumber;
    private int nextSeasonNumber;
    /**
     * Gate for moving to another item: false from the start of a move until the backdrop reveal
     * ends or is cancelled, or a request fails; onCreate sets it false before the first load.
     */
    private boolean nextReady = true;

    private View mainLayout;

    private TextView detailTextView;

    private TextView opinionText;
    private TextView opinionLikedView;
    private TextView opinionNeutralView;
    private TextView opinionDislikedView;

    private TextView seasonsView;

    private TextView fromEpisodeView;
    private View fromEpisodeLayout;
    private ProgressPieView progressPie;

    private TextView guaranteeView;
    private View allocineView;
    private TextView themesView;
    private View actionButtonsView;
    private View playNextButtons;
    private TextView playLabel;
    private TextView playlistLabel;

    private View moreLayout;

    // Revealed views
    private View opinionsRevealView;
    private View playlistRevealView;

    // Buttons
    private FrameLayout opinionLayout;
    private TextView textOpinionDisliked;
    private TextView textOpinionNeutral;
    private TextView textOpinionLiked;
    private TextView textPlaylist;
    private TextView textMore;

    /**
     * -2 means no rating is known yet; -1, 0 and 1 are the three opinion choices and the only
     * values showLikeStatus displays.
     */
    private final static int LIKE_STATUS_UNDEFINED = -2;
    private final static int LIKE_STATUS_DISLIKED = -1;
    private final static int LIKE_STATUS_NEUTRAL = 0;
    private final static int LIKE_STATUS_LIKED = 1;
    /**
     * mvsContentID of the current item, sent with every playlist and rating call.
     */
    private String contentId;

    private final PlaylistManager playlistManager = new PlaylistManager();
    /**
     * Flipped locally on each playlist tap before the request is sent, and overwritten from
     * isInPlaylist in onDetailLoaded.
     */
    private boolean itemInPlaylist;
    private TextView playlistTextView;

    private int likeStatus = LIKE_STATUS_UNDEFINED;
    /**
     * Set by onDetailLoaded; onResume auto-opens the opinion panel only once detail data has
     * loaded.
     */
    private boolean detailLoaded;

    /**
     * True after the more button has revealed the action buttons; reset to false on every move to
     * another item.
     */
    private boolean moreExpanded;

    /**
     * URLVitrine of the current item with the profile token in place of [uuid]; reloaded on resume
     * and after rating or playlist callbacks.
     */
    String vitrineUrl;
    private String profileToken;
    /**
     * contentClient serves the shown item, playback lookups, the trailer and the leaving request;
     * pagingClient only serves the prefetch.
     */
    private final HttpRequester contentClient = new HttpRequester();
    private final HttpRequester pagingClient = new HttpRequester();

    /**
     * currentBytes is the JSON on screen, nextBytes and nextBitmap the prefetched next item, and
     * pagingUrl the address of the page after the current one as read by parseContent.
     */
    private byte[] currentBytes;
    private Bitmap nextBitmap;
    private String pagingUrl;
    /**
     * Detail URL with ?get=<App.pageSizeSmall>&from=0 appended by parseContent; the play and
     * detail handlers may replace it with a season URL.
     */
    String detailPageUrl;

    private String currentUrl;
    private byte[] nextBytes;

    private FrameLayout playLayout;
    private FrameLayout nextLayout;
    private TextView titleView;

    private ImageView backdropView;

    /**
     * Static input set by the launching code; refreshSuggestion reads action.urlPage from it on
     * every call.
     */
    public static ClickHolder suggestionData;
    /**
     * Carries the panels' auto-hide timers; every panel, rating or opinion tap clears it, which
     * cancels both hide tasks at once.
     */
    private final Handler handler = new Handler();

    /**
     * Running animations are cancelled first so an unfinished fade cannot end after the new state
     * is set. Setting moreExpanded makes showContentViews and hideContentViews animate the action
     * buttons instead of the more button from now on.
     */
    private final View.OnClickListener moreClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ViewCompat.animate(actionButtonsView).cancel();

            ViewAnimator.popIn(actionButtonsView);

            ViewCompat.animate(moreLayout).cancel();
            ViewAnimator.fadeOut(moreLayout, 150, 0);

            ViewCompat.animate(textMore).cancel();
            ViewAnimator.fadeOut(textMore, 150, 0);

            moreExpanded = true;
        }
    };
    /**
     * Toggles playlist membership for contentId in the UI at once, then sends the add or remove
     * request. handler is cleared first so an earlier auto-hide cannot close the panel just
     * opened, and the opinions panel is faded out so only one panel shows.
     */
    private final View.OnClickListener playlistClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try {
                handler.removeCallbacksAndMessages(null);

                ViewCompat.animate(opinionsRevealView).cancel();
                ViewCompat.animate(playlistRevealView).cancel();

                ViewAnimator.fadeOut(opinionsRevealView, App.mediumAnimTime, 0);

                // The flag changes before any answer arrives; onPlaylistUpdated only reloads the
                // vitrine, and a later onDetailLoaded overwrites the flag from isInPlaylist.
                itemInPlaylist = !itemInPlaylist;

                if(itemInPlaylist)
                {
                    if(textPlaylist != null)
                        textPlaylist.setText(App.resources.getString(R.string.ic_playlist_add));

                    if(playlistTextView != null)
                        playlistTextView.setText(App.resources.getString(R.string.playlist_added));
                }
                else
                {
                    if(textPlaylist != null)
                        textPlaylist.setText(App.resources.getString(R.string.ic_playlist_remove));

                    if(playlistTextView != null)
                        playlistTextView.setText(App.resources.getString(R.string.playlist_removed));
                }

                if(itemInPlaylist)
                    playlistManager.addToPlaylist(contentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);
                else
                    playlistManager.removeFromPlaylist(contentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token, 0);

                // A hidden panel is revealed and the content faded out; a panel still shown is
                // faded out and the content brought back.
                if(playlistRevealView.getVisibility() == View.GONE)
                {
                    ViewAnimator.revealFromBottom(playlistRevealView, App.appContext, App.mediumAnimTime);

                    hideContentViews();
                }
                else
                {
                    ViewAnimator.fadeOut(playlistRevealView, App.mediumAnimTime, 0);
                    showContentViews();
                }

                // The playlist panel closes itself after three times App.mediumAnimTime unless
                // another tap clears handler first.
                handler.postDelayed(hidePlaylistTask, App.mediumAnimTime * 3);

                if (Build.VERSION.SDK_INT > 18)
                    DeviceUtils.hideSystemUi(SuggestActivity.this);
                else
                    DeviceUtils.enterFullscreen(SuggestActivity.this);

                // Disabling touchLayout stops flings and taps there while the panel is up;
                // hidePlaylistTask enables it again.
                findViewById(R.id.touchLayout).setEnabled(false);
            }
            catch(Exception e){}
        }
    };
    /**
     * Fetches the detail JSON and starts the trailer player with its detail object; a failed
     * request or a parse error does nothing visible.
     */
    private final View.OnClickListener baClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            contentClient.request(false, detailPageUrl, null, null, 1, new HttpRequester.ResponseCallback()
            {
                @Override
                public void onSuccess(int i, byte[] bytes)
                {
                    try {

                        Logger.debug("play> " + new String(bytes));

                        JSONObject js = new JSONObject(new String(bytes));
                        ShowDetail.parse(new ShowDetail(), js.getJSONObject("detail"));

                        PlayerActivity.playTrailer(js.getJSONObject("detail").toString(), SuggestActivity.this);

                    }
                    catch (Exception e)
                    {

                    }
                }

                @Override
                public void onFailure(int i, byte[] bytes) {

                }
            });
        }
    };

    /**
     * Each hide task checks visibility first, so running both only closes the panel that is shown.
     */
    private final View.OnClickListener rootClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hideOpinionsTask.run();
            hidePlaylistTask.run();
        }
    };

    private GestureDetectorCompat gestureDetector;
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener()
    {
        // Returning false does not stop the detector here: touchListener returns true for every
        // event, so the rest of the gesture still reaches onFling.
        @Override
        public boolean onDown(MotionEvent e)
        {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {

        }

        // A tap on touchLayout closes any open panel and hides the system bars again; the return
        // value is ignored by touchListener.
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            hideOpinionsTask.run();
            hidePlaylistTask.run();

            if(Build.VERSION.SDK_INT > 18)
                DeviceUtils.hideSystemUi(SuggestActivity.this);
            else
                DeviceUtils.enterFullscreen(SuggestActivity.this);

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {

        }

        // Advances only on a leftward fling faster than 1500 pixels per second while nextReady;
        // -2000 advances, while -1200 or any rightward (positive) fling does not.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            Logger.debug("== onFling ==> " + velocityX);

            if(velocityX < -1500f && nextReady)
            {
                // These steps mirror nextClickListener: lock navigation, dim the layout, hide the
                // current details, reset playlist, more and opinion state, then call
                // refreshSuggestion.
                nextReady = false;

                nextLayout.setEnabled(false);
                moreLayout.setEnabled(false);
                playLayout.setEnabled(false);

                ViewAnimator.fadeAlphaTo(mainLayout, 1f, 0.9f);

                detailTextView.setVisibility(View.GONE);
                seasonsView.setVisibility(View.GONE);
                fromEpisodeLayout.setVisibility(View.GONE);
                fromEpisodeView.setVisibility(View.GONE);
                progressPie.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                guaranteeView.setVisibility(View.GONE);
                allocineView.setVisibility(View.GONE);
                themesView.setVisibility(View.GONE);

                // Reset to the add pictogram until onDetailLoaded reports the new item's
                // isInPlaylist.
                playlistLabel.setText(App.resources.getString(R.string.picto_add));

                // Reset action buttons layout
                actionButtonsView.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);

                textMore.setVisibility(View.VISIBLE);
                moreExpanded = false;

                // Neutral visuals stop the previous item's rating from lingering; likeStatus
                // becomes 0, which also lets onResume auto-open the opinion panel for the new
                // item.
                showLikeStatus(SuggestActivity.LIKE_STATUS_NEUTRAL);
                refreshSuggestion();

                if(Build.VERSION.SDK_INT > 18)
                    DeviceUtils.hideSystemUi(SuggestActivity.this);
                else
                    DeviceUtils.enterFullscreen(SuggestActivity.this);
            }

            return false;
        }
    };

    /**
     * Does nothing while nextReady is false, so repeated taps during a load are ignored.
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(nextReady)
            {
                nextReady = false;

                nextLayout.setEnabled(false);
                moreLayout.setEnabled(false);
                playLayout.setEnabled(false);

                ViewAnimator.fadeAlphaTo(mainLayout, 1f, 0.9f);

                detailTextView.setVisibility(View.GONE);
                themesView.setVisibility(View.GONE);
                seasonsView.setVisibility(View.GONE);
                fromEpisodeView.setVisibility(View.GONE);
                progressPie.setVisibility(View.GONE);
                fromEpisodeLayout.setVisibility(View.GONE);
                detailTextView.setVisibility(View.GONE);
                guaranteeView.setVisibility(View.GONE);
                themesView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                allocineView.setVisibility(View.GONE);

                playlistLabel.setText(App.resources.getString(R.string.picto_add));

                // Reset action buttons layout
                actionButtonsView.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);

                textMore.setVisibility(View.VISIBLE);
                moreExpanded = false;

                showLikeStatus(SuggestActivity.LIKE_STATUS_NEUTRAL);
                refreshSuggestion();

                if(Build.VERSION.SDK_INT > 18)
                    DeviceUtils.hideSystemUi(SuggestActivity.this);
                else
                    DeviceUtils.enterFullscreen(SuggestActivity.this);
            }
        }
    };

    /**
     * Always returns true, keeping the whole gesture on touchLayout whatever the detector reports.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };

    /**
     * For a show-level URL containing detailShow, the show is fetched first to find the season
     * numbered nextSeasonNumber; that season's URL with the paging query replaces detailPageUrl
     * before playCurrent, and with no matching season nothing is played. Other URLs go straight to
     * playCurrent, and an empty one only shows an error toast.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Logger.debug("== onPLayListener ==> " + detailPageUrl);

            if(!TextUtils.isEmpty(detailPageUrl))
            {
                if(detailPageUrl.contains("detailShow"))
                {
                    HttpRequester client = new HttpRequester();
                    client.request(true, detailPageUrl, null, null, 1, new HttpRequester.ResponseCallback()
                    {
                        @Override
                        public void onSuccess(int status, byte[] bytes)
                        {
                            try
                            {
                                ShowDetail content = new ShowDetail();
                                ShowDetail.parse(content, new JSONObject(new String(bytes)).getJSONObject("detail"));

                                for(int i = 0, size = content.seasons.size(); i < size; i++)
                                {
                                    if(content.seasons.get(i).seasonNumber == nextSeasonNumber)
                                    {
                                        // Because detailPageUrl is overwritten, later taps for
                                        // this item work from the season URL.
                                        detailPageUrl = content.seasons.get(i).click.urlPage + "?get=" + App.pageSizeSmall + "&from=0";
                                        playCurrent();
                                        break;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                            }
                        }

                        @Override
                        public void onFailure(int status, byte[] bytes)
                        {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                        }
                    });
                }
                else
                {
                    playCurrent();
                }
            }
            else
                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
        }
    };


    /**
     * A detailShow URL is resolved to the season numbered nextSeasonNumber and opened as a season,
     * a detailPage URL opens the detail page, and anything else is opened as a season. An empty
     * URL does nothing.
     */
    private final View.OnClickListener detailClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(!TextUtils.isEmpty(detailPageUrl))
            {
                if(detailPageUrl.contains("detailShow"))
                {
                    HttpRequester client = new HttpRequester();
                    Logger.debug("== onGoToDetailPageListener ==> " + detailPageUrl);
                    client.request(true, detailPageUrl, null, null, 1, new HttpRequester.ResponseCallback()
                    {
                        @Override
                        public void onSuccess(int status, byte[] bytes)
                        {
                            try
                            {
                                ShowDetail content = new ShowDetail();
                                ShowDetail.parse(content, new JSONObject(new String(bytes)).getJSONObject("detail"));

                                for(int i = 0, size = content.seasons.size(); i < size; i++)
                                {
                                    if(content.seasons.get(i).seasonNumber == nextSeasonNumber)
                                    {
                                        detailPageUrl = content.seasons.get(i).click.urlPage + "?get=" + App.pageSizeSmall + "&from=0";
                                        ShowDetail.openDetailSeason(SuggestActivity.this, detailPageUrl);
                                        break;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                            }
                        }

                        @Override
                        public void onFailure(int status, byte[] bytes)
                        {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                        }
                    });
                }
                else if(detailPageUrl.contains("detailPage"))
                {
                    ShowDetail.openDetailPage(SuggestActivity.this, detailPageUrl);
                }
                else
                {
                    ShowDetail.openDetailSeason(SuggestActivity.this, detailPageUrl);
                }
            }
        }
    };

    /**
     * parseContent must run before the prefetch below because it sets pagingUrl; without a paging
     * URL the prefetch asks currentUrl again.
     */
    private final HttpRequester.ResponseCallback currentCallback = new HttpRequester.ResponseCallback()
    {
        @Override
        public void onSuccess(int i, byte[] bytes)
        {
            parseContent(bytes);
            loadBackdropImage(bytes);

            currentBytes = bytes;

            if(!TextUtils.isEmpty(pagingUrl))
                pagingClient.request(false, pagingUrl, null, null, 1, nextPageCallback);
            else
                pagingClient.request(false, currentUrl, null, null, 1, nextPageCallback);
        }

        @Override
        public void onFailure(int i, byte[] bytes)
        {
            // On failure the buttons are unlocked at once so another move can retry; no error is
            // shown.
            nextReady = true;

            nextLayout.setEnabled(true);
            moreLayout.setEnabled(true);
            playLayout.setEnabled(true);

            ViewAnimator.fadeAlphaTo(mainLayout, 0.9f, 1f);
        }
    };

    /**
     * Stores the next item's JSON and clears nextBitmap so an image from an older prefetch cannot
     * be paired with it; the bitmap is then fetched on AsyncTask.SERIAL_EXECUTOR. If the user
     * moves on before that fetch ends, refreshSuggestion finds nextBitmap null and loads the image
     * by URL.
     */
    private final HttpRequester.ResponseCallback nextPageCallback = new HttpRequester.ResponseCallback()
    {
        @Override
        public void onSuccess(int i, final byte[] bytes)
        {
            nextBytes = bytes;
            nextBitmap = null;

            new AsyncTask()
            {
                @Override
                protected Object doInBackground(Object[] params)
                {
                    nextBitmap = fetchBackdropBitmap(bytes);

                    return null;
                }
            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }

        @Override
        public void onFailure(int i, byte[] bytes)
        {
            // A failed prefetch unlocks navigation; the next move then finds no prefetched bytes
            // and requests currentUrl.
            nextReady = true;

            nextLayout.setEnabled(true);
            moreLayout.setEnabled(true);
            playLayout.setEnabled(true);

            ViewAnimator.fadeAlphaTo(mainLayout, 0.9f, 1f);
        }
    };



    /**
     * uiHandler only carries the delayed auto-open from onResume and is cleared in onDestroy;
     * skipAutoPlay tells opinionClickListener that the click came from that auto-open.
     */
    private final Handler uiHandler = new Handler();
    private boolean skipAutoPlay = false;

    /**
     * Hides the bars again, takes over cast-state updates and, after a cast start, offers the
     * opinion panel. The auto-open needs default-profile notation, App.castStarted, loaded detail
     * data and no like or dislike yet; the flag is cleared first so it fires once per start.
     */
    @Override
    protected void onResume()
    {

        super.onResume();

        try {
            // Paired with SessionTracker.pause in onPause; exceptions from either are swallowed.
            SessionTracker.resume();
        }
        catch (Exception e)
        {

        }

        if (Build.VERSION.SDK_INT > 18)
            DeviceUtils.hideSystemUi(this);
        else
            DeviceUtils.enterFullscreen(this);

        // networkListener becomes the receiver of cast connection changes while this screen is in
        // front.
        App.castStateHolder.listener = networkListener;

        if(PassSdkHelper.isDefaultProfileNotation() && App.castStarted && detailLoaded && (likeStatus == SuggestActivity.LIKE_STATUS_NEUTRAL || likeStatus == SuggestActivity.LIKE_STATUS_UNDEFINED))
        {
            App.castStarted = false;

            hideOpinionsTask.run();

            // Hide underlying playlist panel if shown
            hidePlaylistTask.run();

            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Set just before performClick, 1300 ms after resume, so opinionClickListener
                    // skips its auto-hide for this opening and then resets the flag.
                    skipAutoPlay = true;
                    opinionLayout.performClick();
                }
            }, 1300);
        }

        // Reloads the personal data for the current item on every return to this screen.
        if(!TextUtils.isEmpty(vitrineUrl))
            playlistManager.loadVitrine(vitrineUrl);
    }

    /**
     * The Home/Up item takes the same leaving path as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the activity whatever the answer, after logging the body when there is one.
     */
    private final HttpRequester.ResponseCallback backPressedCallback = new HttpRequester.ResponseCallback()
    {
        @Override
        public void onSuccess(int i, byte[] bytes)
        {
            if(bytes != null)
                Logger.debug("== onBackPressed  onSuccess ==> " + new String(bytes));
            else
                Logger.debug("== onBackPressed  onSuccess ==> null");

            finish();
        }

        @Override
        public void onFailure(int i, byte[] bytes)
        {
            if(bytes != null)
                Logger.debug("== onBackPressed  onFailed ==> " + new String(bytes));
            else
                Logger.debug("== onBackPressed  onFailed ==> null");

            finish();
        }
    };

    /**
     * Closes an open opinion panel first. Otherwise, when online, it sends a request built from
     * App.baseUrl, the spideo_path and spideo_delete_nexts strings, profileToken and
     * AuthManager.token, and finishes when that request answers. Offline the activity finishes at
     * once.
     */
    @Override
    public void onBackPressed()
    {
        // Close the opinions panel before leaving the whole Activity
        if(opinionsRevealView.getVisibility() == View.VISIBLE)
        {
            hideOpinionsTask.run();
        }
        else if(NetworkUtils.isConnected(App.appContext))
        {
            String url = App.baseUrl + App.resources.getString(R.string.spideo_path) + profileToken + App.resources.getString(R.string.spideo_delete_nexts) + AuthManager.token;
            Logger.debug("== onBackPressed ==> " + url);

            contentClient.request(false, url, null, null, 1, backPressedCallback);
        }
        else
            finish();
    }

    /**
     * Fills the views from one suggestion response and reads the fields the handlers rely on:
     * pagingUrl, contentId, detailPageUrl, the next episode and season, and vitrineUrl. Each block
     * has its own try, so a missing key only hides or resets that part. A missing mvsContentID or
     * URLDetailPage shows a toast and calls finish, but the remaining blocks still run.
     */
    private void parseContent(byte[] bytes)
    {
        try
        {
            JSONObject contents = null;
            contents = new JSONObject(new String(bytes));

            try
            {
                // baRoot is shown by default and hidden again below when the item has a
                // nextEpisode.
                findViewById(R.id.baRoot).setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {

            }

            try
            {
                pagingUrl = contents.getJSONObject("paging").getString("URLPage");
            }
            catch (Exception e)
            {
                // Null here makes currentCallback prefetch from currentUrl instead.
                pagingUrl = null;
            }



            try
            {
                contentId = contents.getJSONArray("contents").getJSONObject(0).getString("mvsContentID");
                detailPageUrl = contents.getJSONArray("contents").getJSONObject(0).getString("URLDetailPage") + "?get=" + App.pageSizeSmall + "&from=0";
                Logger.debug("URLDETAILPAGE: " + detailPageUrl);
            }
            catch (JSONException e)
            {
                try
                {
                    ToastHelper.showToast(App.appContext, "Nous n'avons pas r\u00e9ussi \u00e0 vous s\u00e9duire", 0);

                    finish();
                }
                catch (Exception e2)
                {

                }
            }

            // CSA values 2 to 5 select a pictogram string after a space, so 4 gives a space plus
            // picto_csa_16; 0, a missing key or any other value gives a lone space.
            int csa = 0;
            try
            {
                csa = contents.getJSONArray("contents").getJSONObject(0).getInt("CSA");
            }
            catch (JSONException e)
            {
            }

            try
            {
                String csaPicto;
                switch (csa)
                {
                    case 2:
                        csaPicto = " " + App.resources.getString(R.string.picto_csa_10);
                        break;
                    case 3:
                        csaPicto = " " + App.resources.getString(R.string.picto_csa_12);
                        break;
                    case 4:
                        csaPicto = " " + App.resources.getString(R.string.picto_csa_16);
                        break;
                    case 5:
                        csaPicto = " " + App.resources.getString(R.string.picto_csa_18);
                        break;
                    default:
                        csaPicto = " ";
                        break;
                }

                // Title and pictogram are passed as two parts; the third argument is false on
                // deviceType 1 and true elsewhere.
                if(DeviceUtils.deviceType == 1)
                    titleView.setText(CPlayFont.applySizedTwoPartText(contents.getJSONArray("contents").getJSONObject(0).getString("title"), csaPicto, false));
                else
                    titleView.setText(CPlayFont.applySizedTwoPartText(contents.getJSONArray("contents").getJSONObject(0).getString("title"), csaPicto, true));

                titleView.setVisibility(View.VISIBLE);
            }
            catch (JSONException e)
            {
            }

            try {

                // More than one season reads "N saisons", while 0 and 1 read "saison". A missing
                // key clears and hides the view, which also keeps showContentViews from fading it
                // in, since that method checks for text.
                int n_season = contents.getJSONArray("contents").getJSONObject(0).getInt("totalSeasons");
                if (n_season > 1)
                {
                    seasonsView.setText(n_season + " " + "saisons");
                }
                else
                {
                    seasonsView.setText(n_season + " " + "saison");
                }

                seasonsView.setVisibility(View.VISIBLE);

            } catch(Exception e) {

                seasonsView.setText(null);
                seasonsView.setVisibility(View.GONE);
            }

            try
            {
                // Both are reset to 1 before reading, so an item without nextEpisode never
                // inherits the previous item's numbers; baRoot is hidden only when both values
                // were read.
                nextSeasonNumber = 1;
                nextEpisodeNumber = 1;

                nextEpisodeNumber = contents.getJSONArray("contents").getJSONObject(0).getJSONObject("nextEpisode").getInt("episodeNumber");
                nextSeasonNumber = contents.getJSONArray("contents").getJSONObject(0).getJSONObject("nextEpisode").getInt("seasonNumber");

                findViewById(R.id.baRoot).setVisibility(View.GONE);
            }
            catch (Exception e)
            {
            }

            // Guarantee, progress and resume views are reset here; onDetailLoaded fills them again
            // for this item.
            guaranteeView.setVisibility(View.GONE);

            progressPie.setProgress(0);
            progressPie.setMax(100);
            fromEpisodeView.setText(null);

            fromEpisodeView.setVisibility(View.GONE);
            progressPie.setVisibility(View.GONE);
            fromEpisodeLayout.setVisibility(View.GONE);

            // Keeps the allocine review with the highest stars value, together with its name. With
            // values 3.5 and 4.2 the 4.2 review wins, equal values keep the first, and with none
            // above 0 the binder gets 0 and an empty name.
            float bestFitAlloCine = 0.0f;
            String bestFitAlloCineStr = "";

            // Allocine stars
            try
            {
                JSONArray reviews = contents.getJSONArray("contents").getJSONObject(0).getJSONArray("reviews");

                float valueTemp;
                for(int i = 0, size = reviews.length(); i < size; i++)
                {
                    if(reviews.getJSONObject(i).getJSONObject("stars").getString("type").equals("allocine"))
                    {
                        valueTemp = (float) reviews.getJSONObject(i).getJSONObject("stars").getDouble("value");

                        if(bestFitAlloCine < valueTemp)
                        {
                            bestFitAlloCineStr = reviews.getJSONObject(i).getString("name");
                            bestFitAlloCine = valueTemp;
                        }
                    }
                }

                StarRatingBinder.bindRating(allocineView, bestFitAlloCine, bestFitAlloCineStr);
            }
            catch (Exception e)
            {
                allocineView.setVisibility(View.GONE);
            }



            try
            {
                JSONArray themesArray = contents.getJSONArray("contents").getJSONObject(0).getJSONArray("themes");
                String built = "";

                for (int i = 0, size = themesArray.length(); i < size; i++)
                {
                    if (i < 10) // Limit to N themes
                    {
                        String themeName = themesArray.getJSONObject(i).getJSONObject("onClick").getString("displayName");
                        String themeUrl = themesArray.getJSONObject(i).getJSONObject("onClick").getString("URLPage");

                        if (i > 0)
                            built += "<br>";

                        built += "<font style=\"#fcfcfc\"><a href=\"cplay://theme/" + themeName + "/" + themeUrl + "\" style=\"text-decoration: none;\" target=\"_blank\">" + themeName + "</a></font>";
                    }
                }

                String suggestThemesText = built;

                if (!TextUtils.isEmpty(suggestThemesText))
                {
                    // Html.fromHtml turns the anchors into spans, and removeUnderlineFromLinks is
                    // applied to that Spannable before display.
                    themesView.setText(CPlayFont.removeUnderlineFromLinks((Spannable) Html.fromHtml(suggestThemesText)));

                    Logger.debug("== suggestThemes ==> " + suggestThemesText);
                }

                themesView.setVisibility(View.VISIBLE);
            }
            catch (Exception e)
            {
                themesView.setVisibility(View.GONE);
            }

            themesView.invalidate();

            detailTextView.setVisibility(View.VISIBLE);

            try
            {
                // When the token lookup or replace throws, as String.replace does with a null
                // token, [uuid] becomes [no_reco] instead.
                vitrineUrl = contents.getJSONArray("contents").getJSONObject(0).getString("URLVitrine");

                try
                {
                    vitrineUrl = vitrineUrl.replace("[uuid]", PassSdkHelper.getDefaultProfileEncodedToken());
                }
                catch (Exception e)
                {
                    vitrineUrl = vitrineUrl.replace("[uuid]", "[no_reco]");
                }

                Logger.debug("URLVitrine ==> " + vitrineUrl);

                if(!TextUtils.isEmpty(vitrineUrl))
                    playlistManager.loadVitrine(vitrineUrl);
            }
            catch (Exception e)
            {

            }
        }
        catch (JSONException e)
        {
        }

        // Runs after every parse, even a failed one, and clears the image cache when DeviceUtils
        // reports low memory.
        if(DeviceUtils.isLowMemory())
        {
            Logger.debug("== MEM ==> "+ DeviceUtils.getUsedMemoryMb() + "/" + DeviceUtils.getMaxMemoryMb() + " isTime: " + DeviceUtils.isLowMemory());
            App.clearImageCache();
        }
    }

    /**
     * On deviceType 1 the themes list is capped at 5 lines in landscape and 10 in portrait. The
     * backdrop is then rebuilt from currentBytes, because the size in the image URL and its order
     * depend on orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if(themesView != null && DeviceUtils.deviceType == 1)
        {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                themesView.setMaxLines(5);
            }
            else
            {
                themesView.setMaxLines(10);
            }
        }

        loadBackdropImage(currentBytes);
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the pending auto-open click from onResume so it cannot run on a destroyed
        // screen.
        uiHandler.removeCallbacksAndMessages(null);

        App.clearImageCache();

        super.onDestroy();
    }

    /**
     * Does nothing unless the opinions panel is visible, so the timer, the root click and the
     * rating handlers can all call it at any time.
     */
    private final Runnable hideOpinionsTask = new Runnable()
    {
        @Override
        public void run()
        {
            if(opinionsRevealView.getVisibility() == View.VISIBLE)
            {
                ViewAnimator.fadeOut(opinionsRevealView, App.mediumAnimTime, 0);

                showContentViews();

                // Restore touch on main content touch interceptor
                try{
                    findViewById(R.id.touchLayout).setEnabled(true);
                }catch (Exception e){

                }
            }
        }
    };
    private final View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    };
    /**
     * Same as hideOpinionsTask for the playlist panel; this is the delayed task posted by
     * playlistClickListener.
     */
    private final Runnable hidePlaylistTask = new Runnable()
    {
        @Override
        public void run()
        {
            if(playlistRevealView.getVisibility() == View.VISIBLE)
            {
                ViewAnimator.fadeOut(playlistRevealView, App.mediumAnimTime, 0);

                showContentViews();

                // Restore touch on main content touch interceptor
                try{
                    findViewById(R.id.touchLayout).setEnabled(true);
                }catch (Exception e){

                }

            }
        }
    };

    // Fades the suggestion details back in once a panel is closed
    private void showContentViews()
    {
        // Pending animations are cancelled first so an unfinished fade-out cannot hide a view
        // after it has been faded back in.
        ViewCompat.animate(seasonsView).cancel();
        ViewCompat.animate(allocineView).cancel();
        ViewCompat.animate(guaranteeView).cancel();
        ViewCompat.animate(themesView).cancel();
        ViewCompat.animate(actionButtonsView).cancel();
        ViewCompat.animate(playNextButtons).cancel();
        ViewCompat.animate(detailTextView).cancel();
        ViewCompat.animate(moreLayout).cancel();
        ViewCompat.animate(textMore).cancel();

        // The resume pie and its text return only when onDetailLoaded set a progress above zero;
        // the views below with empty text stay hidden.
        if(progressPie.getProgress() > 0)
        {
            ViewAnimator.fadeIn(progressPie, App.mediumAnimTime, 0);
            ViewAnimator.fadeIn(fromEpisodeView, App.mediumAnimTime, 0);
        }

        if(!TextUtils.isEmpty(seasonsView.getText()))
            ViewAnimator.fadeIn(seasonsView, App.mediumAnimTime, 0);

        if(!TextUtils.isEmpty(guaranteeView.getText()))
            ViewAnimator.fadeIn(guaranteeView, App.mediumAnimTime, 0);

        if(!TextUtils.isEmpty(themesView.getText()))
            ViewAnimator.fadeIn(themesView, App.mediumAnimTime, 0);

        // moreExpanded decides whether the expanded action buttons or the collapsed more button
        // come back.
        if(moreExpanded)
        {
            ViewAnimator.fadeIn(actionButtonsView, App.mediumAnimTime, 0);
        }
        else
        {
            ViewAnimator.fadeIn(moreLayout, App.mediumAnimTime, 0);
            ViewAnimator.fadeIn(textMore, App.mediumAnimTime, 0);
        }

        ViewAnimator.fadeIn(detailTextView, App.mediumAnimTime, 0);
        ViewAnimator.fadeIn(playNextButtons, App.mediumAnimTime, 0);
    }

    // Fades the suggestion details out while a panel is shown
    private void hideContentViews()
    {
        // Every detail view is faded out regardless of its content; showContentViews applies the
        // text and progress checks when bringing them back.
        ViewCompat.animate(seasonsView).cancel();
        ViewCompat.animate(allocineView).cancel();
        ViewCompat.animate(guaranteeView).cancel();
        ViewCompat.animate(themesView).cancel();
        ViewCompat.animate(progressPie).cancel();
        ViewCompat.animate(fromEpisodeView).cancel();
        ViewCompat.animate(actionButtonsView).cancel();
        ViewCompat.animate(playNextButtons).cancel();
        ViewCompat.animate(detailTextView).cancel();
        ViewCompat.animate(moreLayout).cancel();
        ViewCompat.animate(textMore).cancel();

        ViewAnimator.fadeOut(progressPie, App.mediumAnimTime, 0);
        ViewAnimator.fadeOut(fromEpisodeView, App.mediumAnimTime, 0);
        ViewAnimator.fadeOut(seasonsView, App.mediumAnimTime, 0);
        ViewAnimator.fadeOut(allocineView, App.mediumAnimTime, 0);
        ViewAnimator.fadeOut(guaranteeView, App.mediumAnimTime, 0);
        ViewAnimator.fadeOut(themesView, App.mediumAnimTime, 0);
        ViewAnimator.fadeOut(detailTextView, App.mediumAnimTime, 0);

        if(moreExpanded)
        {
            ViewAnimator.fadeOut(actionButtonsView, App.mediumAnimTime, 0);
        }
        else
        {
            ViewAnimator.fadeOut(moreLayout, App.mediumAnimTime, 0);
            ViewAnimator.fadeOut(textMore, App.mediumAnimTime, 0);
        }

        ViewAnimator.fadeOut(playNextButtons, App.mediumAnimTime, 0);
    }

    /**
     * Opens or closes the opinion panel, closing the playlist panel and fading the content out
     * while the opinion panel shows. handler is cleared first so an older auto-hide cannot close
     * the panel just opened.
     */
    private final View.OnClickListener opinionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            handler.removeCallbacksAndMessages(null);

            ViewCompat.animate(opinionsRevealView).cancel();
            ViewCompat.animate(playlistRevealView).cancel();

            ViewAnimator.fadeOut(playlistRevealView, App.mediumAnimTime, 0);

            if(opinionsRevealView.getVisibility() == View.GONE)
            {
                ViewAnimator.revealFromBottom(opinionsRevealView, App.appContext, App.mediumAnimTime);

                hideContentViews();
            }
            else
            {
                ViewAnimator.fadeOut(opinionsRevealView, App.mediumAnimTime, 0);
                showContentViews();
            }

            // Panels opened automatically on resume stay shown
            if(!skipAutoPlay)
            {
                // Ten times App.mediumAnimTime, against three times for the playlist panel.
                handler.postDelayed(hideOpinionsTask, App.mediumAnimTime * 10);
            }
            else
            {
                skipAutoPlay = false;
            }

            if(Build.VERSION.SDK_INT > 18)
                DeviceUtils.hideSystemUi(SuggestActivity.this);
            else
                DeviceUtils.enterFullscreen(SuggestActivity.this);

            try
            {
                // touchLayout is disabled while the panel is up; hideOpinionsTask enables it
                // again.
                findViewById(R.id.touchLayout).setEnabled(false);
            }
            catch (Exception e)
            {

            }

        }
    };

    /**
     * Records a like locally, tints the opinion button, sends the rating and closes the panel at
     * once, cancelling its pending auto-hide.
     */
    private final View.OnClickListener likeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            likeStatus = LIKE_STATUS_LIKED;

            Logger.debug("== handleLikeStatus ==> " + likeStatus);

            likeTextViewsLiked();
            playlistManager.like(contentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);

            handler.removeCallbacksAndMessages(null);
            hideOpinionsTask.run();
        }
    };

    /**
     * Same steps as likeClickListener with the neutral rating, which clears the tint.
     */
    private final View.OnClickListener neutralClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            likeStatus = LIKE_STATUS_NEUTRAL;

            Logger.debug("== handleLikeStatus ==> " + likeStatus);

            likeTextViewsNeutral();
            playlistManager.neutral(contentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);

            handler.removeCallbacksAndMessages(null);
            hideOpinionsTask.run();
        }
    };
    /**
     * Same steps as likeClickListener with the dislike rating and colour.
     */
    private final View.OnClickListener dislikeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            likeStatus = LIKE_STATUS_DISLIKED;

            Logger.debug("== handleLikeStatus ==> " + likeStatus);

            likeTextViewsDisliked();
            playlistManager.dislike(contentId, PassSdkHelper.getDefaultProfileEncodedToken(), AuthManager.token);

            handler.removeCallbacksAndMessages(null);
            hideOpinionsTask.run();
        }
    };

    /**
     * onRating and onPlaylistUpdated reload the vitrine; the remaining callbacks ignore their
     * results.
     */
    private final PlaylistManager.PlaylistCallback playlistCallback = new PlaylistManager.PlaylistCallback() {
        @Override
        public void onRating(int response) {

            if(!TextUtils.isEmpty(vitrineUrl))
                playlistManager.loadVitrine(vitrineUrl);

        }

        @Override
        public void onPlaylistStatus(boolean isSuccess) {

        }

        @Override
        public void onRemoved(int response) {

        }

        @Override
        public void onOpinionFailed(int response) {

        }

        @Override
        public void onRequestFailed(int response) {

        }

        @Override
        public void onPlaylistUpdated(boolean isInPlaylist, int status)
        {

            if(!TextUtils.isEmpty(vitrineUrl))
                playlistManager.loadVitrine(vitrineUrl);


        }

        // Reads the detailPerso object: resume progress, next episode and season, playlist
        // membership, rating and guarantee line. detailLoaded becomes true only when no exception
        // escapes the blocks below. Otherwise it stays false and App.castStarted is cleared, so
        // onResume does not auto-open the opinion panel.
        @Override
        public void onDetailLoaded(String responseData) {

            JSONObject content = null;

            try {

                content = new JSONObject(responseData);

                try {

                    nextSeasonNumber = 1;
                    nextEpisodeNumber = 1;

                    nextEpisodeNumber = content.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("episodeNumber");
                    nextSeasonNumber = content.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("seasonNumber");

                    // currentE is absoluteEpisodeNumber and totalE is totalEpisodes, and values
                    // under 10 percent are raised to 10 percent. For episode 2 of 40, 2*100/40 = 5
                    // is below 10, so progress becomes 40*10/100 = 4 of 40; with totalE 0 the max
                    // is 100 and currentE is used as is.
                    int currentE = content.getJSONObject("detailPerso").getJSONObject("informations").getInt("absoluteEpisodeNumber");
                    int totalE = content.getJSONObject("detailPerso").getJSONObject("informations").getInt("totalEpisodes");

                    if(totalE > 0) {

                        if ((currentE * 100 / totalE) < 10) {

                            currentE = totalE * 10 / 100;

                        }

                        progressPie.setMax(totalE);
                    }
                    else
                    {
                        progressPie.setMax(100);
                    }

                    progressPie.setProgress(currentE);
                    fromEpisodeView.setVisibility(View.VISIBLE);

                    progressPie.setVisibility(View.VISIBLE);



                    JSONArray episList = null;

                    try {

                        episList = content.getJSONObject("detailPerso").getJSONArray("episodes");

                    }catch (Exception e){


                    }




                    // Episode 1 of season 1 with no episodes list counts as not started and hides
                    // the resume views; anything else shows the resume text with both numbers.
                    if (nextEpisodeNumber == 1 && nextSeasonNumber == 1 && (episList == null || episList.length() <= 0)) {

                        progressPie.setProgress(0);

                        progressPie.setVisibility(View.GONE);

                        fromEpisodeView.setVisibility(View.GONE);
                        fromEpisodeLayout.setVisibility(View.GONE);

                    } else {

                        fromEpisodeView.setText("Reprendre \u00e0 l'\u00e9pisode " + nextEpisodeNumber + " de la saison " + nextSeasonNumber);
                        fromEpisodeView.setVisibility(View.VISIBLE);
                        // The guarantee view is hidden here but shown again below when the
                        // response carries a guarantee object.
                        guaranteeView.setVisibility(View.GONE);

                        fromEpisodeLayout.setVisibility(View.VISIBLE);
                    }





                } catch (JSONException ex) {

                    progressPie.setProgress(0);
                    progressPie.setMax(100);
                    fromEpisodeView.setText(null);

                    fromEpisodeView.setVisibility(View.GONE);
                    progressPie.setVisibility(View.GONE);
                    fromEpisodeLayout.setVisibility(View.GONE);

                }



                try {

                    // isInPlaylist picks the remove pictogram, otherwise the add pictogram, and
                    // also resets the local flag that playlistClickListener flips.
                    itemInPlaylist = content.getJSONObject("detailPerso").getJSONObject("informations").getBoolean("isInPlaylist");

                    if (itemInPlaylist)
                        playlistLabel.setText(App.resources.getString(R.string.picto_remove));
                    else
                        playlistLabel.setText(App.resources.getString(R.string.picto_add));

                    Logger.debug("itemInPlaylist: " + itemInPlaylist);

                } catch (JSONException ex) {

                }



                try {

                    // userRating goes through showLikeStatus, so -1, 0 and 1 update the opinion
                    // button while other values are only stored.
                    int status = content.getJSONObject("detailPerso").getJSONObject("informations").getInt("userRating");
                    showLikeStatus(status);

                    Logger.debug("handleLikeStatus: " + status);

                } catch (JSONException ex) {

                }



                try {
                    // Belt
                    JSONObject belt = content.getJSONObject("detailPerso").getJSONObject("informations").getJSONObject("guarantee");
                    // The line is reason plus a space, then refContentTitle, then a comma and the
                    // lower-cased details, passed as three parts to applyThreePartFonts; a missing
                    // key clears and hides it.
                    guaranteeView.setText(CPlayFont.applyThreePartFonts(belt.getString("reason") + " ", belt.getString("refContentTitle"), ", " + belt.getString("details").toLowerCase()));

                    guaranteeView.setVisibility(View.VISIBLE);

                    Logger.debug("garantee: " + belt.getString("reason") + " " + belt.getString("refContentTitle") + ", " + belt.getString("details").toLowerCase());

                } catch (JSONException ex) {

                    guaranteeView.setText(null);
                    guaranteeView.setVisibility(View.GONE);

                    Logger.debug("garantee: " + null);

                }

                detailLoaded = true;
            }
            catch (Exception e)
            {
                detailLoaded = false;
                App.castStarted = false;
            }




        }
    };

    /**
     * Marks the dislike choice as selected, colours its label and tints the opinion button with
     * isDisliked; SRC_IN draws that colour with the background's own alpha, so the button's shape
     * is kept.
     */
    private void likeTextViewsDisliked()
    {
        textOpinionLiked.setSelected(false);
        textOpinionNeutral.setSelected(false);
        textOpinionDisliked.setSelected(true);

        opinionLikedView.setTextColor(App.resources.getColor(R.color.whiteActions));
        opinionNeutralView.setTextColor(App.resources.getColor(R.color.whiteActions));
        opinionDislikedView.setTextColor(App.resources.getColor(R.color.isDisliked));

        opinionLayout.getBackground().setColorFilter(App.resources.getColor(R.color.isDisliked), PorterDuff.Mode.SRC_IN);
        opinionText.setText(App.resources.getString(R.string.picto_opinion_bad));
    }

    /**
     * Clears the tint: SRC_ATOP computes src times dst alpha plus dst times one minus src alpha,
     * which with a transparent source leaves the background unchanged.
     */
    private void likeTextViewsNeutral()
    {
        textOpinionLiked.setSelected(false);
        textOpinionNeutral.setSelected(true);
        textOpinionDisliked.setSelected(false);

        opinionLikedView.setTextColor(App.resources.getColor(R.color.whiteActions));
        opinionNeutralView.setTextColor(App.resources.getColor(R.color.whiteActions));
        opinionDislikedView.setTextColor(App.resources.getColor(R.color.whiteActions));

        opinionLayout.getBackground().setColorFilter(App.resources.getColor(android.R.color.transparent), PorterDuff.Mode.SRC_ATOP);
        opinionText.setText(App.resources.getString(R.string.picto_opinion));
    }

    /**
     * Same as likeTextViewsDisliked with the liked choice and the isLiked colour.
     */
    private void likeTextViewsLiked()
    {
        textOpinionLiked.setSelected(true);
        textOpinionNeutral.setSelected(false);
        textOpinionDisliked.setSelected(false);

        opinionLikedView.setTextColor(App.resources.getColor(R.color.isLiked));
        opinionNeutralView.setTextColor(App.resources.getColor(R.color.whiteActions));
        opinionDislikedView.setTextColor(App.resources.getColor(R.color.whiteActions));

        opinionLayout.getBackground().setColorFilter(App.resources.getColor(R.color.isLiked), PorterDuff.Mode.SRC_IN);
        opinionText.setText(App.resources.getString(R.string.picto_opinion_good));
    }

    /**
     * Stores status even when no case matches, so LIKE_STATUS_UNDEFINED or an unknown value keeps
     * the previous visuals but still changes what onResume checks.
     */
    private void showLikeStatus(int status)
    {
        likeStatus = status;

        Logger.debug("== handleLikeStatus ==> " + status);

        switch (likeStatus)
        {
            case LIKE_STATUS_DISLIKED:
                likeTextViewsDisliked();
                break;

            case LIKE_STATUS_NEUTRAL:
                likeTextViewsNeutral();
                break;

            case LIKE_STATUS_LIKED:
                likeTextViewsLiked();
                break;

            default:
                break;
        }
    }

    /**
     * Keeps App.castConnected current, which playCurrent reads to choose between casting and local
     * playback, and fades in the matching play icon.
     */
    private final ListenerHolder.ResultListener networkListener = new ListenerHolder.ResultListener()
    {
        @Override
        public void onResult(boolean isConnected)
        {
            App.castConnected = isConnected;
            showPlayLabel(isConnected, true);
        }
    };

    /**
     * Unlocks navigation once an item is on screen. onAnimationEnd also makes backdropView visible
     * after the reveal, while onAnimationCancel, which is also called directly on a failed load,
     * unlocks without showing it. Both bring mainLayout from 0.9 back to full alpha.
     */
    private final ViewPropertyAnimatorListener imageAnimatorListener = new ViewPropertyAnimatorListener()
    {
        @Override
        public void onAnimationStart(View view)
        {

        }

        @Override
        public void onAnimationEnd(View view)
        {
            backdropView.setVisibility(View.VISIBLE);

            nextReady = true;
            nextLayout.setEnabled(true);
            moreLayout.setEnabled(true);
            playLayout.setEnabled(true);

            ViewAnimator.fadeAlphaTo(mainLayout, 0.9f, 1f);
        }

        @Override
        public void onAnimationCancel(View view)
        {
            nextReady = true;
            nextLayout.setEnabled(true);
            moreLayout.setEnabled(true);
            playLayout.setEnabled(true);

            ViewAnimator.fadeAlphaTo(mainLayout, 0.9f, 1f);
        }
    };

    /**
     * Both memory callbacks clear the shared image cache; onTrimMemory does so at every level it
     * receives.
     */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        App.clearImageCache();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        Logger.warn("== onLowMemory == onTrimMemory: " + level);

        App.clearImageCache();
    }

    /**
     * Pauses the session tracker started again in onResume; its exceptions are swallowed.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        try {
            SessionTracker.pause();
        }
        catch (Exception e)
        {

        }
    }
}
