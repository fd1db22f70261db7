/*
 * Displays the detail page of a film, a season or a show. It fetches the page JSON named by the
 * launching intent, turns it into a ShowDetail and a fresh DetailAdapter for a grid RecyclerView,
 * and overlays a backdrop header, a play button, an availability countdown and a row of action
 * buttons. loadPage resets state and picks the request flow from the intent's "type" extra, and
 * doLayout binds the views. renderPage, which also reruns on season and configuration changes,
 * does the parsing and view setup. Rating and playlist taps go through an ActionButtonsView and a
 * PlaylistManager and open reveal panels that delayed runnables close again, while download taps
 * flow through onD2GBtnClicked into downloadContent, with OfflineDownloader callbacks keeping the
 * list, the button and an optional progress card in step.
 */
package com.sysavex.canalplay.prod.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.sysavex.canalplay.prod.views.plaid.widget.ElasticDragDismissFrameLayout;

import fr.evrenex.cansso.sdkandroid.PassManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.UrlUtils;
import unnamed.Action;
import unnamed.AppIndex;
import unnamed.SmartLockApiClient;
import unnamed.CredentialResult;
import unnamed.ResultCallback;
import unnamed.DetailAdapter;
import unnamed.ViewAnimator;
import unnamed.AccountFragment;
import unnamed.SubscriptionDialog;
import unnamed.BackgroundRequest;
import unnamed.AuthManager;
import unnamed.ListenerHolder;
import unnamed.RemoteConfiguration;
import unnamed.AppStartup;
import unnamed.ActionButtonsView;
import unnamed.DownloadButtonHolder;
import unnamed.DownloadCardDialog;
import unnamed.EmptyState;
import unnamed.PassSdkHelper;
import unnamed.PlaylistManager;
import unnamed.Content;
import unnamed.Vitrine;
import unnamed.ShowDetail;
import unnamed.MessageDialog;
import unnamed.Analytics;
import unnamed.ToastHelper;
import unnamed.Logger;
import unnamed.DeviceUtils;
import unnamed.DateUtils;
import unnamed.NetworkUtils;
import unnamed.OfflineDownloader;
import unnamed.StreamDatabase;
import unnamed.StreamRecord;
import unnamed.HttpRequester;

/**
 * Fields hold the bound views, the parsed page and the UI state shared by the many listeners
 * below. Most listeners dereference detailData, actionsController and the reveal views, so they
 * rely on doLayout and renderPage having run first. Two statics, sInstance and needsRefresh, are
 * shared by every instance of this activity.
 */
public class DetailPageActivity extends BaseDetailActivity {

    /**
     * Base web address for share links and for the web side of each recorded view; when it is
     * concatenated as a string its toString() supplies the trailing slash, so "film/..." follows
     * directly.
     */
    private static final Uri httpBaseUri = Uri.parse("http://www.cinebox.example/");
    private static final Uri appIndexUri = Uri.parse("android-app://com.sysavex.canalplay.prod/http/www.cinebox.example/");
    /**
     * Set by every rating tap and by the playlist listener; onResume checks and clears it when
     * returning without a new intent, then re-sends tracking and reloads the recommendation rows.
     */
    public static boolean needsRefresh;
    private final String logTag = "LOG_DETAIL_PAGE_ACT_NEW";
    /**
     * Sends like, dislike, neutral, playlist and tracking requests for the current content. Its
     * listener is attached in renderPage only when a profile token exists, and its requester is
     * cancelled at the start of each page load.
     */
    private final PlaylistManager opinionManager = new PlaylistManager();
    /**
     * Carries only the delayed panel-hiding tasks; removeCallbacksAndMessages(null) is called on
     * it before each panel change, which drops every pending auto-hide at once, so unrelated work
     * belongs on delayHandler instead.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Two parallel lists where index i of typeHistory is the "type" extra that went with the URL
     * at index i; loadPage appends to both together and navigateBack removes from both together,
     * so their sizes stay equal.
     */
    private final ArrayList<String> urlHistory = new ArrayList<>();
    private final ArrayList<String> typeHistory = new ArrayList<>();
    /**
     * Parallel lists of theme display names and URL slugs, filled in onDetailLoaded and read by
     * recordThemeViews and navigateBackThemes; they are final and built in the constructor, so
     * they are cleared rather than replaced.
     */
    private final ArrayList<String> themeNames;
    private final ArrayList<String> themeSlugs;
    /**
     * True between onPause and onResume; every download callback checks it and ignores the event
     * while paused, so the download state shown is only resynced on the next renderPage.
     */
    private boolean isPaused;
    /**
     * When true, the next onOpinionsClick opens the panel without scheduling its auto-hide and
     * resets the flag, so exactly one reveal is affected.
     */
    boolean skipNextReveal = false;

    /**
     * Last instance created or resumed, reassigned in onCreate and onResume and returned by
     * getInstance.
     */
    private static DetailPageActivity sInstance;
    /**
     * Shared requester for page loads; loadPage cancels it before each new request, and
     * downloadContent also uses its blocking request form from a background thread.
     */
    private HttpRequester pageLoader;
    private String pageType;
    private String pageUrl;
    /**
     * URL handed to the DetailAdapter. It equals pageUrl for a plain detail page but carries a
     * "?get=...&from=0" paging query for seasons and is rewritten on season change.
     */
    private String contentUrl;
    /**
     * Recommendation URL built in renderPage from the page's vitrine URL, the profile token and
     * the content id, and passed to the adapter and to the cast player.
     */
    private String recoUrl;
    /**
     * Set for season and show pages; it switches tracking to the show's id, the share link and
     * text to the series form, and hides the play and download buttons in updateActionButtons.
     */
    private boolean isSeasonView;
    private JSONObject pageJson;
    /**
     * Set in renderPage from the editorial title; when true updateActionButtons hides like,
     * dislike, playlist and opinions.
     */
    private boolean isAdult;
    private int headerHeight;

    private RecyclerView recyclerView;
    private GridLayoutManager gridManager;
    private DetailAdapter adapter;

    private Toolbar toolbar;
    private View detailContainer;
    private RelativeLayout headerLayout;
    private View actionMask;
    private View daysLeftView;
    /**
     * True only when the content's availability ends in 1 to 29 days; it decides whether the
     * days-left badge is shown again after a panel closes or the cast state changes.
     */
    private boolean hasDaysLeft;

    private View playlistReveal;
    private View opinionsReveal;

    private View topActionsView;
    private ActionButtonsView actionsController;
    /**
     * Subscription state as reported by the adapter in onDetailLoaded, not read from
     * PassSdkHelper; it gates like and dislike visibility and the rating prompt in onResume.
     */
    private boolean isSubscribed;

    private ProgressBar loadingBar;
    private ImageView backdrop;
    private FrameLayout playLayout;
    private TextView playEpisodeText;
    private TextView playPicto;

    /**
     * Backdrop request size in pixels, computed once in onCreate from resources and scaled down
     * for low resolution or low memory.
     */
    private int posterWidth;
    private int posterHeight;
    private SmartLockApiClient apiClient;
    private CoordinatorLayout rootLayout;
    private String uuid;
    /**
     * Parsed page data, replaced on each renderPage; it is null until the first render, which is
     * why handlers that run early sit in try blocks.
     */
    private ShowDetail detailData;
    private boolean inWatchlist;
    /**
     * Number of grid columns; starts at 2 and is set by updateSpanCount from device type and
     * orientation.
     */
    private int spanCount = 2;
    /**
     * Decides how many of the spanCount columns each list item fills. Episode cards and the
     * "moreEpisodes" item take one column when summaries are hidden, on a regular screen outside
     * multi-window mode; everything else fills a full row. With spanCount 4 that gives four
     * episodes per row.
     */
    private final GridLayoutManager.SpanSizeLookup spanLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            boolean isInMultiWindow = false;
            if (Build.VERSION.SDK_INT >= 24) {
                isInMultiWindow = isInMultiWindowMode();
            }
            try {
                Object item = adapter.items.get(position);
                if (item instanceof Content) {
                    String kind = ((Content) item).kind;
                    // A switch on a null kind throws, and the catch below turns that, or a bad
                    // position, into a full-width row.
                    switch (kind) {
                        case "actions":
                            return spanCount;
                        case "contentRow":
                            return spanCount;
                        case "episode":
                        case "moreEpisodes":

                            // With summaries shown, device type 1, or multi-window mode, each
                            // episode fills the row.
                            if (!adapter.episodeSummaries) {
                                boolean mandatoryFull = false;
                                if (DeviceUtils.deviceType == 1 || isInMultiWindow) {
                                    mandatoryFull = true;
                                }
                                if (mandatoryFull) {
                                    return spanCount;
                                } else {
                                    return 1;
                                }
                            } else {
                                return spanCount;
                            }

                        default:
                            return spanCount;
                    }
                } else if (item instanceof ShowDetail) {
                    return spanCount;
                }
            } catch (Exception e) {
                return spanCount;
            }
            return spanCount;
        }
    };

    /**
     * Only the rating and playlist callbacks update the UI; the failure and removal callbacks are
     * left empty, so a failed request leaves the buttons in their optimistic state.
     */
    private final PlaylistManager.PlaylistCallback opinionListener = new PlaylistManager.PlaylistCallback() {
        @Override
        public final void onRemoved(int i) {
        }

        @Override
        public final void onOpinionFailed(int i) {
        }

        @Override
        public final void onRequestFailed(int i) {
        }

        @Override
        public final void onRating(int i) {
            actionsController.setRating(i);
        }

        @Override
        public final void onPlaylistStatus(boolean inWatchlist) {
            DetailPageActivity.this.inWatchlist = inWatchlist;
            actionsController.setInWatchlist(inWatchlist);
        }

        // The second argument is ignored; only the watchlist flag is stored and shown.
        @Override
        public final void onPlaylistUpdated(boolean inWatchlist, int b) {
            DetailPageActivity.this.inWatchlist = inWatchlist;
            actionsController.setInWatchlist(inWatchlist);
        }

        @Override
        public final void onDetailLoaded(String code) {

        }
    };
    /**
     * currentEpisode holds an episode number, not a list index; onNextEpisode sets it and the play
     * listener passes it to the player or searches the episode list for it.
     */
    private int currentSeason = 0;
    private int currentEpisode = 0;
    /**
     * Closes the playlist panel and restores the play button, toolbar and days-left badge. It does
     * nothing if the panel is not visible, so it is safe to run directly after cancelling the
     * pending copy.
     */
    private final Runnable hidePlaylistTask = new Runnable() {
        @Override
        public final void run() {
            if (playlistReveal.getVisibility() == View.VISIBLE) {
                ViewAnimator.hideToBottom(playlistReveal, App.appContext, App.mediumAnimTime);
                ViewAnimator.fadeIn(playLayout, App.mediumAnimTime, 0);
                ViewAnimator.fadeIn(toolbar, App.mediumAnimTime, 0);
                ViewAnimator.fadeOut(actionMask, App.mediumAnimTime, 0);
                // While casting the badge is forced GONE instead of faded in, matching what
                // updatePlayButton does.
                if (hasDaysLeft) {
                    if (!App.castConnected) {
                        ViewAnimator.fadeIn(daysLeftView, App.mediumAnimTime, 0);
                    } else {
                        daysLeftView.setVisibility(View.GONE);
                    }
                }

                updateActionButtons();
            }
        }
    };
    /**
     * Same closing sequence for the opinions panel, except updateActionButtons runs before the
     * animations start.
     */
    private final Runnable hideOpinionsTask = new Runnable() {
        @Override
        public final void run() {
            if (opinionsReveal.getVisibility() == View.VISIBLE) {
                updateActionButtons();
                ViewAnimator.hideToBottom(opinionsReveal, App.appContext, App.mediumAnimTime);
                ViewAnimator.fadeIn(playLayout, App.mediumAnimTime, 0);
                ViewAnimator.fadeIn(toolbar, App.mediumAnimTime, 0);
                ViewAnimator.fadeOut(actionMask, App.mediumAnimTime, 0);
                if (hasDaysLeft) {
                    if (!App.castConnected) {
                        ViewAnimator.fadeIn(daysLeftView, App.mediumAnimTime, 0);
                    } else {
                        daysLeftView.setVisibility(View.GONE);
                    }
                }

            }
        }
    };
    /**
     * Tapping the dimming mask drops all pending auto-hides and closes both panels at once; each
     * task returns early if its panel is already hidden.
     */
    private final View.OnClickListener maskClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            uiHandler.removeCallbacksAndMessages(null);
            hideOpinionsTask.run();
            hidePlaylistTask.run();
        }
    };
    /**
     * Registered on App.castStateHolder in onResume; it stores the cast state globally and swaps
     * the play icon with a fade.
     */
    private final ListenerHolder.ResultListener connectionListener = new ListenerHolder.ResultListener() {
        @Override
        public final void onResult(boolean status) {
            App.castConnected = status;
            updatePlayButton(status, true);
        }
    };
    /**
     * Second handler for delayed list refreshes, the scroll reset and the rating prompt, kept
     * apart from uiHandler so clearing the panel tasks does not cancel them; onDestroy clears it.
     */
    private final Handler delayHandler = new Handler();
    /**
     * Shows rating 1 at once, sends the like, closes the opinions panel and, 600 ms later, clears
     * the adapter's guarantee text and redraws the list. Both refresh flags are raised so this
     * page and the splash screen reload their data later.
     */
    private final View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            actionsController.setRating(1);
            // The request is keyed by the content's mvsContentId together with the profile token
            // and auth token.
            opinionManager.like(detailData.informations.mvsContentId, uuid, AuthManager.token);
            uiHandler.removeCallbacksAndMessages(null);
            hideOpinionsTask.run();
            Analytics.trackEventProperty("eVar31", "J'aime", "event12");
            if (adapter != null) {
                // The delay runs on delayHandler, so the uiHandler clearing just above does not
                // cancel it; it is only posted when an adapter exists.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        adapter.guaranteeText = null;
                        adapter.notifyDataSetChanged();
                    }
                }, 600L);
            }
            SplashScreenActivity.refreshNeeded = true;
            needsRefresh = true;
        }
    };
    /**
     * Same flow as the like listener with rating -1 and the dislike request.
     */
    private final View.OnClickListener dislikeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            actionsController.setRating(-1);
            opinionManager.dislike(detailData.informations.mvsContentId, uuid, AuthManager.token);
            uiHandler.removeCallbacksAndMessages(null);
            hideOpinionsTask.run();
            Analytics.trackEventProperty("eVar31", "Je n'aime pas", "event12");
            if (adapter != null) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        adapter.guaranteeText = null;
                        adapter.notifyDataSetChanged();
                    }
                }, 600L);
            }
            SplashScreenActivity.refreshNeeded = true;
            needsRefresh = true;
        }
    };
    /**
     * Same flow as the like listener with rating 0 and the neutral request.
     */
    private final View.OnClickListener neutralClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            actionsController.setRating(0);
            opinionManager.neutral(detailData.informations.mvsContentId, uuid, AuthManager.token);
            uiHandler.removeCallbacksAndMessages(null);
            hideOpinionsTask.run();
            Analytics.trackEventProperty("eVar31", "Indifferent", "event12");
            if (adapter != null) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        adapter.guaranteeText = null;
                        adapter.notifyDataSetChanged();
                    }
                }, 600L);
            }
            SplashScreenActivity.refreshNeeded = true;
            needsRefresh = true;
        }
    };
    /**
     * Total vertical distance the list has scrolled, in pixels, accumulated from onScrolled
     * deltas; the header is shifted up by this amount.
     */
    private int scrollOffset = 0;
    private ElasticDragDismissFrameLayout.ActivityDismissListener dragListener;
    private ElasticDragDismissFrameLayout dragLayout;
    /**
     * Jumps the list back to the top and zeroes every translation; doLayout posts it so it runs
     * after the current layout pass.
     */
    private final Runnable resetScrollTask = new Runnable() {
        @Override
        public final void run() {
            gridManager.scrollToPositionWithOffset(0, 0);
            scrollOffset = 0;
            ViewCompat.setTranslationY(headerLayout, 0F);
            ViewCompat.setTranslationY(recyclerView, 0F);
            ViewCompat.setTranslationY(playLayout, 0F);
            ViewCompat.setTranslationY(backdrop, 0F);
        }
    };
    /**
     * Keeps the header moving with the list and handles memory pressure when scrolling stops.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Deltas are summed, so scrolling down 120 px and back up 40 px leaves scrollOffset at
            // 80 and the header at -80.
            scrollOffset += dy;

            ViewCompat.setTranslationY(headerLayout, -scrollOffset);
        }

        @Override
        public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Re-applies fullscreen on every scroll state change.
            DeviceUtils.enterFullscreen(DetailPageActivity.this);
            // When memory is low, the image cache is dropped once scrolling settles rather than
            // during a fling.
            if (DeviceUtils.isLowMemory() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                Logger.debug("== MEM ==> " + DeviceUtils.getUsedMemoryMb() + "/" + DeviceUtils.getMaxMemoryMb() + " isTime: " + DeviceUtils.isLowMemory());
                App.clearImageCache();
            }
        }
    };
    /**
     * Play button handler: subscribers get playback, local or on the cast device; signed-in users
     * without a subscription get the subscription dialog; anyone else gets the connect-or-trial
     * dialog. Any exception is swallowed, so a tap before the page is parsed does nothing.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                if (PassSdkHelper.isSubscribed()) {
                    Content playItem = new Content();
                    playItem.kind = "video";
                    playItem.contentId = detailData.informations.contentId;
                    playItem.title = detailData.informations.title;
                    if (!TextUtils.isEmpty(detailData.informations.urlImage34))
                        playItem.urlImage = detailData.informations.urlImage34;
                    else
                        playItem.urlImage = detailData.informations.urlImage;

                    // A non-empty episode list marks a series: locally it plays currentEpisode
                    // through contentUrl, otherwise the whole page JSON is handed to the player.
                    if (!App.castConnected) {
                        if (detailData.episodes.size() > 0) {
                            PlayerActivity.playEpisode(contentUrl, currentEpisode, detailData.json.toString(), DetailPageActivity.this);
                        } else {
                            PlayerActivity.playFromPage(detailData.json.toString(), DetailPageActivity.this);
                        }
                    } else {
                        if (detailData.episodes.size() > 0) {
                            // falls back to the second episode when the current one is not listed
                            int episode = 1;
                            // Finds the list index whose episodeNumber equals currentEpisode; when
                            // none matches the preset index is kept.
                            for (int i = 0, l = detailData.episodes.size(); i < l; i++) {
                                if (detailData.episodes.get(i).episodeNumber == currentEpisode) {
                                    episode = i;
                                    break;
                                }
                            }
                            String poster = detailData.episodes.get(episode).urlImage.replace("1244", "1217").replace("1224", "1217");
                            // The cast title reads like "Title - Ep3 : Episode name" and the
                            // episode's own ids are sent, with the show's 3:4 image and a
                            // rewritten episode image.
                            GoogleCastPlayerActivity.launch(DetailPageActivity.this, playItem.title + " - Ep" + detailData.episodes.get(episode).episodeNumber + " : " + detailData.episodes.get(episode).episodeName, detailData.informations.urlImage34, poster, detailData.episodes.get(episode).contentId, detailData.episodes.get(episode).mvsContentId, recoUrl);
                            return;
                        }
                        GoogleCastPlayerActivity.launch(DetailPageActivity.this, detailData.informations.title, detailData.informations.urlImage34, detailData.informations.urlImage169, detailData.informations.contentId, detailData.informations.mvsContentId, recoUrl);
                    }

                } else if (!PassSdkHelper.isSubscribed() && PassManager.isAuthenticated(App.appContext)) {
                    // Signed in but not subscribed: in-app subscription offer.
                    new SubscriptionDialog().show(getSupportFragmentManager(), "souscriptionIAP");
                } else {
                    showSubscribeDialog();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Callbacks from the action buttons for opinions, playlist and trailer.
     */
    final ActionButtonsView.ActionsListener actionsListener = new ActionButtonsView.ActionsListener() {
        @Override
        public final void onOpinionsClick() {
            // When the content is not playable or actions are disabled, the tap only closes the
            // opinions panel.
            if (actionsController.playable && actionsController.actionsEnabled) {
                if (PassSdkHelper.isSubscribed()) {
                    // Drops pending auto-hides and in-flight animations on every affected view so
                    // the next animation starts from the current state.
                    uiHandler.removeCallbacksAndMessages(null);
                    ViewCompat.animate(daysLeftView).cancel();
                    ViewCompat.animate(opinionsReveal).cancel();
                    ViewCompat.animate(actionMask).cancel();
                    ViewCompat.animate(playLayout).cancel();
                    ViewCompat.animate(playlistReveal).cancel();
                    ViewCompat.animate(toolbar).cancel();
                    // The playlist panel is faded out so the two panels are never shown together.
                    ViewAnimator.fadeOut(playlistReveal, 250, 0);
                    // A GONE panel is revealed; a visible one, or one still fading, is hidden, so
                    // the button toggles.
                    if (opinionsReveal.getVisibility() == View.GONE) {
                        ViewAnimator.revealFromBottom(opinionsReveal, App.appContext, App.mediumAnimTime);
                        ViewAnimator.fadeIn(actionMask, App.mediumAnimTime, 0);
                        ViewAnimator.fadeOut(playLayout, App.mediumAnimTime, 0);
                        ViewAnimator.fadeOut(toolbar, App.mediumAnimTime, 0);
                        if (hasDaysLeft) {
                            if (!App.castConnected) {
                                ViewAnimator.fadeOut(daysLeftView, App.mediumAnimTime, 0);
                            } else {
                                daysLeftView.setVisibility(View.GONE);
                            }
                        }

                        // While the panel is open the other buttons are hidden; marking the
                        // download holder selected makes the download handlers ignore taps, since
                        // they only react to an unavailable holder that is not selected.
                        actionsController.setPlaylistVisible(false);
                        actionsController.setOpinionsVisible(false);
                        actionsController.setTrailerVisible(false);
                        actionsController.downloadHolder.setAvailable(false);
                        actionsController.downloadHolder.selected = true;
                    } else {
                        ViewAnimator.hideToBottom(opinionsReveal, App.appContext, App.mediumAnimTime);
                        ViewAnimator.fadeOut(actionMask, App.mediumAnimTime, 0);
                        ViewAnimator.fadeIn(playLayout, App.mediumAnimTime, 0);
                        ViewAnimator.fadeIn(toolbar, App.mediumAnimTime, 0);
                        if (hasDaysLeft) {
                            if (!App.castConnected) {
                                ViewAnimator.fadeIn(daysLeftView, App.mediumAnimTime, 0);
                            } else {
                                daysLeftView.setVisibility(View.GONE);
                            }
                        }
                        updateActionButtons();
                    }
                    // The auto-hide fires after ten medium animation times unless skipNextReveal
                    // asked for the panel to stay open this once.
                    if (!skipNextReveal) {
                        uiHandler.postDelayed(hideOpinionsTask, App.mediumAnimTime * 10);
                    } else
                        skipNextReveal = false;
                    // Scrolls back to the top so the header area the panel belongs to is in view.
                    if (scrollOffset != 0) recyclerView.smoothScrollToPosition(0);
                } else if (!PassSdkHelper.isSubscribed() && PassManager.isAuthenticated(App.appContext)) {
                    new SubscriptionDialog().show(getSupportFragmentManager(), "souscriptionIAP");
                } else {
                    showSubscribeDialog();
                }
            } else {
                uiHandler.removeCallbacksAndMessages(null);
                hideOpinionsTask.run();
            }
        }

        @Override
        public final void onPlaylistClick() {
            // Toggles the watchlist state optimistically before the request returns, then shows
            // the playlist panel as confirmation and closes it after three medium animation times.
            if (actionsController.playable && actionsController.actionsEnabled) {
                if (PassSdkHelper.isSubscribed()) {
                    uiHandler.removeCallbacksAndMessages(null);
                    ViewCompat.animate(daysLeftView).cancel();
                    ViewCompat.animate(actionMask).cancel();
                    ViewCompat.animate(opinionsReveal).cancel();
                    ViewCompat.animate(playLayout).cancel();
                    ViewCompat.animate(playlistReveal).cancel();
                    ViewCompat.animate(toolbar).cancel();
                    ViewAnimator.fadeOut(opinionsReveal, 250, 0);
                    // The local flag flips first and selects which request is sent; the listener
                    // later overwrites it with the server's answer.
                    inWatchlist = !inWatchlist;
                    actionsController.setInWatchlist(inWatchlist);
                    if (inWatchlist)
                        opinionManager.addToPlaylist(detailData.informations.mvsContentId, uuid, AuthManager.token);
                    else
                        opinionManager.removeFromPlaylist(detailData.informations.mvsContentId, uuid, AuthManager.token, 0);
                    // The panel toggles independently of the watchlist flag: a GONE panel opens, a
                    // visible one closes.
                    if (playlistReveal.getVisibility() == View.GONE) {
                        ViewAnimator.revealFromBottom(playlistReveal, App.appContext, App.mediumAnimTime);
                        ViewAnimator.fadeIn(actionMask, App.mediumAnimTime, 0);
                        ViewAnimator.fadeOut(playLayout, App.mediumAnimTime, 0);
                        ViewAnimator.fadeOut(toolbar, App.mediumAnimTime, 0);
                        if (hasDaysLeft) {
                            if (!App.castConnected) {
                                ViewAnimator.fadeOut(daysLeftView, App.mediumAnimTime, 0);
                            } else {
                                daysLeftView.setVisibility(View.GONE);
                            }
                        }
                        actionsController.setPlaylistVisible(false);
                        actionsController.setOpinionsVisible(false);
                        actionsController.setTrailerVisible(false);
                        actionsController.downloadHolder.setAvailable(false);
                    } else {
                        ViewAnimator.hideToBottom(playlistReveal, App.appContext, App.mediumAnimTime);
                        ViewAnimator.fadeOut(actionMask, App.mediumAnimTime, 0);
                        ViewAnimator.fadeIn(playLayout, App.mediumAnimTime, 0);
                        ViewAnimator.fadeIn(toolbar, App.mediumAnimTime, 0);
                        if (hasDaysLeft) {
                            if (!App.castConnected) {
                                ViewAnimator.fadeIn(daysLeftView, App.mediumAnimTime, 0);
                            } else {
                                daysLeftView.setVisibility(View.GONE);
                            }
                        }
                        updateActionButtons();
                    }
                    uiHandler.postDelayed(hidePlaylistTask, App.mediumAnimTime * 3);
                    if (scrollOffset != 0) recyclerView.smoothScrollToPosition(0);
                } else if (!PassSdkHelper.isSubscribed() && PassManager.isAuthenticated(App.appContext)) {
                    new SubscriptionDialog().show(getSupportFragmentManager(), "souscriptionIAP");
                } else {
                    showSubscribeDialog();
                }
            } else {
                uiHandler.removeCallbacksAndMessages(null);
                hidePlaylistTask.run();
            }
            // Both refresh flags are raised on every playlist tap, including the guarded and
            // non-subscribed paths.
            SplashScreenActivity.refreshNeeded = true;
            needsRefresh = true;
        }

        @Override
        public final void onTrailerClick() {
            // Plays the trailer from the page JSON when available; otherwise the tap just closes
            // the opinions panel.
            if (actionsController.trailerAvailable) {
                Content playItem = new Content();
                playItem.kind = "trailer";
                playItem.contentId = detailData.informations.contentId;
                playItem.title = detailData.informations.title;
                if (!TextUtils.isEmpty(detailData.informations.urlImage34))
                    playItem.urlImage = detailData.informations.urlImage34;
                else
                    playItem.urlImage = detailData.informations.urlImage;

                PlayerActivity.playTrailer(detailData.json.toString(), DetailPageActivity.this);
            } else {
                uiHandler.removeCallbacksAndMessages(null);
                hideOpinionsTask.run();
            }
        }
    };
    /**
     * Download button handler for films, wired in renderPage only when the page has no episodes.
     * An unavailable holder shows the forbidden toast for subscribers or the subscribe dialog
     * otherwise, unless it is marked selected; an available one passes the current downloadState
     * as the action code.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!actionsController.downloadHolder.available) {
                if (!actionsController.downloadHolder.selected) {
                    if (PassSdkHelper.isSubscribed()) {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.download_forbidden), 0);
                    } else {
                        showSubscribeDialog();
                    }
                }
            } else if (PassSdkHelper.isSubscribed()) {
                // The vost flag is true only when the audio language contains both "VOST" and
                // "VF", ignoring case, so "VF/VOST" gives true and "VOST" alone gives false.
                onD2GBtnClicked(detailData.informations.contentId, detailData.informations.urlMedias, detailData.informations.title,
                        detailData.informations.editorialTitle, detailData.informations.summary, detailData.realisators, 0, 0,
                        !TextUtils.isEmpty(detailData.informations.audioLanguage)
                                && detailData.informations.audioLanguage.toUpperCase().contains("VOST")
                                && detailData.informations.audioLanguage.toUpperCase().contains("VF"),
                        detailData.informations.csa, detailData.informations.urlImage34, detailData.informations.urlImage169,
                        downloadState);
            } else {
                showSubscribeDialog();
            }
        }
    };
    /**
     * Callbacks from the DetailAdapter, which owns the in-list header, action row, episode list
     * and download buttons.
     */
    private final DetailAdapter.DetailListener adapterListener = new DetailAdapter.DetailListener() {
        @Override
        public final void onTouch2(MotionEvent event) {
            // Touches seen by the adapter are forwarded to the header layout, which is told not to
            // let its parent intercept them.
            headerLayout.requestDisallowInterceptTouchEvent(true);
            headerLayout.dispatchTouchEvent(event);
        }

        @Override
        public final void onUserRating(int rate) {
            actionsController.setRating(rate);
        }

        @Override
        public final void onPlaylistStatus(boolean onWatchlist) {
            actionsController.setInWatchlist(onWatchlist);
        }

        // Called once the adapter has loaded its data: it places the action row, applies the
        // subscription state, reveals the content and parses the themes for indexing.
        @Override
        public final void onDetailLoaded(JSONObject detailPageJson, boolean isSubscribed) {

            boolean isInMultiWindow;
            if (Build.VERSION.SDK_INT >= 24) {
                isInMultiWindow = isInMultiWindowMode();
            } else {
                isInMultiWindow = false;
            }

            // In multi-window mode the fixed top container is rebound to the controller, since
            // onViewBound only switches to the in-list row outside multi-window on non-type-1
            // devices.
            if (isInMultiWindow) {
                topActionsView = findViewById(R.id.topActionsContainer);
                if (actionsController == null)
                    actionsController = new ActionButtonsView();
                actionsController.init(topActionsView, opinionsReveal, playlistReveal, likeClickListener, dislikeClickListener, neutralClickListener, actionsListener);
            }

            DetailPageActivity.this.isSubscribed = isSubscribed;
            // Outside multi-window on non-type-1 devices topActionsView is the in-list row and is
            // simply shown or hidden; otherwise the fixed container fades in only if not already
            // visible.
            if (isSubscribed) {
                if (DeviceUtils.deviceType != 1 && !isInMultiWindow) {
                    topActionsView.setVisibility(View.VISIBLE);
                } else {
                    if (topActionsView.getVisibility() != View.VISIBLE)
                        ViewAnimator.fadeIn(topActionsView, 250, 100);
                }
            } else {
                if (DeviceUtils.deviceType != 1 && !isInMultiWindow) {
                    topActionsView.setVisibility(View.GONE);
                } else {
                    // Without a subscription on type-1 devices or in multi-window mode, the
                    // container stays visible but only the buttons that do not need a subscription
                    // remain.
                    actionsController.setPlaylistVisible(false);
                    actionsController.setOpinionsVisible(false);
                    actionsController.setLikeVisible(false);
                    actionsController.setDislikeVisible(false);
                    if (topActionsView.getVisibility() != View.VISIBLE)
                        ViewAnimator.fadeIn(topActionsView, 250, 100);
                }
            }

            // The adapter shows its own action items only for subscribers.
            if (adapter != null) {
                adapter.showAction = isSubscribed;
                adapter.notifyDataSetChanged();
            }
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
            if (detailContainer != null) {
                ViewAnimator.fadeIn(detailContainer, 250, 100);
            }
            updateActionButtons();

            // Themes are read from detailPerso.informations.themes; a missing key at any level
            // throws and the catch skips all theme recording. The lists are cleared first, so a
            // failure part-way leaves only the themes parsed before it.
            if (detailPageJson != null) {
                try {
                    JSONArray themes = detailPageJson.getJSONObject("detailPerso").getJSONObject("informations")
                            .getJSONArray("themes");

                    int themesCount = themes.length();
                    themeSlugs.clear();
                    themeNames.clear();

                    for (int i = 0; i < themesCount; i++) {
                        String displayName = themes.getJSONObject(i).getString("display");
                        String urlPage = themes.getJSONObject(i).getJSONObject("onClick").getString("URLPage");
                        // The slug is the text after the last slash of URLPage; with no slash,
                        // lastIndexOf gives -1 and the whole string is kept.
                        String slug = urlPage.substring(urlPage.lastIndexOf("/") + 1);

                        themeNames.add(displayName);
                        themeSlugs.add(slug);
                    }
                    recordThemeViews();
                } catch (Exception e) {
                }
            }

        }

        // Called when the adapter binds its in-list action row. Outside multi-window on non-type-1
        // devices it hides the fixed container and moves the controller onto that row; in every
        // case it re-applies the stored watchlist and rating so a freshly bound row shows the
        // current state.
        @Override
        public final void onViewBound(View view) {
            boolean isInMultiWindow = false;
            if (Build.VERSION.SDK_INT >= 24) {
                isInMultiWindow = isInMultiWindowMode();
            }
            // Each rebind replaces topActionsView, so later visibility changes in onDetailLoaded
            // target the in-list row.
            if (DeviceUtils.deviceType != 1 && !isInMultiWindow) {
                Logger.error("onSetActionView to adapter one");
                topActionsView.setVisibility(View.GONE);
                topActionsView = view;
                topActionsView.setVisibility(View.VISIBLE);
                actionsController.init(view, opinionsReveal, playlistReveal, likeClickListener, dislikeClickListener, neutralClickListener, actionsListener);
                updateActionButtons();
            }
            actionsController.setInWatchlist(inWatchlist);
            actionsController.setRating(actionsController.rating);
        }

        // Any positive saved position changes the label to "Reprendre"; zero or a negative
        // position leaves the text as it was.
        @Override
        public final void onPlaybackPosition(double position) {
            if (position > 0.0) {
                playEpisodeText.setText("Reprendre");
            }
        }

        // Labels the play button with the season and episode, prefixed with "Reprendre" on a new
        // line when playback will resume, and remembers the episode number for the play button.
        @Override
        public final void onNextEpisode(int season, int episode, boolean reprendre) {
            if (!reprendre) {
                playEpisodeText.setText("Saison " + season + " - \u00e9pisode " + episode);
            } else {
                playEpisodeText.setText("Reprendre\nSaison " + season + " - \u00e9pisode " + episode);
            }
            currentEpisode = episode;
        }

        // Reloads the list for another season. It acts only on a real change, finds that season's
        // page URL, fetches it into pageJson and reruns renderPage; a failed request or bad JSON
        // closes the activity.
        @Override
        public final void onSeasonChanged(int season) {
            if (currentSeason != season) {
                currentSeason = season;
                if (adapter != null) {
                    DetailAdapter detailAdapter = adapter;
                    // Episode summaries are turned off unless the chosen season is the one the
                    // adapter holds the next episode in.
                    if (currentSeason != detailAdapter.nextSeason) {
                        detailAdapter.episodeSummaries = false;
                    }
                }
                // If no season matches, contentUrl keeps its previous value and that page is
                // fetched again.
                int totalSeasons = detailData.seasons.size();
                for (int i = 0; i < totalSeasons; i++) {
                    if (season == detailData.seasons.get(i).seasonNumber) {
                        contentUrl = detailData.seasons.get(i).click.urlPage + "?get=" + App.pageSizeSmall + "&from=0";
                        break;
                    }
                }
                // A separate requester is used, so cancelling pageLoader in loadPage does not stop
                // this reload.
                new HttpRequester().request(true, contentUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                    @Override
                    public final void onSuccess(int statusCode, byte[] data) {
                        try {
                            pageJson = new JSONObject(new String(data));
                            renderPage();
                        } catch (Exception e) {
                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                            finish();
                        }
                    }

                    @Override
                    public final void onFailure(int statusCode, byte[] data) {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                        finish();
                    }
                });
            }
        }

        // Same rules as downloadClickListener, triggered from the adapter's own download button
        // with its holder.
        @Override
        public final void onActionClick(DownloadButtonHolder dlHolder) {
            if (!dlHolder.available) {
                if (!dlHolder.selected) {
                    if (PassSdkHelper.isSubscribed()) {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.download_forbidden), 0);
                    } else {
                        showSubscribeDialog();
                    }
                }
            } else if (PassSdkHelper.isSubscribed()) {
                onD2GBtnClicked(detailData.informations.contentId, detailData.informations.urlMedias, detailData.informations.title,
                        detailData.informations.editorialTitle, detailData.informations.summary, detailData.realisators, 0, 0,
                        !TextUtils.isEmpty(detailData.informations.audioLanguage)
                                && detailData.informations.audioLanguage.toUpperCase().contains("VOST")
                                && detailData.informations.audioLanguage.toUpperCase().contains("VF"),
                        detailData.informations.csa, detailData.informations.urlImage34, detailData.informations.urlImage169,
                        downloadState);
            } else {
                showSubscribeDialog();
            }
        }

        // Download tap on an episode card: the episode's id, media URL, number and image are used,
        // the title becomes "<show> Ep<number>", the season comes from the page, and the action
        // code is the state the adapter passes in.
        @Override
        public final void onEpisodeClick(Content item, DownloadButtonHolder dlHolder, int state) {
            if (!dlHolder.available) {
                if (!dlHolder.selected) {
                    if (PassSdkHelper.isSubscribed()) {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.download_forbidden), 0);
                    } else {
                        showSubscribeDialog();
                    }
                }
            } else if (PassSdkHelper.isSubscribed()) {
                onD2GBtnClicked(item.contentId, item.click.urlMedias,
                        detailData.informations.title + " Ep" + item.episodeNumber, item.episodeName, item.summary,
                        detailData.realisators, item.episodeNumber, detailData.informations.seasonNumber,
                        !TextUtils.isEmpty(detailData.informations.audioLanguage)
                                && detailData.informations.audioLanguage.toUpperCase().contains("VOST")
                                && detailData.informations.audioLanguage.toUpperCase().contains("VF"),
                        detailData.informations.csa, detailData.informations.urlImage34, item.urlImage, state);
            } else {
                showSubscribeDialog();
            }
        }
    };

    /**
     * Progress card opened by action 2 of onD2GBtnClicked; download callbacks update it while it
     * exists.
     */
    private DownloadCardDialog downloadPopup;
    /**
     * Snapshot of every stored stream, handed to the adapter as contentList and scanned by
     * updateDownloadState; it is reloaded on render, completion, ready and message events.
     */
    private ArrayList<StreamRecord> downloads = new ArrayList<>();
    /**
     * Entry the downloader reports as current, captured on render and when the progress card
     * opens.
     */
    private StreamRecord currentDownload = null;
    /**
     * Buttons on the progress card: resume needs a network connection, pause stops the downloader,
     * delete asks for confirmation, and play opens the player on the stored record and closes the
     * card.
     */
    private final DownloadCardDialog.DownloadCardListener popupListener = new DownloadCardDialog.DownloadCardListener() {
        @Override
        public final void onResume(StreamRecord entry) {
            // Without a connection the resume tap only shows a toast and the download stays
            // paused.
            if (NetworkUtils.isConnected(App.appContext)) {
                App.cacheDatabase.startDownload(entry.productId);
            } else {
                Toast.makeText(App.appContext, getString(R.string.connectToInternetFirst), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public final void onPause() {
            App.cacheDatabase.stopDownload(null);
        }

        // Films use the stored 3:4 image and series the stored 16:9 image in the confirmation
        // dialog.
        @Override
        public final void onDelete(StreamRecord entry) {
            if (detailData.episodes.size() <= 0) {
                showDeleteDialog(entry.productId, entry.title, null, entry.bitmap34, true);
            } else {
                showDeleteDialog(entry.productId, entry.title, null, entry.bitmap169, true);
            }
        }

        // The stored record itself travels in the intent as the "download" extra with the
        // "INTENT_NEW_PLAYBACK" action.
        @Override
        public final void onPlay(StreamRecord entry) {
            Intent intent = new Intent(DetailPageActivity.this, PlayerActivity.class);
            intent.putExtra("download", entry);
            intent.addFlags(268439552);
            intent.setAction("INTENT_NEW_PLAYBACK");
            startActivity(intent);

            if (downloadPopup != null && downloadPopup.dialog != null) {
                downloadPopup.dialog.dismiss();
            }
        }
    };
    /**
     * Action code for the download button, -1 until updateDownloadState replaces it with the value
     * returned by the download holder.
     */
    private int downloadState = -1;
    /**
     * Registered as the downloader's callback in onCreate and cleared in onDestroy. Each event
     * maps to one state code passed to the card, the adapter and the button: started, resumed and
     * queued 1, progress 2, paused 3, stopped 4, ready 5, license 6, failed, warned and message 7,
     * completed 0. Events arriving while paused are dropped.
     */
    private final OfflineDownloader.DownloadCallback downloadListener = new OfflineDownloader.DownloadCallback() {
        @Override
        public final void onStarted(StreamRecord entry) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 1);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 1);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 1);
            }
        }

        @Override
        public final void onProgress(StreamRecord entry, int progress) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 2);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 2);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 2);
            }
        }

        @Override
        public final void onLicenseRequested(StreamRecord entry) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    // The card receives no entry for this state, while the adapter and button
                    // still get the entry.
                    downloadPopup.update(null, 6);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 6);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 6);
            }
        }

        @Override
        public final void onPaused(StreamRecord entry) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 3);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 3);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 3);
            }
        }

        @Override
        public final void onFailed(StreamRecord entry, String reason) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 7);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 7);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 7);
            }
        }

        @Override
        public final void onResumed(StreamRecord entry) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 1);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 1);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 1);
            }
        }

        @Override
        public final void onQueued(StreamRecord entry) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 1);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 1);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 1);
            }
        }

        @Override
        public final void onWarned(StreamRecord entry, String reason) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 7);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 7);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 7);
            }
        }

        @Override
        public final void onCompleted(StreamRecord entry) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 0);
                }
                // Completion changes the stored data, so the whole stream list is reloaded before
                // redrawing.
                downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 0);
                    adapter.contentList = downloads;
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 0);
            }
        }

        @Override
        public final void onStopped(StreamRecord entry) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 4);
                }
                if (adapter != null) {
                    adapter.setSelectedItem(entry, 4);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 4);
            }
        }

        @Override
        public final void onReady(StreamRecord entry) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(entry, 5);
                }
                downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                if (adapter != null) {
                    adapter.contentList = downloads;
                    adapter.setSelectedItem(entry, 5);
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, entry, 5);
            }
        }

        @Override
        public final void onMessage(String message) {
            if (!isPaused) {
                if (downloadPopup != null) {
                    downloadPopup.update(null, 7);
                }
                downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                if (adapter != null) {
                    adapter.setSelectedItem(null, 7);
                    adapter.contentList = downloads;
                    adapter.notifyDataSetChanged();
                }
                updateDownloadState(downloads, null, 7);
            }
        }
    };

    /**
     * The final theme lists are created here, so they exist before any listener can clear them.
     */
    public DetailPageActivity() {
        themeNames = new ArrayList<>();
        themeSlugs = new ArrayList<>();
    }

    /**
     * Returns the last instance created or resumed.
     */
    public static DetailPageActivity getInstance() {
        return sInstance;
    }

    /**
     * Inflates the layout and toolbar, sets up drag-to-dismiss on API 21 and later, registers the
     * download callback, prepares the indexing client, reads the profile token, computes the
     * backdrop size and starts loading the intent's page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_page);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
        }

        // dragLayout and dragListener exist only on API 21 and later; onPause and onResume use the
        // same version check before touching them.
        if (Build.VERSION.SDK_INT >= 21) {
            dragLayout = (ElasticDragDismissFrameLayout) findViewById(R.id.draggableFrame);
            dragListener = new ElasticDragDismissFrameLayout.ActivityDismissListener(this);
        }

        // onResume's rating prompt only appears once casting has started after this reset.
        App.castStarted = false;

        sInstance = this;
        pageLoader = new HttpRequester();

        // The downloader holds one callback, so opening this activity replaces any previous
        // listener.
        App.cacheDatabase.callback = downloadListener;

        apiClient = new SmartLockApiClient.ApiClientBuilder(this).addApi(AppIndex.API).build();

        uuid = PassSdkHelper.getDefaultProfileEncodedToken();

        // The backdrop size is divided by the medium scale on low-resolution devices and again by
        // the large scale on low-memory ones, rounding up: a width of 1280 with a scale of 1.5
        // becomes ceil(853.33) = 854.
        posterWidth = App.resources.getInteger(R.integer.detail169W);
        posterHeight = App.resources.getInteger(R.integer.detail169H);
        if (DeviceUtils.resolutionType == 0) {
            posterWidth = (int) Math.ceil(posterWidth / App.textScaleMedium);
            posterHeight = (int) Math.ceil(posterHeight / App.textScaleMedium);
        }
        if (DeviceUtils.lowMemory) {
            posterWidth = (int) Math.ceil(posterWidth / App.textScaleLarge);
            posterHeight = (int) Math.ceil(posterHeight / App.textScaleLarge);
        }

        loadPage(getIntent());
    }

    /**
     * A reused instance loads the new page here; isNewIntent keeps onResume's refresh branch from
     * running on top of it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isNewIntent = true;
        loadPage(intent);
    }

    /**
     * Resets page state, empties the list, hides the content behind the spinner, records the URL
     * in the history and fetches the page. "detailPage" and "detailSeason" lay out the response
     * directly, "detailShow" first fetches its first season, and a null intent or any failure
     * closes the activity with an error toast.
     */
    private void loadPage(Intent intent) {
        updateNavigationIcon(this, toolbar);
        if (intent != null) {
            // Cancels any page or opinion request still in flight so a late response from the
            // previous page cannot render over this one.
            pageLoader.cancel();
            opinionManager.requester.cancel();

            hasDaysLeft = false;
            isAdult = false;
            this.isSeasonView = false;

            // Clearing the carried-over adapter values matters because renderPage copies
            // skipNextEpisode, guaranteeText and the suggested themes from the old adapter into
            // the new one.
            if (adapter != null) {

                DetailAdapter detailAdapter = adapter;
                int itemCount = detailAdapter.items.size();
                detailAdapter.items.clear();
                detailAdapter.notifyItemRangeRemoved(0, itemCount);

                adapter.showAction = false;
                adapter.showSummaries = false;
                adapter.skipNextEpisode = false;
                adapter.guaranteeText = null;
                adapter.setSuggestThemes(null);
            }

            // These views are null on the first call from onCreate, since doLayout has not bound
            // them yet.
            if (detailContainer != null) {
                ViewCompat.animate(detailContainer).cancel();
                detailContainer.setVisibility(View.GONE);
            }

            if (recyclerView != null) {
                ViewCompat.animate(recyclerView).cancel();
                recyclerView.setVisibility(View.GONE);
            }

            if (backdrop != null) {
                ViewCompat.animate(backdrop).cancel();
                backdrop.setVisibility(View.GONE);
            }

            if (loadingBar != null) {
                ViewCompat.animate(loadingBar).cancel();
                loadingBar.setVisibility(View.VISIBLE);
            }

            // Both extras may be null; a null type makes the later switch throw, which the catch
            // turns into a toast and finish.
            pageUrl = intent.getStringExtra("URLPage");
            pageType = intent.getStringExtra("type");

            // A URL already in the history is not pushed again: after A, B, A the history stays
            // [A, B], so back from the second A reopens A and drops B.
            if (!urlHistory.contains(pageUrl)) {
                urlHistory.add(pageUrl);
                typeHistory.add(pageType);
            }

            // The response is parsed as JSON and routed by pageType; an unknown type leaves the
            // spinner showing and renders nothing.
            pageLoader.request(true, pageUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                @Override
                public final void onSuccess(int statusCode, byte[] response) {
                    try {
                        JSONObject item = new JSONObject(new String(response));
                        switch (pageType) {
                            case "detailPage":
                                Logger.debug("== type ==> detailPage");
                                pageJson = item;
                                contentUrl = pageUrl;
                                doLayout();
                                break;
                            // Season pages keep the page URL but give the adapter a paged URL
                            // starting at item 0.
                            case "detailSeason":
                                Logger.debug("== type ==> detailSeason");
                                pageJson = item;
                                isSeasonView = true;
                                contentUrl = pageUrl + "?get=" + App.pageSizeSmall + "&from=0";
                                doLayout();
                                break;
                            // Show pages only carry the season list, so the first season's page is
                            // fetched and shown as a season view; an empty list throws and ends in
                            // the error toast.
                            case "detailShow":
                                Logger.debug("== type ==> detailShow");
                                final ShowDetail detail = new ShowDetail();
                                ShowDetail.parse(detail, item.getJSONObject("detail"));

                                // The nested request reuses pageLoader, so a new loadPage also
                                // cancels this second step.
                                pageLoader.request(true, detail.seasons.get(0).click.urlPage + "?get=" + App.pageSizeSmall + "&from=0", null, null, 1, new HttpRequester.ResponseCallback() {
                                    @Override
                                    public final void onSuccess(int statusCode, byte[] response) {
                                        try {
                                            pageJson = new JSONObject(new String(response));
                                            isSeasonView = true;
                                            contentUrl = detail.seasons.get(0).click.urlPage + "?get=100&from=0";
                                            doLayout();
                                        } catch (Exception e) {
                                            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public final void onFailure(int statusCode, byte[] response) {
                                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                                        finish();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                        finish();
                    }
                }

                @Override
                public final void onFailure(int statusCode, byte[] response) {
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
                    finish();
                }
            });
        } else {
            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
            finish();
        }
    }

    /**
     * Binds each view the first time through and leaves it bound afterwards, resets the visibility
     * of the header pieces, re-initialises the action controller, schedules the scroll reset and
     * renders. A null pageJson closes the activity.
     */
    private void doLayout() {
        if (pageJson != null) {
            if (recyclerView == null) {
                recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                gridManager = new GridLayoutManager(App.appContext, spanCount, GridLayoutManager.VERTICAL, false);
                gridManager.setSmoothScrollbarEnabled(true);
                recyclerView.setLayoutManager(gridManager);
                recyclerView.setVerticalScrollBarEnabled(true);
                recyclerView.setHasFixedSize(true);
                // The listener is removed before being added so the RecyclerView holds a single
                // registration.
                recyclerView.removeOnScrollListener(scrollListener);
                recyclerView.addOnScrollListener(scrollListener);
                gridManager.setSpanSizeLookup(spanLookup);
            }

            if (detailContainer == null) {
                detailContainer = findViewById(R.id.detailPageContainer);
            }

            if (headerLayout == null) {
                headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
            }

            updateHeaderHeight();

            if (actionMask == null) {
                actionMask = findViewById(R.id.actionMask);
            }

            if (daysLeftView == null) {
                daysLeftView = findViewById(R.id.rootViewDaysLeft);
            }

            if (daysLeftView != null) {
                daysLeftView.setVisibility(View.GONE);
            }

            if (opinionsReveal == null) {
                opinionsReveal = findViewById(R.id.opinionsReveal);
            }

            if (playlistReveal == null) {
                playlistReveal = findViewById(R.id.playlistReveal);
            }

            Logger.error("doLayout --> actionViewLayout = findViewById(R.id.actionButtons)");
            if (topActionsView == null) {
                topActionsView = findViewById(R.id.topActionsContainer);
            }

            if (topActionsView != null) {
                // The fixed action container stays hidden until onDetailLoaded decides where the
                // action row goes.
                topActionsView.setVisibility(View.GONE);
            }

            if (actionsController == null) {
                actionsController = new ActionButtonsView();
            }
            // init runs on every layout so the controller is bound to the fixed container again
            // after the adapter moved it.
            actionsController.init(topActionsView, opinionsReveal, playlistReveal, likeClickListener, dislikeClickListener, neutralClickListener, actionsListener);

            if (rootLayout == null) {
                rootLayout = (CoordinatorLayout) findViewById(R.id.rootView);
            }

            if (loadingBar == null) {
                loadingBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
            }

            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }

            if (backdrop == null) {
                backdrop = (ImageView) findViewById(R.id.backdrop);
            }

            if (backdrop != null) {
                backdrop.setVisibility(View.GONE);
            }

            if (playLayout == null) {
                playLayout = (FrameLayout) findViewById(R.id.layoutPlay);
            }

            if (playLayout != null) {
                playLayout.setOnClickListener(playClickListener);
            }

            if (playPicto == null) {
                playPicto = (TextView) findViewById(R.id.playPicto);
            }

            if (playPicto != null) {
                playPicto.setTypeface(CPlayFont.fontBold);
            }

            // Needs playPicto and daysLeftView, which are bound above; it dereferences both.
            updatePlayButton(App.castConnected, false);

            if (playEpisodeText == null) {
                playEpisodeText = (TextView) findViewById(R.id.playEpisode);
            }

            if (playEpisodeText != null) {
                playEpisodeText.setTypeface(CPlayFont.fontLight);
                // The episode label stays empty until onNextEpisode or onPlaybackPosition fills
                // it.
                playEpisodeText.setText(null);
            }

            // A layout without the mask only loses the tap-to-close behaviour; the exception is
            // ignored.
            try {
                findViewById(R.id.actionMask).setOnClickListener(maskClickListener);
            } catch (Exception ex) {
            }

            delayHandler.post(resetScrollTask);
            // Span count is recomputed before renderPage builds the new adapter.
            updateSpanCount();
            updateActionButtons();
            renderPage();
        } else {
            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
            finish();
        }
    }

    /**
     * Computes the header height in pixels. Portrait, device type 1, outside multi-window: three
     * fifths of the screen height minus status and action bars, so 1920, 72 and 168 give 1152 - 72
     * - 168 = 912. Other portrait cases use a 16:9 box on the width (1080 gives 607). Landscape
     * uses three fifths of the height (1080 gives 648).
     */
    private void updateHeaderHeight() {

        boolean isInMultiWindow = false;
        if (Build.VERSION.SDK_INT >= 24) {
            isInMultiWindow = isInMultiWindowMode();
        }
        if (!DeviceUtils.isLandscape(App.appContext)) {
            if (DeviceUtils.deviceType == 1) {
                if (!isInMultiWindow) {
                    headerHeight = DeviceUtils.getScreenHeight(App.appContext) * 3 / 5
                            - DeviceUtils.getStatusBarHeight(App.appContext)
                            - DeviceUtils.getActionBarHeight(App.appContext);
                } else {
                    headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 9 / 16;
                }
            } else {
                headerHeight = DeviceUtils.getScreenWidth(App.appContext) * 9 / 16;
            }
        } else {
            headerHeight = DeviceUtils.getScreenHeight(App.appContext) * 3 / 5;
        }

        // The height is written into the existing layout params and takes effect on the next
        // layout pass.
        headerLayout.getLayoutParams().height = headerHeight;

    }

    /**
     * Column counts: portrait or multi-window gives 2, 2 and 3 for device types 1, 2 and 3;
     * landscape gives 3, 4 and 4. Any other device type keeps the previous value.
     */
    private void updateSpanCount() {
        boolean isInMultiWindow = false;
        if (Build.VERSION.SDK_INT >= 24) {
            isInMultiWindow = isInMultiWindowMode();
        }
        if (!DeviceUtils.isLandscape(App.appContext) || isInMultiWindow) {
            switch (DeviceUtils.deviceType) {
                case 1:
                    spanCount = 2;
                    break;
                case 2:
                    spanCount = 2;
                    break;
                case 3:
                    spanCount = 3;
                    break;
            }
        } else {
            switch (DeviceUtils.deviceType) {
                case 1:
                    spanCount = 3;
                    break;
                case 2:
                    spanCount = 4;
                    break;
                case 3:
                    spanCount = 4;
                    break;
            }
        }

        // gridManager is null until doLayout first runs, so early configuration changes only
        // update the field.
        if (gridManager != null) gridManager.setSpanCount(spanCount);
    }

    /**
     * Builds the page from pageJson: either an error state or the full detail view with backdrop,
     * rating badge, new adapter, countdown, tracking and download state. Any JSONException stops
     * rendering at the failing step without a message.
     */
    private void renderPage() {
        try {
            actionsController.setRating(-100);
            Vitrine current = new Vitrine();
            Vitrine.parse(current, pageJson.getJSONObject("currentPage"));

            // An "error" template fills a message dialog from the top-level title, text and code,
            // each skipped when missing; codes containing "CAT-" or "cat-" show the empty-state
            // view instead of the dialog.
            if (!TextUtils.isEmpty(current.displayTemplate) && current.displayTemplate.equals("error")) {
                MessageDialog errorDialog = new MessageDialog();
                try {
                    errorDialog.title = pageJson.getString("title");
                } catch (JSONException e) {
                }
                try {
                    errorDialog.message = pageJson.getString("text");
                } catch (JSONException e) {
                }
                try {
                    errorDialog.extra = pageJson.getString("code");
                } catch (JSONException e) {
                }
                if (errorDialog.extra.contains("CAT-") || errorDialog.extra.contains("cat-")) {
                    EmptyState emptyHolder = new EmptyState(findViewById(R.id.emptyLayout), App.appContext);
                    emptyHolder.showLabyrinth(true);
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                } else {
                    MessageDialog.showMessageWithView(DetailPageActivity.this, rootLayout, errorDialog);
                }
            } else {
                // detailData is replaced on every render, so listeners always see the page
                // currently shown.
                detailData = new ShowDetail();
                ShowDetail.parse(detailData, pageJson.getJSONObject("detail"));
                ShowDetail showDetail = detailData;
                try {
                    // Each person is recorded under "biographie/<url>-<name>", with the name
                    // lower-cased and spaces turned into dashes: url 42 and "Some Name" give
                    // "biographie/42-some-name".
                    int nbrActor = showDetail.persons.size();
                    for (int i = 0; i < nbrActor; i++) {
                        String url = "biographie/" + showDetail.persons.get(i).url + "-" + showDetail.persons.get(i).name.toLowerCase().replace(" ", "-");
                        recordView(showDetail.persons.get(i).name, url);
                    }
                } catch (Exception e) {
                }

                // Pages without episodes are films: their download button is wired here and they
                // are recorded under "film/".
                if (detailData.episodes.size() <= 0) {
                    actionsController.downloadHolder.d2gButton.setOnClickListener(downloadClickListener);
                    try {
                        titleKey = detailData.informations.title;
                        // A film titled "The Big Day" with id 123 gives the slug
                        // "film/123-the-big-day".
                        pageSlug = "film/" + detailData.informations.contentId + "-" + detailData.informations.title.toLowerCase().replace(" ", "-");
                        recordView(titleKey, pageSlug);
                    } catch (Exception e) {
                    }

                    Analytics.trackScreen("Programmes", "Recurrent", titleKey, null);
                } else {
                    try {
                        titleKey = detailData.informations.title;
                        // Series are recorded under "serie/", and their screen name is tracked
                        // with the season number appended.
                        pageSlug = "serie/" + detailData.informations.contentId + "-" + detailData.informations.title.toLowerCase().replace(" ", "-");
                        recordView(titleKey, pageSlug);
                    } catch (Exception e) {
                    }

                    try {
                        Analytics.trackScreen("Programmes", "Recurrent", titleKey + " - " + detailData.informations.seasonNumber, null);
                    } catch (Exception e) {
                    }
                }

                // The adult flag comes from the editorial title containing that phrase in lower
                // case; it is only ever set to true here, and loadPage clears it.
                if (!TextUtils.isEmpty(detailData.informations.editorialTitle) && detailData.informations.editorialTitle.toLowerCase().contains("cin\u00e9ma \u00e9rotique")) {
                    isAdult = true;
                }

                // Content without a positive season number shows its container and hides the
                // spinner at once.
                currentSeason = detailData.informations.seasonNumber;
                if (currentSeason <= 0) {
                    detailContainer.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }

                // The "[uuid]" placeholder becomes the profile token, or "[no_reco]" without one,
                // and the content id is added with "&" when a query already exists: "x?a=1" with
                // id 55 gives "x?a=1&id=55", "x" gives "x?id=55".
                recoUrl = current.urlVitrine;
                if (!TextUtils.isEmpty(uuid)) {
                    recoUrl = recoUrl.replace("[uuid]", uuid);
                } else {
                    recoUrl = recoUrl.replace("[uuid]", "[no_reco]");
                }
                // Only the separator changes between the two branches.
                if (recoUrl.contains("?")) {
                    recoUrl = recoUrl + "&id=" + detailData.informations.contentId;
                } else {
                    recoUrl = recoUrl + "?id=" + detailData.informations.contentId;
                }

                // On type-1 devices that are neither low-memory nor low-resolution, part of the
                // 16:9 image URL is rewritten before loading.
                if (!DeviceUtils.lowMemory
                        && DeviceUtils.resolutionType != 0
                        && DeviceUtils.deviceType == 1) {
                    try {
                        detailData.informations.urlImage169 = detailData.informations.urlImage169.replace("1226", "1217");
                    } catch (Exception ex) {
                    }
                }

                try {
                    backdrop.setImageBitmap(null);
                    backdrop.setVisibility(View.VISIBLE);

                    // The shrink factor reduces the requested size: 1.4 on device type 1, 1.1 in
                    // landscape, 1.3 otherwise.
                    float shrink;
                    if (DeviceUtils.deviceType == 1) {
                        shrink = 1.4F;
                    } else if (DeviceUtils.isLandscape(App.appContext)) {
                        shrink = 1.1F;
                    } else {
                        shrink = 1.3F;
                    }

                    // With posterWidth 1024, textScale 1 and shrink 1.4, the request width is
                    // (int) 731.4 = 731.
                    int w = (int) (posterWidth / App.textScale / shrink);
                    int h = (int) (posterHeight / App.textScale / shrink);

                    String posterUrl = detailData.informations.urlImage169;
                    if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix) {
                        posterUrl = AppStartup.thumborUrl.replace("{resolutionXY}", w + "x" + h)
                                + "/" + posterUrl.replace("http://", "");
                    }

                    Logger.error(posterUrl + " " + w + "x" + h);

                    App.imageLoader.load(posterUrl)
                            .placeholder(new ColorDrawable(0))
                            .error(new ColorDrawable(0))
                            .resize(w, h)
                            .centerCrop()
                            .into(backdrop, null);

                } catch (OutOfMemoryError ex) {
                    // Running out of memory while loading the backdrop drops the image cache
                    // instead of crashing.
                    App.clearImageCache();
                }

                // The age badge exists only outside device type 1: codes 2 to 5 show the matching
                // picto string and any other code hides it.
                if (DeviceUtils.deviceType != 1) {
                    try {
                        TextView csaText = (TextView) findViewById(R.id.csaCode);
                        if (csaText != null) {
                            csaText.setTypeface(CPlayFont.fontBold);
                            switch (detailData.informations.csa) {
                                case 2:
                                    csaText.setText(App.resources.getString(R.string.picto_csa_10));
                                    csaText.setVisibility(View.VISIBLE);
                                    break;
                                case 3:
                                    csaText.setText(App.resources.getString(R.string.picto_csa_12));
                                    csaText.setVisibility(View.VISIBLE);
                                    break;
                                case 4:
                                    csaText.setText(App.resources.getString(R.string.picto_csa_16));
                                    csaText.setVisibility(View.VISIBLE);
                                    break;
                                case 5:
                                    csaText.setText(App.resources.getString(R.string.picto_csa_18));
                                    csaText.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    csaText.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                updateActionButtons();

                // Values set on the previous adapter carry over into the new one; loadPage clears
                // them first, so they survive only re-renders of the same page such as season or
                // configuration changes.
                boolean skipNext;
                SpannableString guarantee;
                String suggestThemes;
                if (adapter != null) {
                    guarantee = adapter.guaranteeText;
                    suggestThemes = adapter.suggestThemesHtml;
                    skipNext = adapter.skipNextEpisode;
                } else {
                    skipNext = false;
                    suggestThemes = null;
                    guarantee = null;
                }

                // A new adapter is built on every render, with the download list and current entry
                // captured before this render's sync below.
                adapter = new DetailAdapter(DetailPageActivity.this,
                        contentUrl,
                        detailData,
                        recoUrl,
                        downloads,
                        currentDownload,
                        adapterListener,
                        headerHeight);
                adapter.showAction = isSubscribed;
                adapter.skipNextEpisode = skipNext;
                if (!TextUtils.isEmpty(guarantee)) {
                    adapter.guaranteeText = guarantee;
                }
                if (!TextUtils.isEmpty(suggestThemes)) {
                    adapter.setSuggestThemes(suggestThemes);
                }

                recyclerView.setAdapter(adapter);

                // The countdown appears only for 1 to 29 days left; 0, negative or 30 and more
                // leave it hidden.
                int daysLeft = DateUtils.getDaysLeft(detailData.informations.availabilityEndDate);
                if (daysLeft > 0 && daysLeft < 30) {
                    hasDaysLeft = true;

                    TextView daysLeftText = (TextView) findViewById(R.id.daysLeftText);
                    if (daysLeftText != null) {
                        daysLeftText.setTypeface(CPlayFont.fontLight);
                        daysLeftText.setText(daysLeft + "j");
                    }

                    ProgressBar daysLeftProgress = (ProgressBar) findViewById(R.id.daysLeftProgress);
                    if (daysLeftProgress != null) {

                        // Fewer than 8 days turns the ring to the warning colour.
                        if (daysLeft < 8) {
                            daysLeftProgress.getProgressDrawable().setColorFilter(App.resources.getColor(R.color.progressDaysLeftWarning), PorterDuff.Mode.SRC_IN);
                        }

                        daysLeftProgress.setMax(360);

                        // The ring covers 360 steps for 30 days, 12 steps a day: 10 days left
                        // gives 120.
                        int progress = daysLeft * 360 / 30;

                        daysLeftProgress.setProgress(progress);

                        // The ring is rotated by -progress - 90 degrees, so 10 days (progress 120)
                        // gives -210.
                        daysLeftProgress.setRotation(progress * -1 - 90);
                    }

                    // The badge stays hidden while casting.
                    if (!App.castConnected) {
                        daysLeftView.setVisibility(View.VISIBLE);
                    } else {
                        daysLeftView.setVisibility(View.GONE);
                    }
                }

                // Opinion callbacks and tracking need a profile token, so without one the rating
                // and playlist state are never fetched.
                if (!TextUtils.isEmpty(uuid)) {
                    opinionManager.listener = opinionListener;
                    trackPageView();
                }

                if (adapter != null) {
                    adapter.loadVitrine(true);
                    adapter.refreshSwitch();
                }

                // The list starts at the top again; calling onScrolled with a zero delta keeps
                // scrollOffset at 0 and the header untranslated.
                scrollOffset = 0;
                ViewCompat.setTranslationY(headerLayout, scrollOffset);
                scrollListener.onScrolled(recyclerView, 0, scrollOffset);

                // The download list and current entry are re-read from the downloader so state
                // missed while paused is shown again.
                downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                currentDownload = App.cacheDatabase.getCurrentEntry();
                adapter.contentList = downloads;
                adapter.setSelectedItem(currentDownload, App.cacheDatabase.downloadState);
                adapter.notifyDataSetChanged();

                // The button state uses the same list, entry and state code as the adapter.
                updateDownloadState(downloads, currentDownload, App.cacheDatabase.downloadState);

                ViewAnimator.fadeIn(recyclerView, 150, 0);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Sends the page-view and the three opinion tracking requests.
     */
    private void trackPageView() {
        // Season views track by the show's mvsContentId, films by the content's own; the title
        // always comes from the content.
        if (!isSeasonView) {
            opinionManager.trackPageView(detailData.informations.mvsContentId, uuid, AuthManager.token);
            opinionManager.trackLike(detailData.informations.mvsContentId, detailData.informations.title, uuid, AuthManager.token);
            opinionManager.trackNeutral(detailData.informations.mvsContentId, detailData.informations.title, uuid, AuthManager.token);
            opinionManager.trackDislike(detailData.informations.mvsContentId, detailData.informations.title, uuid, AuthManager.token);
        } else {
            opinionManager.trackPageView(detailData.showInfo.mvsContentId, uuid, AuthManager.token);
            opinionManager.trackLike(detailData.showInfo.mvsContentId, detailData.informations.title, uuid, AuthManager.token);
            opinionManager.trackNeutral(detailData.showInfo.mvsContentId, detailData.informations.title, uuid, AuthManager.token);
            opinionManager.trackDislike(detailData.showInfo.mvsContentId, detailData.informations.title, uuid, AuthManager.token);
        }
    }

    /**
     * True only between onNewIntent and the next onPause, so it blocks the refresh branch for the
     * resume that follows a new intent.
     */
    private boolean isNewIntent;

    /**
     * Mutes download callbacks and detaches drag-to-dismiss while the activity is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        isNewIntent = false;

        // Same version check as onCreate, which only creates dragLayout on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            dragLayout.removeListener(dragListener);
        }
    }

    /**
     * Reclaims the static instance, cast listener and drag listener. When returning without a new
     * intent after a rating or playlist change, it refreshes tracking and recommendations, may
     * prompt for a rating, and redraws the episode cards.
     */
    @Override
    protected void onResume() {
        super.onResume();

        sInstance = this;
        updateNavigationIcon(this, toolbar);
        DeviceUtils.enterFullscreen(this);
        isPaused = false;

        if (Build.VERSION.SDK_INT >= 21) {
            dragLayout.addListener(dragListener);
        }

        // The cast state holder keeps one listener, so the activity resumed last receives cast
        // changes.
        App.castStateHolder.listener = connectionListener;

        // The flag is cleared before the refresh, so one change triggers one refresh.
        if (!isNewIntent && needsRefresh) {
            needsRefresh = false;

            // The profile token is read again because it may have changed while this activity was
            // in the background.
            uuid = PassSdkHelper.getDefaultProfileEncodedToken();
            if (detailData != null && !TextUtils.isEmpty(uuid)) {
                trackPageView();

                if (adapter != null) {
                    adapter.skipNextEpisode = false;
                    adapter.loadVitrine(false);
                    adapter.refreshSwitch();
                }

                // Without a subscription castStarted is reset, so no rating prompt can follow.
                if (!isSubscribed) {
                    App.castStarted = false;
                }
                // After a cast session, a subscribed profile whose rating is 0 or -2 gets the
                // opinions panel opened 1300 ms later; skipNextReveal keeps it open until the user
                // acts.
                if (PassSdkHelper.isDefaultProfileNotation() && App.castStarted && isSubscribed
                        && (actionsController.rating == 0 || actionsController.rating == -2)) {
                    App.castStarted = false;
                    updateActionButtons();
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            skipNextReveal = true;
                            actionsListener.onOpinionsClick();
                        }
                    }, 1300L);
                }
            }
        }

        // Episode cards are redrawn on every resume; any exception ends the loop without a
        // message.
        if (adapter != null && adapter.getItemCount() > 0) {

            DetailAdapter detailAdapter = adapter;
            try {
                int count = detailAdapter.items.size();
                for (int i = 0; i < count; i++) {
                    if (((Content) detailAdapter.items.get(i)).kind.equals("episode")) {
                        detailAdapter.notifyItemChanged(i);
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Applies the visibility rules for the action buttons: like and dislike need a subscription
     * and non-adult content, playlist and opinions need non-adult content, play and trailer need a
     * media URL, and the download button needs the content in the D2G offer plus remote enabling.
     * Season views hide play and download. Before the first render detailData is null and the
     * catch skips the rest.
     */
    private void updateActionButtons() {
        try {
            actionsController.setLikeVisible(!isAdult && isSubscribed);
            actionsController.setDislikeVisible(!isAdult && isSubscribed);
            actionsController.setPlaylistVisible(!isAdult);
            actionsController.setOpinionsVisible(!isAdult);

            if (!TextUtils.isEmpty(detailData.informations.urlMedias)) {
                actionsController.setPlayVisible(true);
                actionsController.setTrailerVisible(true);
            } else {
                actionsController.setPlayVisible(false);
                actionsController.setTrailerVisible(false);
            }
            actionsController.downloadHolder.setAvailable(detailData.informations.availableInD2GOnDevice);

            actionsController.downloadHolder.setButtonVisible(detailData.informations.isInOfferForD2G && RemoteConfiguration.isDownloadEnabled());

            // Clearing selected makes the download handlers react to taps again after a panel
            // closes.
            actionsController.downloadHolder.selected = false;

            if (isSeasonView) {
                actionsController.setPlayVisible(false);
                actionsController.downloadHolder.setButtonVisible(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Title and slug of the page view recorded in renderPage; onStop ends that view with them.
     */
    private String titleKey, pageSlug;

    /**
     * Home clears the history and closes the page; share sends a text with the title and a web
     * link; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                urlHistory.clear();
                typeHistory.clear();
                finish();
                break;
            case R.id.shareMenu: {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    if (Build.VERSION.SDK_INT >= 21) {
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    } else {
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    }
                    share.putExtra(Intent.EXTRA_SUBJECT, "Recommand\u00e9 sur CINEBOX");
                    String progTitle = detailData.informations.title;
                    String shareUrl;
                    // Season views use the show's title in the text but the season's title in the
                    // link.
                    if (isSeasonView) {
                        progTitle = detailData.showInfo.title;
                        shareUrl = httpBaseUri + "serie/" + detailData.informations.contentId + "-";
                        shareUrl += detailData.informations.title.toLowerCase().replace(" ", "-");
                        // Dashes left by " - " in titles are collapsed: "Part - Two" becomes
                        // "part---two" and then "part-two".
                        shareUrl = shareUrl.replace("---", "-").replace("--", "-");
                    } else {
                        shareUrl = httpBaseUri + "film/" + detailData.informations.contentId + "-";
                        shareUrl += detailData.informations.title.toLowerCase().replace(" ", "-");
                        shareUrl = shareUrl.replace("---", "-").replace("--", "-");
                    }
                    share.putExtra(Intent.EXTRA_TEXT, "Je vous recommande \"" + progTitle + "\"\n\n" + shareUrl + "\n\nEnvoy\u00e9 depuis l'application CINEBOX Android");
                    startActivity(Intent.createChooser(share, "Partager avec..."));
                } catch (Exception e) {
                }
                break;
            }
            default:
                retValue = super.onOptionsItemSelected(item);
                break;

        }
        return retValue;
    }

    /**
     * Sets the play icon for the cast state; while casting it also sends a background request and
     * hides the days-left badge, otherwise it restores the badge when the content has one. The
     * icon fades in when animate is true and appears at once otherwise.
     */
    private void updatePlayButton(boolean isCastConnected, boolean animate) {
        playPicto.setVisibility(View.GONE);

        if (isCastConnected) {
            playPicto.setText(App.resources.getString(R.string.ic_cast));
            BackgroundRequest.send();
            daysLeftView.setVisibility(View.GONE);
        } else {
            playPicto.setText(App.resources.getString(R.string.ic_play_detail_page));
            if (hasDaysLeft) {
                daysLeftView.setVisibility(View.VISIBLE);
            }
        }

        if (animate) {
            ViewAnimator.fadeIn(playPicto, 250, 0);
        } else {
            playPicto.setVisibility(View.VISIBLE);
        }

        try {
            updateActionButtons();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the layout in place: new span count, new header height and a full re-render of the
     * stored page; without page data the activity closes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();

        if (pageJson != null) {
            updateHeaderHeight();
            renderPage();
        } else {
            ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), 0);
            finish();
        }
    }

    /**
     * Detaches the download callback and scroll listeners, drops delayed tasks, opens the splash
     * screen when it has no live instance, and clears the image cache.
     */
    @Override
    protected void onDestroy() {
        App.cacheDatabase.callback = null;
        if (recyclerView != null)
            recyclerView.clearOnScrollListeners();
        delayHandler.removeCallbacksAndMessages(null);
        if (SplashScreenActivity.getInstance() == null)
            startActivity(new Intent(this, SplashScreenActivity.class));
        App.clearImageCache();
        super.onDestroy();
    }

    /**
     * Records a view of a page with the indexing client: the slug is appended to both base URIs
     * and sent as a view action, and the callback only logs the outcome. Any exception is ignored.
     */
    private void recordView(final String title, String url) {
        try {
            // Triple dashes from " - " in names become one dash.
            url = url.replace("---", "-");
            final Uri mAppUri = appIndexUri.buildUpon().appendPath(url).build();
            final Uri webUrl = httpBaseUri.buildUpon().appendPath(url).build();

            // The client is connected on each recording; onStop disconnects it.
            apiClient.connect();

            Action viewAction = Action.newAction("http://schema.org/ViewAction", title, webUrl, mAppUri);

            AppIndex.AppIndexApi.a(apiClient, viewAction).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(CredentialResult result) {
                    com.google.android.gms.common.api.Status status = (com.google.android.gms.common.api.Status) result;
                    if (status != null && status.c()) {
                        Logger.debug("App Indexing API: Recorded recipe " + title + " - view successfully.");
                    } else {
                        Logger.error("App Indexing API: There was an error recording the recipe view.");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Ends the view started by recordView for the same slug; it does not connect the client, so it
     * relies on an earlier recordView.
     */
    private void recordViewEnd(final String title, String url) {
        try {
            url = url.replace("---", "-");
            final Uri mAppUri = appIndexUri.buildUpon().appendPath(url).build();
            final Uri webUrl = httpBaseUri.buildUpon().appendPath(url).build();

            Action viewAction = Action.newAction("http://schema.org/ViewAction", title, webUrl, mAppUri);

            AppIndex.AppIndexApi.b(apiClient, viewAction).setResultCallback(new ResultCallback() {
                @Override
                public final void onResult(CredentialResult result) {
                    com.google.android.gms.common.api.Status status = (com.google.android.gms.common.api.Status) result;
                    if (status.c()) {
                        Logger.debug("App Indexing API: Recorded recipe " + title + " - view end successfully.");
                    } else {
                        Logger.error("App Indexing API: There was an error recording the recipe view." + status.toString());
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Records a view for each theme as "themes/<slug>-<name>", name lower-cased with dashes; one
     * failure stops the remaining themes.
     */
    private void recordThemeViews() {
        try {
            int nbrTheme = themeNames.size();
            for (int j = 0; j < nbrTheme; j++) {
                String url = "themes/" + themeSlugs.get(j) + "-" + themeNames.get(j).toLowerCase().replace(" ", "-");
                recordView(themeNames.get(j), url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ends the theme views opened by recordThemeViews, using the same slugs.
     */
    private void navigateBackThemes() {
        try {
            int nbrTheme = themeNames.size();
            for (int j = 0; j < nbrTheme; j++) {
                String url = "themes/" + themeSlugs.get(j) + "-" + themeNames.get(j).toLowerCase().replace(" ", "-");
                recordViewEnd(themeNames.get(j), url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ends the page view, each person view and each theme view, then disconnects the indexing
     * client before stopping.
     */
    @Override
    protected void onStop() {
        recordViewEnd(titleKey, pageSlug);
        ShowDetail showDetail = detailData;
        try {
            int nbrActor = showDetail.persons.size();
            for (int i = 0; i < nbrActor; i++) {
                String url = "biographie/" + showDetail.persons.get(i).url + "-" + showDetail.persons.get(i).name.toLowerCase().replace(" ", "-");
                recordViewEnd(showDetail.persons.get(i).name, url);
            }
        } catch (Exception e) {
        }
        navigateBackThemes();
        try {
            apiClient.disconnect();
        } catch (Exception e) {
        }
        super.onStop();
    }

    /**
     * Back closes an open opinions panel first, otherwise walks the page history; if the panel
     * check throws, for example before layout, it falls back to history navigation.
     */
    @Override
    public void onBackPressed() {
        try {
            if (opinionsReveal.getVisibility() == View.VISIBLE) {
                actionsListener.onOpinionsClick();
            } else {
                navigateBack();
            }
        } catch (Exception e) {
            navigateBack();
        }
    }

    /**
     * Reopens the previous page in the history: with [A, B, C] it opens B with its type and
     * removes C, leaving [A, B]. With one entry or none the activity closes, and a failure while
     * opening also closes it.
     */
    private void navigateBack() {
        int historySize = urlHistory.size();

        if (historySize > 1) {
            int last = historySize - 1;
            int previous = historySize - 2;
            try {
                Intent nextIntent = new Intent(this, DetailPageActivity.class);
                nextIntent.putExtra("type", typeHistory.get(previous));
                nextIntent.putExtra("URLPage", urlHistory.get(previous));
                startActivity(nextIntent);

                urlHistory.remove(last);
                typeHistory.remove(last);
                return;
            } catch (Exception e) {
            }
        }
        finish();
    }

    /**
     * Asks before deleting a download, showing stored image bytes when present or loading the
     * image URL otherwise. Confirming deletes the stream and, when opened from the progress card,
     * closes that card too.
     */
    private void showDeleteDialog(final String productId, final String title, final String posterUrl, final byte[] poster34Bytes, final boolean fromDialog) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeDialogLight);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.delete) + " " + title + " ?");
            View dialogLayout = getLayoutInflater().inflate(R.layout.layout_alert_delete, rootLayout, false);
            ImageView posterView = (ImageView) dialogLayout.findViewById(R.id.image);
            if (poster34Bytes != null && poster34Bytes.length > 0)
                posterView.setImageBitmap(BitmapFactory.decodeByteArray(poster34Bytes, 0, poster34Bytes.length));
            else if (!TextUtils.isEmpty(posterUrl))
                App.imageLoader.load(posterUrl).into(posterView, null);
            builder.setView(dialogLayout);
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    DeviceUtils.enterFullscreen(DetailPageActivity.this);
                }
            });
            builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    App.cacheDatabase.deleteDownload(productId);
                    if (fromDialog) {
                        try {
                            downloadPopup.dialog.dismiss();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the download button from the stored streams and returns its state code into
     * downloadState. The holder is reset first, so an empty list or no match leaves the reset
     * value; a selected entry matching this page's content id wins, otherwise the list is scanned
     * and the last match sets the state.
     */
    private void updateDownloadState(ArrayList<StreamRecord> list, StreamRecord selected, int downloadState) {
        if (actionsController != null
                && actionsController.downloadHolder != null
                && detailData != null
                && detailData.informations != null) {
            this.downloadState = actionsController.downloadHolder.reset();
            int size = list.size();
            if (size > 0) {
                // The flag passed to updateState marks whether the entry is the downloader's
                // current one.
                if (selected != null && selected.productId.equals(detailData.informations.contentId)) {
                    this.downloadState = actionsController.downloadHolder.updateState(selected, true, downloadState);
                } else if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        if (list.get(i).productId.equals(detailData.informations.contentId)) {
                            this.downloadState = actionsController.downloadHolder.updateState(list.get(i),
                                    false,
                                    downloadState);
                        }
                    }
                }
            }
        }
    }

    /**
     * Connect-or-trial dialog with texts from remote configuration: the neutral button opens
     * ConnectActivity and the positive button opens the in-app subscription offer.
     */
    private void showSubscribeDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeDialogLight);
            builder.setCancelable(true);
            builder.setTitle(CPlayFont.applyLightFont(RemoteConfiguration.getConnectOrFreeTrialTitle()));
            builder.setMessage(RemoteConfiguration.getConnectOrFreeTrialMessage());
            builder.setNeutralButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialConnectButton()), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(DetailPageActivity.this, ConnectActivity.class));
                }
            });
            builder.setPositiveButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialFreeTrialButton()), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    new SubscriptionDialog().show(getSupportFragmentManager(), "souscriptionIAP");
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    DeviceUtils.enterFullscreen(DetailPageActivity.this);
                }
            });
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Routes a download button tap by action code: 1 asks to delete, 2 opens the progress card,
     * and any other value starts the download flow.
     */
    private void onD2GBtnClicked(
            final String productId,
            final String d2gContentId,
            final String titleApp,
            final String productTitle,
            final String subTitle,
            final String realisator,
            final int episodeNumber,
            final int seasonNumber,
            final boolean vost,
            final int showContentDisabled,
            final String poster34Url,
            final String poster169Url,
            int action
    ) {
        switch (action) {
            // The default label has no break, so unknown codes, including the initial -1, fall
            // through into the download branch.
            default:
                Logger.debug("setOnD2GBtnClicked default");
            case 0:
                Logger.debug("setOnD2GBtnClicked ACTION_DOWNLOAD");
                Analytics.trackEvent("event43");
                // When the user turned the quality question off, the download starts straight
                // away.
                if (App.preferences.getBoolean("DIALOG_DL_NEVER_ASK_AGAIN_QUALITY", false)) {
                    downloadContent(productId, d2gContentId, titleApp, productTitle, subTitle, realisator, episodeNumber, seasonNumber, vost, showContentDisabled, poster34Url, poster169Url);
                } else {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeDialogDark);
                        builder.setTitle(CPlayFont.applyLightFont(App.resources.getString(R.string.d2g_qality_title)));
                        builder.setCancelable(true);
                        // Three quality choices plus a last item that keeps this question enabled.
                        CharSequence[] items =
                                {
                                        CPlayFont.applyFourPartColored("\n" + App.resources.getString(R.string.ic_d2g_qality_hight), "  " + App.resources.getString(R.string.d2g_qality_hight), "\n" + App.resources.getString(R.string.d2g_qality_hight_desc), App.resources.getColor(R.color.cTextColorSecondaryInverse)),
                                        CPlayFont.applyFourPartColored("\n" + App.resources.getString(R.string.ic_d2g_qality_medium), "  " + App.resources.getString(R.string.d2g_qality_medium), "\n" + App.resources.getString(R.string.d2g_qality_medium_desc), App.resources.getColor(R.color.cTextColorSecondaryInverse)),
                                        CPlayFont.applyFourPartColored("\n" + App.resources.getString(R.string.ic_d2g_qality_low), "  " + App.resources.getString(R.string.d2g_qality_low), "\n" + App.resources.getString(R.string.d2g_qality_low_desc), App.resources.getColor(R.color.cTextColorSecondaryInverse)),
                                        CPlayFont.applyFourPartColored("\n", "", App.resources.getString(R.string.d2g_qality_show_popup), App.resources.getColor(R.color.cAccent))
                                };
                        // Only the stored quality and, when the question is still enabled, the
                        // last item start checked; the stored index is written only as 0 to 2 by
                        // this dialog.
                        boolean[] checked = {false, false, false, false};
                        checked[App.preferences.getInt("PREF_D2G_QUALITY", 1)] = true;
                        checked[3] = !App.preferences.getBoolean("DIALOG_DL_NEVER_ASK_AGAIN_QUALITY", false);
                        builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // the last item is "show this popup", the others are qualities
                                if (which == 3) {
                                    // Unchecking the last item sets never-ask; a checked quality
                                    // becomes the stored one, so with several checked the last
                                    // tapped wins, and unchecking a quality changes nothing.
                                    App.preferences.edit().putBoolean("DIALOG_DL_NEVER_ASK_AGAIN_QUALITY", !isChecked).apply();
                                } else if (isChecked) {
                                    App.preferences.edit().putInt("PREF_D2G_QUALITY", which).apply();
                                }
                            }
                        });
                        // The download starts only from the OK button; cancelling or dismissing
                        // only restores fullscreen.
                        builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                downloadContent(productId, d2gContentId, titleApp, productTitle, subTitle, realisator, episodeNumber, seasonNumber, vost, showContentDisabled, poster34Url, poster169Url);
                            }
                        });
                        builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                DeviceUtils.enterFullscreen(DetailPageActivity.this);
                            }
                        });
                        builder.create().show();
                    } catch (Exception e) {
                    }
                }
                break;

            case 1:
                Logger.debug("setOnD2GBtnClicked ACTION_DELETE");
                // Films show the 3:4 image URL and series the 16:9 one in the delete confirmation.
                if (detailData.episodes.size() <= 0) {
                    showDeleteDialog(productId, titleApp, poster34Url, null, false);
                    break;
                }
                showDeleteDialog(productId, titleApp, poster169Url, null, false);
                break;

            case 2:
                Logger.debug("setOnD2GBtnClicked ACTION_OPENS_DIALOG");
                try {
                    // The card opens only for content already in the stream database; otherwise a
                    // toast names the title.
                    StreamRecord entry = App.cacheDatabase.getEntry(productId);
                    if (entry != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppThemeDialogDark);
                        builder.setCancelable(true);
                        View dialogLayout = getLayoutInflater().inflate(R.layout.layout_alert_download_mini, rootLayout, false);
                        builder.setView(dialogLayout);
                        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                DeviceUtils.enterFullscreen(DetailPageActivity.this);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        downloadPopup = new DownloadCardDialog(entry, dialog, dialogLayout, popupListener);
                        // The card starts from the downloader's current entry and state and is
                        // then updated by the download callbacks.
                        currentDownload = App.cacheDatabase.getCurrentEntry();
                        downloadPopup.update(currentDownload, App.cacheDatabase.downloadState);
                        dialog.show();
                        break;
                    }
                    Toast.makeText(this, titleApp + " n'est pas dans vos t\u00e9l\u00e9chargements", Toast.LENGTH_SHORT).show();
                    break;
                } catch (Exception e) {
                    break;
                }
        }
    }

    /**
     * Starts a download after checking the network and the limit on stored items. A background
     * task resolves the manifest and ids, inserts the stream row and stores the images; the
     * UI-thread step then refreshes the list and starts the downloader or shows the server's
     * error.
     */
    final void downloadContent(
            final String productId,
            final String d2gContentId,
            final String titleApp,
            final String productTitle,
            final String subTitle,
            final String realisator,
            final int episodeNumber,
            final int seasonNumberp,
            final boolean vost,
            final int showContentDisabled,
            final String poster34Url,
            final String poster169Url
    ) {
        if (NetworkUtils.isConnected(App.appContext)) {
            // The limit counts every stored stream against the remote maximum.
            if (App.cacheDatabase.downloadDatabase.getAllStreams().size() < RemoteConfiguration.getMaxLocalContents()) {
                // The serial executor runs these tasks one at a time, so two quick taps cannot
                // interleave their database writes.
                new AsyncTask<Void, Void, Void>() {
                    // Results of the background step read by onPostExecute; all three must be set
                    // for a download to start.
                    String manifestUrl = null;
                    int mediaPackId = 0;
                    int optionId = 0;
                    final MessageDialog errorDialog = new MessageDialog();

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // A blocking request on the worker thread, with "{ECK}" in the media
                            // URL replaced by the app suffix.
                            byte[] urlVideoResult = pageLoader.request(true, d2gContentId.replace("{ECK}", DeviceUtils.appSuffix), null, null, 1);
                            String urlVideoResultStr = new String(urlVideoResult);
                            // Error fields are read in order title, code, message and parsing
                            // stops at the first missing one; a response without "title" leaves
                            // the dialog empty, so no error is shown later.
                            try {
                                JSONObject result = new JSONObject(urlVideoResultStr);

                                errorDialog.title = result.getString("title");
                                errorDialog.extra = String.valueOf(result.getInt("code"));
                                errorDialog.message = result.getString("message");

                            } catch (Exception ex) {
                            }
                            // A response without detail.informations.videoURLs throws and skips
                            // straight to the validity check with nothing found.
                            JSONArray jsonVideoURLs = new JSONObject(urlVideoResultStr).getJSONObject("detail").getJSONObject("informations").getJSONArray("videoURLs");
                            Logger.debug("setOnD2GBtnClicked jsonVideoURLs = " + jsonVideoURLs.toString());
                            // prefer the download-specific DRM stream, fall back to the regular one
                            boolean found = false;
                            // First pass accepts only a "Film" entry with the download DRM
                            // encryption; the second pass, run only when this finds nothing,
                            // accepts the regular DRM encryption.
                            for (int i2 = 0, j = jsonVideoURLs.length(); i2 < j; i2++) {
                                try {
                                    if (jsonVideoURLs.getJSONObject(i2).getString("functionalType").equalsIgnoreCase("Film")
                                            && jsonVideoURLs.getJSONObject(i2).getString("encryption").equalsIgnoreCase("DRM Widevine Download")) {
                                        manifestUrl = jsonVideoURLs.getJSONObject(i2).getString("videoURL");

                                        // A video URL without "/manifest" or "/Manifest" gets
                                        // "/Manifest" appended: "x.ism" becomes "x.ism/Manifest".
                                        if (!TextUtils.isEmpty(manifestUrl) && !manifestUrl.contains("/manifest") && !manifestUrl.contains("/Manifest"))
                                            manifestUrl += "/Manifest";

                                        // Ids arrive as strings; a non-numeric one throws and the
                                        // catch moves on to the next entry.
                                        optionId = Integer.valueOf(jsonVideoURLs.getJSONObject(i2).getString("optionId"));
                                        mediaPackId = Integer.valueOf(jsonVideoURLs.getJSONObject(i2).getString("mediaPackId"));

                                        // The downloader's stored metadata for this product is
                                        // updated as soon as a match is found.
                                        App.cacheDatabase.updateStreamMetadata(productId, mediaPackId, optionId, manifestUrl);
                                        Logger.error("found: " + mediaPackId + " " + optionId + " " + manifestUrl);
                                        found = true;
                                        break;
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            if (!found) {
                                for (int i3 = 0, k = jsonVideoURLs.length(); i3 < k; i3++) {
                                    try {
                                        if (jsonVideoURLs.getJSONObject(i3).getString("functionalType").equalsIgnoreCase("Film")
                                                && jsonVideoURLs.getJSONObject(i3).getString("encryption").equalsIgnoreCase("DRM Widevine")) {

                                            manifestUrl = jsonVideoURLs.getJSONObject(i3).getString("videoURL");

                                            if (!TextUtils.isEmpty(manifestUrl) && !manifestUrl.contains("/manifest") && !manifestUrl.contains("/Manifest"))
                                                manifestUrl += "/Manifest";

                                            optionId = Integer.valueOf(jsonVideoURLs.getJSONObject(i3).getString("optionId"));
                                            mediaPackId = Integer.valueOf(jsonVideoURLs.getJSONObject(i3).getString("mediaPackId"));

                                            App.cacheDatabase.updateStreamMetadata(productId, mediaPackId, optionId, manifestUrl);
                                            Logger.error("found: " + mediaPackId + " " + optionId + " " + manifestUrl);
                                            break;
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                        // A download proceeds only with a manifest and positive option and media
                        // pack ids.
                        if (!TextUtils.isEmpty(manifestUrl) && optionId > 0 && mediaPackId > 0) {
                            OfflineDownloader downloader = App.cacheDatabase;
                            String manifest = manifestUrl;
                            // Quality defaults to 1 and the storage path to the default storage
                            // when unset.
                            int quality = App.preferences.getInt("PREF_D2G_QUALITY", 1);
                            String storagePath = App.preferences.getString("PREF_SDCARD_STORAGE_PATH", AccountFragment.getDefaultStorage().path);
                            // A row is inserted only when none exists for this product, so
                            // repeating the download keeps the first row.
                            if (downloader.downloadDatabase.getStream(productId) == null) {
                                if (TextUtils.isEmpty(manifest)) {
                                    if (downloader.callback != null) {
                                        downloader.callback.onMessage(titleApp + " manifest null");
                                    }
                                    if (downloader.secondaryCallback != null) {
                                        downloader.secondaryCallback.onMessage(titleApp + " manifest null");
                                    }
                                } else {
                                    // Second normalisation, case-insensitive this time, so a
                                    // manifest ending in "/manifest" in any case is kept as it is.
                                    if (!UrlUtils.toLowerInvariant(manifest).endsWith("/manifest")) {
                                        manifest = manifest + "/Manifest";
                                    }
                                    StreamDatabase database = downloader.downloadDatabase;
                                    // The insert holds the StreamDatabase lock and runs only while
                                    // the database is open.
                                    synchronized (database) {
                                        if (database.database != null && database.database.isOpen()) {
                                            try {
                                                // A new row starts at playback progress 0 with no
                                                // actors, and stores the D2G quality and storage
                                                // path chosen for this download.
                                                ContentValues values = new ContentValues();
                                                values.put("productId", productId);
                                                values.put("mediaPackId", Integer.valueOf(mediaPackId));
                                                values.put("optionId", Integer.valueOf(optionId));
                                                values.put("title", titleApp);
                                                values.put("subtitle", productTitle);
                                                values.put("summary", subTitle);
                                                values.put("vost", Integer.valueOf(vost ? 1 : 0));
                                                values.put("realisators", realisator);
                                                values.put("actors", (String) null);
                                                values.put("episode", Integer.valueOf(episodeNumber));
                                                values.put("playbackProgress", Integer.valueOf(0));
                                                values.put("season", Integer.valueOf(seasonNumberp));
                                                values.put("csa", Integer.valueOf(showContentDisabled));
                                                values.put("manifest", manifest);
                                                values.put("quality", Integer.valueOf(quality));
                                                values.put("storagePath", storagePath);
                                                database.database.insert("streams", null, values);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }
                            }

                            // The 3:4 image is stored as WEBP at quality 100, only when no 3:4
                            // image is stored yet; a load failure is ignored.
                            try {
                                Bitmap remoteBitmap = App.imageLoader.load(poster34Url).getBitmap();
                                ByteArrayOutputStream output = new ByteArrayOutputStream();
                                remoteBitmap.compress(Bitmap.CompressFormat.WEBP, 100, output);
                                OfflineDownloader bitmapDownloader = App.cacheDatabase;
                                byte[] bitmapData = output.toByteArray();
                                if (bitmapDownloader.downloadDatabase.getBitmap34(productId) == null) {
                                    StreamDatabase database = bitmapDownloader.downloadDatabase;
                                    if (database.database != null && database.database.isOpen()) {
                                        try {
                                            ContentValues values = new ContentValues();
                                            values.put("bitmap34", bitmapData);
                                            database.database.update("streams", values, "productId = ?", new String[]{productId});
                                            if (bitmapData != null) {
                                                new StringBuilder("updateBitmap34: ").append(productId).append(" > ")
                                                        .append(bitmapData.length);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            } catch (IOException ex) {
                            }

                            // The 16:9 image is resized to 640x360 before being stored the same
                            // way.
                            try {
                                Bitmap remoteBitmap = App.imageLoader.load(poster169Url).resize(640, 360).getBitmap();
                                ByteArrayOutputStream output = new ByteArrayOutputStream();
                                remoteBitmap.compress(Bitmap.CompressFormat.WEBP, 100, output);
                                OfflineDownloader bitmapDownloader = App.cacheDatabase;
                                byte[] bitmapData = output.toByteArray();
                                if (bitmapDownloader.downloadDatabase.getBitmap169(productId) == null) {
                                    StreamDatabase database = bitmapDownloader.downloadDatabase;
                                    if (database.database != null && database.database.isOpen()) {
                                        try {
                                            ContentValues values = new ContentValues();
                                            values.put("bitmap169", bitmapData);
                                            database.database.update("streams", values, "productId = ?", new String[]{productId});
                                            if (bitmapData != null) {
                                                new StringBuilder("updateBitmap169: ").append(productId).append(" > ")
                                                        .append(bitmapData.length);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            } catch (IOException ex) {
                            }
                        }
                        return null;
                    }

                    // Runs on the UI thread: the list always reloads the stored streams, then the
                    // download starts when the manifest and ids were found and the downloader is
                    // not busy.
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        downloads = App.cacheDatabase.downloadDatabase.getAllStreams();
                        adapter.contentList = downloads;
                        adapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(manifestUrl) && optionId > 0 && mediaPackId > 0) {
                            // When the downloader is busy the new row is left as it is and no
                            // start call is made.
                            if (!App.cacheDatabase.isBusy()) {
                                if (NetworkUtils.isConnected(DetailPageActivity.this)) {
                                    App.cacheDatabase.startDownload(productId);
                                } else {
                                    Toast.makeText(App.appContext, getString(R.string.connectToInternetFirst), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (!TextUtils.isEmpty(errorDialog.title)) {
                            // The error dialog appears only when a title was parsed from the
                            // response.
                            MessageDialog.showMessageWithView(DetailPageActivity.this, rootLayout, errorDialog);
                        }
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                // The toast names the maximum count between the two message halves.
                Toast.makeText(App.appContext, App.resources.getString(R.string.d2gMaxLocalContentsReached1) + " "
                        + RemoteConfiguration.getMaxLocalContents() + " " + App.resources.getString(R.string.d2gMaxLocalContentsReached2), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(App.appContext, App.resources.getString(R.string.connectToInternetFirst), Toast.LENGTH_SHORT).show();
        }
    }
}
