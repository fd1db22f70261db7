/*
 * Backs a RecyclerView for one show's detail page. Item 0 is the ShowDetail header, followed by
 * episode Content rows, an optional "moreEpisodes" row, and any content rows that loadVitrine
 * appends later. getItemViewType maps each item's class and kind string to a delegate's viewType.
 * onCreateViewHolder inflates the matching layout and attaches the shared listeners through view
 * tags, and onBindViewHolder fills the views from adapter fields. Tapping "more" fetches the next
 * page and splices it in at lastShownEpIdx. loadVitrine fetches per-user data and reports it
 * through DetailListener. The isBinding flag stops the summary switch listeners from acting on
 * checks set during binding.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseDetailActivity;
import com.sysavex.canalplay.prod.activities.GoogleCastPlayerActivity;
import com.sysavex.canalplay.prod.activities.PlayerActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DetailAdapter extends RecyclerView.Adapter
{

    private final String logTag = "LOG_NEW_DETAIL_ADAPTER";
    /**
     * The show model. It is also items[0], and its json string is handed to the player when an
     * episode is played locally.
     */
    private final ShowDetail detail;
    /**
     * Mixed list: the ShowDetail header, then Content entries whose kind is "episode",
     * "moreEpisodes" or "contentRow". It is public, so outside code that edits it must also call
     * the matching notify method.
     */
    public final ArrayList<Object> items;
    /**
     * showSummaries reveals the critique text on header bind, showAction lets the header's button
     * row appear, and skipNextEpisode stops loadVitrine from firing onNextEpisode and
     * onSeasonChanged.
     */
    public boolean showSummaries, showAction, skipNextEpisode;
    /**
     * Set to true once loadVitrine's request ends, whether it succeeded or failed. Until then a
     * header bind leaves the guarantee and rating views as they are and posts no cycle.
     */
    private boolean detailsLoaded;
    /**
     * Persisted under the "epSumSwitch" preference. It decides whether episode rows use the
     * expanded or the collapsed view type.
     */
    public boolean episodeSummaries;
    /**
     * Built once, from the first response that carries a guarantee. While it is null, a loaded
     * header shows no guarantee text.
     */
    public SpannableString guaranteeText;
    public String suggestThemesHtml;
    /**
     * Handed to every bindEpisode call. It is reloaded from the download database whenever the
     * summary switch changes.
     */
    public ArrayList<StreamRecord> contentList;
    public boolean hasEpisodes;
    /**
     * Filled from detailPerso.nextEpisode in loadVitrine, and stays 0 until a response supplies
     * it.
     */
    public int nextSeason = 0;
    int nextEpisodeNumber = 0;
    final BaseDetailActivity activity;
    final DetailListener listener;
    /**
     * Written into the header spacer's layout params on every header bind.
     */
    private final int rowHeight;
    /**
     * Shared by episode paging and loadVitrine.
     */
    private final HttpRequester httpRequest = new HttpRequester();
    /**
     * Passed to PlayerActivity.playEpisode and used as the template for paging requests, where its
     * "?get=…" and "&from=0" parts are rewritten.
     */
    private final String pageUrl;
    /**
     * When empty, loadVitrine requests nothing. It is also passed to the cast player on launch.
     */
    private final String vitrineUrl;
    /**
     * Title of the first contentRow in the latest forced load. The row bearing this title gets
     * larger top padding when bound.
     */
    private String firstRowTitle;
    /**
     * Handles the download button of episode rows. A subscribed user gets the episode played on
     * the device or on the cast receiver. Otherwise a subscription prompt appears, chosen by
     * InAppBillingHelper.disabled.
     */
    private final View.OnClickListener episodeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (PassSdkHelper.isSubscribed())
            {
                // The tag is the EpisodeHolder stored in onCreateViewHolder. If the position is
                // out of range or the item is not a Content, the surrounding catch ends the click
                // with no effect.
                final int position = ((EpisodeHolder) v.getTag()).getAdapterPosition();

                try
                {
                    if (items.get(position) instanceof Content)
                    {
                        // App.castConnected picks the path: the local player when it is false, the
                        // cast player when it is true.
                        if (!App.castConnected)
                        {
                            PlayerActivity.playEpisode(pageUrl, ((Content) items.get(position)).episodeNumber, detail.json.toString(), activity);
                        }
                        else
                        {
                            String imageUrl = ((Content) items.get(position)).urlImage;

                            // The cast title is "<show title> - Ep<number> : <episode name>". For
                            // example, episode 3 named "Pilot" gives "Title - Ep3 : Pilot".
                            GoogleCastPlayerActivity.launch(
                                    activity,
                                    detail.informations.title + " - Ep" + ((Content) items.get(position)).episodeNumber + " : " + ((Content) items.get(position)).episodeName,
                                    detail.informations.urlImage34,
                                    imageUrl,
                                    ((Content) items.get(position)).contentId,
                                    ((Content) items.get(position)).mvsContentId,
                                    vitrineUrl
                            );
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                // With billing not disabled, the SubscriptionDialog opens at once. Otherwise a
                // cancellable dialog offers three buttons, and their labels and texts come from
                // RemoteConfiguration.
                if (!InAppBillingHelper.disabled)
                {
                    SubscriptionDialog dialog = new SubscriptionDialog();
                    dialog.show(activity.getSupportFragmentManager(), "souscriptionIAP");
                }
                else
                {
                    try
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDialogLight);
                        builder.setCancelable(true);
                        builder.setTitle(CPlayFont.applyLightFont(RemoteConfiguration.getConnectOrFreeTrialTitle()));
                        builder.setMessage(RemoteConfiguration.getConnectOrFreeTrialMessage());
                        builder.setNegativeButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialCancelButton()), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        });

                        // The neutral button opens the same SubscriptionDialog, and the positive
                        // button calls PassSdkHelper.displayConnection.
                        builder.setNeutralButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialConnectButton()), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                SubscriptionDialog dialog = new SubscriptionDialog();
                                dialog.show(activity.getSupportFragmentManager(), "souscriptionIAP");
                            }
                        });

                        builder.setPositiveButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getConnectOrFreeTrialFreeTrialButton()), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                PassSdkHelper.displayConnection();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    catch (Exception ignored) { }
                }
            }
        }
    };
    /**
     * Shared by the header's and every episode row's d2g button. The view's tag is cast first to
     * EpisodeHolder and then to DetailHeaderHolder. The cast that does not match throws and is
     * caught, so for a given tag at most one of the two listener calls can be reached.
     */
    private final View.OnClickListener actionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag is either an episode holder or the header holder
            try
            {
                EpisodeHolder episodeHolder = (EpisodeHolder) v.getTag();
                final int position = episodeHolder.getAdapterPosition();
                Object item = items.get(position);
                if (item instanceof Content)
                {
                    if (listener != null)
                    {
                        // Passes the holder's selectedEpisodePosition, not the adapter position,
                        // as the position argument.
                        listener.onEpisodeClick((Content) item, episodeHolder.buttonHolder, episodeHolder.selectedEpisodePosition);
                    }
                }
            }
            catch (Exception ignored)
            {
            }

            try
            {
                // Reached for header buttons. For an episode tag, this cast fails and the catch
                // below absorbs it.
                DetailHeaderHolder detailHeaderHolder = (DetailHeaderHolder) v.getTag();
                if (listener != null)
                {
                    listener.onActionClick(detailHeaderHolder.buttonHolder);
                }
            }
            catch (Exception ignored)
            {
            }
        }
    };
    /**
     * Shows a toast in the form "Note <bestRating> : <bestRatingAuthor>". A float rating of 4
     * prints as "4.0".
     */
    private final View.OnClickListener noteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                ToastHelper.showToast(App.appContext, "Note " + detail.informations.bestRating + " : " + detail.informations.bestRatingAuthor, Toast.LENGTH_SHORT);
            }
            catch (Exception ignored)
            {
            }
        }
    };
    /**
     * Forwards every touch on the header spacer to listener.onTouch2. It returns true even with no
     * listener, so the spacer consumes all events.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (listener != null)
            {
                listener.onTouch2(event);
            }
            return true;
        }
    };
    /**
     * Click handler for episodeSummarySw. It flips the summary mode, saves it, syncs the header's
     * switch view, and rebinds the episode rows.
     */
    private final View.OnClickListener summaryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final DetailHeaderHolder episodeHolder = (DetailHeaderHolder) v.getTag();

            // isBinding is true only inside onBindViewHolder. This keeps a setChecked made during
            // binding from toggling or saving the mode.
            if (isBinding == false)
            {
                episodeSummaries ^= true;
                // onCreateViewHolder reads detailDelegate.enabled to pick the header layout with
                // or without summaries, so headers created later follow the switch.
                detailDelegate.enabled = episodeSummaries;

                App.preferencesEditor.putBoolean("epSumSwitch", episodeSummaries);
                // commit() writes the preference synchronously, so refreshSwitch and the
                // constructor read the new value at once.
                App.preferencesEditor.commit();
                contentList = App.cacheDatabase.downloadDatabase.getAllStreams();

                episodeHolder.episodeSwitchView.setChecked(episodeSummaries);
                // The range starts at 1 to skip the header at 0. getItemViewType then gives those
                // rows the expanded or the collapsed type to match the new mode.
                notifyItemRangeChanged(1, detail.episodes.size());
            }
        }
    };
    /**
     * Same effect as summaryClickListener, but the new mode is taken from the switch's checked
     * state instead of being flipped.
     */
    private final CompoundButton.OnCheckedChangeListener summaryCheckListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isBinding == false)
            {
                episodeSummaries = isChecked;
                detailDelegate.enabled = episodeSummaries;
                App.preferencesEditor.putBoolean("epSumSwitch", episodeSummaries);
                App.preferencesEditor.commit();
                contentList = App.cacheDatabase.downloadDatabase.getAllStreams();
                notifyItemRangeChanged(1, detail.episodes.size());
            }
        }
    };
    private boolean hasMoreEpisodes;
    private boolean isBinding;
    private final SpacerDelegate moreEpisodesDelegate;
    /**
     * Index in items where the next page is inserted, which is where the "more" row sits. With 20
     * initial episodes it starts at 21.
     */
    private int lastShownEpIdx;
    /**
     * Stays -1 until the first "more" tap. After that it holds paging.indexEnd of the latest page,
     * and it is used as the next request's "from" value.
     */
    private int fromIndex = -1;
    /**
     * Handles the "more episodes" button. It shows loading, requests the next page, inserts the
     * episodes not already listed, and puts the "more" row back only if episodes remain.
     */
    private final View.OnClickListener moreEpisodesClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final LoadMoreHolder buttonHolder = (LoadMoreHolder) v.getTag();
            buttonHolder.setLoading(true);
            final int position = buttonHolder.getAdapterPosition();
            notifyItemChanged(position);
            Logger.debug("btnPosition: " + buttonHolder.getAdapterPosition() + " -1: " + (buttonHolder.getAdapterPosition() - 1));
            // While a request is pending, another tap only redraws the spinner and starts no
            // second request.
            if (!loadingMore)
            {
                loadingMore = true;

                // The first page request continues from where the initial detail's paging ended.
                if (fromIndex == -1)
                {
                    fromIndex = detail.paging.indexEnd;
                }

                // Worked example: "…?get=100&from=0" with nbContents 20 and fromIndex 20 becomes
                // "…?get=20&from=20". A URL lacking these exact substrings is sent unchanged.
                String urlPage = pageUrl
                        .replace("?get=100", "?get=" + detail.paging.nbContents)
                        .replace("?get=" + App.pageSizeSmall, "?get=" + detail.paging.nbContents)
                        .replace("&from=0", "&from=" + fromIndex);
                Logger.debug("MoreEpisodes: URLPAGE: " + urlPage);
                // Add more item
                httpRequest.request(true, urlPage, null, null, 1, new HttpRequester.ResponseCallback()
                {
                    @Override
                    public void onSuccess(int statusCode, byte[] httpResponseBody)
                    {
                        try
                        {
                            JSONObject json = new JSONObject(new String(httpResponseBody));

                            ShowDetail moreData = new ShowDetail();
                            // A missing "detail" key or a parse error jumps to the catch.
                            // loadingMore is still cleared after that catch.
                            ShowDetail.parse(moreData, json.getJSONObject("detail"));

                            // Moves the window forward, so the next tap asks for the page after
                            // this one.
                            fromIndex = moreData.paging.indexEnd;

                            // Episodes whose contentId is already in items are dropped, so
                            // overlapping pages don't produce duplicate rows.
                            ArrayList<Content> filteredEpisodes = new ArrayList<>();
                            int length = moreData.episodes.size();
                            for (int i = 0; i < length; i++)
                            {
                                moreData.episodes.get(i).kind = "episode";
                                if (!containsEpisode(moreData.episodes.get(i)))
                                {
                                    filteredEpisodes.add(moreData.episodes.get(i));
                                }
                            }
                            // The new episodes go just before the current "more" row, which keeps
                            // the order header, episodes, "more".
                            items.addAll(lastShownEpIdx, filteredEpisodes);

                            lastShownEpIdx += filteredEpisodes.size();
                            // The "more" row stays only while the count of shown episodes (the
                            // header excluded) is below the server total. Example: 20 shown plus
                            // 20 new gives 40; with a total of 45 the row comes back.
                            hasMoreEpisodes = (lastShownEpIdx - 1 < moreData.paging.totalAvailableContents);
                            Logger.debug("lastShownEpIdx: " + lastShownEpIdx);
                            Logger.debug("moreEpisodes: " + hasMoreEpisodes);

                            // Removes every "moreEpisodes" row. The header fails the Content cast,
                            // and the catch skips it. The bound is taken before any removal, so
                            // indexes past the new end also throw into that same catch.
                            length = items.size();
                            for (int i = 0; i < length; i++)
                            {
                                try
                                {
                                    if (((Content) items.get(i)).kind.equals("moreEpisodes"))
                                    {
                                        items.remove(i);
                                        notifyItemRemoved(position);
                                    }
                                }
                                catch (Exception ignored)
                                {
                                }
                            }

                            // More episodes
                            if (hasMoreEpisodes)
                            {
                                Content content = new Content();
                                content.kind = "moreEpisodes";
                                // The new "more" row goes right after the last shown episode,
                                // which is where the next page will be inserted.
                                items.add(lastShownEpIdx, content);
                            }

                            // A full refresh follows, because both the insertion and the removal
                            // of the "more" row have shifted positions.
                            notifyDataSetChanged();

                            if (buttonHolder != null)
                            {
                                buttonHolder.setLoading(false);
                            }
                        }
                        catch (Exception ignored)
                        {
                        }
                        loadingMore = false;
                    }

                    @Override
                    public void onFailure(int statusCode, byte[] httpResponseBody)
                    {
                        // Clears the in-flight flag and redraws the button without its loading
                        // state, so the user can tap again.
                        loadingMore = false;
                        if (buttonHolder != null)
                        {
                            buttonHolder.setLoading(false);
                            notifyItemChanged(buttonHolder.getAdapterPosition());
                        }
                    }
                });
            }
        }
    };
    private boolean loadingMore;
    /**
     * Parallel lists that share an index, so entry i of the ids goes with entry i of the
     * positions. Both stay null until loadVitrine finds seen episodes, and both are passed to
     * every bindProgress call.
     */
    private ArrayList<String> seenEpisodeIds;
    private ArrayList<Float> seenEpisodePositions;
    /**
     * Each delegate supplies a viewType, and some also supply the activity and model that
     * onCreateViewHolder uses to build holders.
     */
    private final SummaryDelegate detailDelegate;
    private final EpisodesDelegate episodeCollapsedDelegate;
    private final CastDelegate episodeExpandedDelegate;
    private final ShowcaseDelegate contentRowDelegate;

    /**
     * Passed to bindEpisode on header and episode binds. setSelectedItem replaces it.
     */
    private StreamRecord selectedItem;
    private int selectedIndex;

    /**
     * Builds the initial list as header, episodes, and then an optional "more" row, and restores
     * the saved summary mode.
     */
    public DetailAdapter(BaseDetailActivity activity, String pageUrl, ShowDetail detail, String vitrineUrl, ArrayList<StreamRecord> contentList, StreamRecord selectedItem, DetailListener listener, int rowHeight)
    {
        items = new ArrayList<>();

        this.activity = activity;
        this.detail = detail;
        this.vitrineUrl = vitrineUrl;
        this.listener = listener;
        this.rowHeight = rowHeight;
        this.pageUrl = pageUrl;

        this.contentList = contentList;
        this.selectedItem = selectedItem;

        Logger.debug("URLPage: " + pageUrl);

        detailDelegate = new SummaryDelegate(activity, detail);
        episodeCollapsedDelegate = new EpisodesDelegate(activity, detail);
        episodeExpandedDelegate = new CastDelegate(activity, detail);
        contentRowDelegate = new ShowcaseDelegate(activity);
        moreEpisodesDelegate = new SpacerDelegate();

        int length = detail.episodes.size();
        items.add(detail);
        for (int i = 0; i < length; i++)
        {
            // Every initial episode is tagged "episode" so getItemViewType can route it. Untagged
            // Content would make it throw.
            detail.episodes.get(i).kind = "episode";
            items.add(detail.episodes.get(i));

            // Set when fewer episodes are loaded than the server total. For example, 20 of 45 adds
            // the "more" row at index 21. With no episodes the loop never runs and no row is
            // added.
            if (detail.episodes.size() < detail.paging.totalAvailableContents)
            {
                hasMoreEpisodes = true;
            }
        }

        // More episodes
        if (hasMoreEpisodes)
        {
            Content content = new Content();
            content.kind = "moreEpisodes";
            items.add(content);

            lastShownEpIdx = detail.episodes.size() + 1; // Add 1 because the header is the first item
        }

        // Restores the summary mode saved by the switch listeners, with off as the default.
        episodeSummaries = App.preferences.getBoolean("epSumSwitch", false);
    }

    /**
     * Only stores the values. The caller must notify the adapter for rows to rebind with them.
     */
    public void setSelectedItem(StreamRecord selectedItem, int selectedIndex)
    {
        this.selectedItem = selectedItem;
        this.selectedIndex = selectedIndex;
    }

    /**
     * Re-reads the saved mode and rebinds only the header. Episode rows keep their current view
     * type until they are notified.
     */
    public void refreshSwitch()
    {
        episodeSummaries = App.preferences.getBoolean("epSumSwitch", false);
        notifyItemChanged(0);
    }

    /**
     * Rebinds the header so the themes text shows, or hides when the value is null.
     */
    public void setSuggestThemes(String suggestThemesHtml)
    {
        this.suggestThemesHtml = suggestThemesHtml;
        notifyItemChanged(0);
    }

    /**
     * ShowDetail maps to the header type. Content maps by kind: "contentRow", "episode" or
     * "moreEpisodes". Any other item, or Content with another kind, falls through to the
     * exception.
     */
    @Override
    public int getItemViewType(int position)
    {
        int delegateHashCode;
        if (items.get(position) instanceof Content)
        {
            switch (((Content) items.get(position)).kind)
            {
                case "contentRow":
                    delegateHashCode = contentRowDelegate.viewType;
                    return delegateHashCode;
                case "episode":
                    // The same episode item changes view type when episodeSummaries flips, which
                    // makes RecyclerView build a holder of the other kind.
                    delegateHashCode = (episodeSummaries) ? episodeExpandedDelegate.viewType : episodeCollapsedDelegate.viewType;
                    return delegateHashCode;
                case "moreEpisodes":
                    delegateHashCode = moreEpisodesDelegate.viewType;
                    return delegateHashCode;
            }
        }
        else if (items.get(position) instanceof ShowDetail)
        {
            delegateHashCode = detailDelegate.viewType;
            return delegateHashCode;
        }
        throw new IllegalArgumentException("No delegate found");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        RecyclerView.ViewHolder holder = null;
        if (viewType == detailDelegate.viewType)
        {
            // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
            boolean isMultiWindow = false;
            // isInMultiWindowMode exists from API 24 (N), so older devices count as not being in
            // multi-window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                isMultiWindow = detailDelegate.activity.isInMultiWindowMode();
            }

            // Layout depends on multi-window, season list and episode summaries
            View view;
            if (!isMultiWindow)
            {
                // Example: not in multi-window, portrait, episodes present, summaries off gives
                // delegate_detail_adapter_season. The same case in landscape gives
                // delegate_detail_adapter.
                if (!DeviceUtils.isLandscape(App.appContext) && detailDelegate.model.episodes.size() > 0)
                {
                    view = !detailDelegate.enabled
                            ? inflater.inflate(R.layout.delegate_detail_adapter_season, null)
                            : inflater.inflate(R.layout.delegate_detail_page_episodes_summaries_season, null);
                }
                else
                {
                    view = !detailDelegate.enabled
                            ? inflater.inflate(R.layout.delegate_detail_adapter, null)
                            : inflater.inflate(R.layout.delegate_detail_page_episodes_summaries, null);
                }
            }
            else
            {
                if (!DeviceUtils.isLandscape(App.appContext) && detailDelegate.model.episodes.size() > 0)
                {
                    view = !detailDelegate.enabled
                            ? inflater.inflate(R.layout.delegate_detail_adapter_season_multiwindow, null)
                            : inflater.inflate(R.layout.delegate_detail_page_episodes_summaries_season_multiwindow, null);
                }
                else
                {
                    view = !detailDelegate.enabled
                            ? inflater.inflate(R.layout.delegate_detail_adapter_multiwindow, null)
                            : inflater.inflate(R.layout.delegate_detail_page_episodes_summaries_multiwindow, null);
                }
            }

            // Each header control gets the holder as its tag, so the shared listeners can find
            // their holder from the view alone.
            holder = new DetailHeaderHolder(view, detailDelegate.model);
            final DetailHeaderHolder headerHolder = (DetailHeaderHolder) holder;

            headerHolder.episodeSummarySw.setTag(headerHolder);
            headerHolder.episodeSummarySw.setOnClickListener(summaryClickListener);


            headerHolder.headerSpace.setTag(holder);
            headerHolder.headerSpace.setOnTouchListener(touchListener);

            headerHolder.episodeSwitchView.setTag(headerHolder);
            headerHolder.episodeSwitchView.setOnCheckedChangeListener(summaryCheckListener);

            // Setting the header holder as this tag is what makes actionClickListener take its
            // header branch.
            headerHolder.buttonHolder.d2gButton.setTag(headerHolder);
            headerHolder.buttonHolder.d2gButton.setOnClickListener(actionClickListener);

            headerHolder.allocineRoot.setTag(headerHolder);
            headerHolder.allocineRoot.setOnClickListener(noteClickListener);

        }
        else if (viewType == contentRowDelegate.viewType)
        {
            View view = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater"))
                    .inflate(R.layout.delegate_contentrow_adapter, null);
            holder = new ContentRowHolder(contentRowDelegate.activity, view);
        }
        else if (viewType == episodeCollapsedDelegate.viewType)
        {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
            boolean isMultiWindow = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                isMultiWindow = episodeCollapsedDelegate.activity.isInMultiWindowMode();
            }
            View view = !isMultiWindow
                    ? inflater.inflate(R.layout.delegate_episode_adapter_collapsed, null)
                    : inflater.inflate(R.layout.delegate_episode_adapter_collapsed_multiwindow, null);
            // Collapsed and expanded episode holders are wired the same way; only the inflated
            // layout differs.
            holder = new EpisodeHolder(episodeCollapsedDelegate.activity, view, episodeCollapsedDelegate.model);
            final EpisodeHolder episodeHolder = (EpisodeHolder) holder;
            episodeHolder.mDownloadBtn.setTag(holder);
            episodeHolder.mDownloadBtn.setOnClickListener(episodeClickListener);

            episodeHolder.buttonHolder.d2gButton.setTag(holder);
            episodeHolder.buttonHolder.d2gButton.setOnClickListener(actionClickListener);
        }
        else if (viewType == episodeExpandedDelegate.viewType)
        {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
            boolean isMultiWindow = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                isMultiWindow = episodeExpandedDelegate.activity.isInMultiWindowMode();
            }
            View view = !isMultiWindow
                    ? inflater.inflate(R.layout.delegate_episode_adapter_expanded, null)
                    : inflater.inflate(R.layout.delegate_episode_adapter_expanded_multiwindow, null);
            holder = new EpisodeHolder(episodeExpandedDelegate.activity, view, episodeExpandedDelegate.model);
            final EpisodeHolder episodeHolder = (EpisodeHolder) holder;
            episodeHolder.mDownloadBtn.setTag(holder);
            episodeHolder.mDownloadBtn.setOnClickListener(episodeClickListener);

            episodeHolder.buttonHolder.d2gButton.setTag(holder);
            episodeHolder.buttonHolder.d2gButton.setOnClickListener(actionClickListener);
        }
        else if (viewType == moreEpisodesDelegate.viewType)
        {
            View view = ((LayoutInflater) parent.getContext().getSystemService("layout_inflater"))
                    .inflate(R.layout.delegate_more_episodes_adapter, null);
            holder = new LoadMoreHolder(view);
            final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // moreEpisodesClickListener reads this tag to get the holder and its adapter position.
            loadMoreHolder.loadMoreButton.setTag(holder);
            loadMoreHolder.loadMoreButton.setOnClickListener(moreEpisodesClickListener);
        }

        if (holder != null)
        {
            return holder;
        }
        // Reached when viewType matches none of the five delegates.
        throw new IllegalArgumentException("No delegate found");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // Held true for the whole bind, so the header's setChecked below cannot run the switch
        // listeners' save and refresh.
        isBinding = true;
        final int viewType = holder.getItemViewType();
        if (viewType == detailDelegate.viewType)
        {
            final DetailHeaderHolder detailHeaderHolder = (DetailHeaderHolder) holder;


            android.view.ViewGroup.LayoutParams layoutParams = detailHeaderHolder.headerSpace.getLayoutParams();
            // Sets the height on the params object the spacer already holds.
            layoutParams.height = rowHeight;


            String themesHtml = suggestThemesHtml;
            // With theme HTML, the link text is shown. Without it, the view is INVISIBLE (keeping
            // its space) in landscape when DeviceUtils.deviceType is not 1, and GONE in every
            // other case.
            if (themesHtml != null)
            {
                Spannable results = (Spannable) Html.fromHtml(themesHtml);

                detailHeaderHolder.suggestThemesText.setText(CPlayFont.removeUnderlineFromLinks(results));

                detailHeaderHolder.suggestThemesText.setVisibility(View.VISIBLE);
                Logger.debug("== updateSuggestThemes ==> " + themesHtml);
            }
            else if (DeviceUtils.isLandscape(detailHeaderHolder.context) && DeviceUtils.deviceType != 1)
            {
                detailHeaderHolder.suggestThemesText.setVisibility(View.INVISIBLE);
            }
            else
            {
                detailHeaderHolder.suggestThemesText.setVisibility(View.GONE);
            }

            boolean loaded = detailsLoaded;
            SpannableString guarantee = guaranteeText;
            float notation = detail.informations.bestRating;
            String contentName = detail.informations.bestRatingAuthor;

            // Any pending guaranteeCycle is removed first, so a rebound or recycled header never
            // has two cycles queued.
            detailHeaderHolder.handler.removeCallbacks(detailHeaderHolder.guaranteeCycle);
            if (loaded)
            {
                // Cycling
                detailHeaderHolder.timerActive = guarantee != null;
                detailHeaderHolder.timerEnabled = notation >= 3.f;

                if (detailHeaderHolder.timerActive || detailHeaderHolder.timerEnabled)
                {
                    if (detailHeaderHolder.timerActive && !detailHeaderHolder.timerEnabled)
                    {
                        // Only guarantee
                        detailHeaderHolder.allocineGaranteeRoot.setVisibility(View.VISIBLE);
                        detailHeaderHolder.guaranteeText.setText(guarantee);
                        detailHeaderHolder.guaranteeText.setVisibility(View.VISIBLE);
                        detailHeaderHolder.allocineRoot.setVisibility(View.GONE);
                    }
                    else if (!detailHeaderHolder.timerActive && detailHeaderHolder.timerEnabled)
                    {
                        // Only rating
                        detailHeaderHolder.allocineGaranteeRoot.setVisibility(View.VISIBLE);
                        detailHeaderHolder.guaranteeText.setVisibility(View.GONE);
                        StarRatingBinder.bindRating(detailHeaderHolder.allocineRoot, notation, contentName);
                        detailHeaderHolder.allocineRoot.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // Both
                        detailHeaderHolder.allocineGaranteeRoot.setVisibility(View.VISIBLE);
                        // In this case the guarantee text is shown, and the rating is bound but
                        // starts hidden.
                        detailHeaderHolder.guaranteeText.setText(guarantee);
                        detailHeaderHolder.guaranteeText.setVisibility(View.VISIBLE);
                        StarRatingBinder.bindRating(detailHeaderHolder.allocineRoot, notation, contentName);
                        detailHeaderHolder.allocineRoot.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // None
                    detailHeaderHolder.allocineGaranteeRoot.setVisibility(View.GONE);
                    detailHeaderHolder.guaranteeText.setVisibility(View.GONE);
                    detailHeaderHolder.allocineRoot.setVisibility(View.GONE);
                }
                // Posted 5000 ms after every bind of a loaded header, including the case where
                // nothing is shown.
                detailHeaderHolder.handler.postDelayed(detailHeaderHolder.guaranteeCycle, 5000);
            }

            if (showSummaries)
            {
                // Runs the reveal only while the critique is GONE, so later binds don't replay the
                // animation. Pending animations are cancelled, the rating is shown, and the
                // guarantee is hidden.
                if (detailHeaderHolder.critiqueText.getVisibility() == View.GONE)
                {
                    ViewAnimator.revealFromTop(detailHeaderHolder.critiqueText, detailHeaderHolder.context);
                    ViewCompat.animate(detailHeaderHolder.allocineRoot).cancel();
                    ViewCompat.animate(detailHeaderHolder.guaranteeText).cancel();
                    detailHeaderHolder.allocineRoot.setVisibility(View.VISIBLE);
                    detailHeaderHolder.guaranteeText.setVisibility(View.GONE);
                }
            }
            else
            {
                detailHeaderHolder.critiqueText.setVisibility(View.GONE);
            }

            detailHeaderHolder.episodeSwitchView.setChecked(episodeSummaries);

            boolean isMultiWindow = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                isMultiWindow = activity.isInMultiWindowMode();
            }
            // Season selector
            detailHeaderHolder.bindSeasons(this);


            // Action buttons appear only when showAction is true, DeviceUtils.deviceType is not 1,
            // and the activity is not in multi-window.
            if (showAction && DeviceUtils.deviceType != 1 && isMultiWindow == false)
            {
                Logger.debug("#3");
                detailHeaderHolder.buttonRoot.setVisibility(View.VISIBLE);
            }
            else
            {
                Logger.debug("#4");
                detailHeaderHolder.buttonRoot.setVisibility(View.GONE);
            }
            try
            {
                // Failures are swallowed here so that onViewBound below still fires.
                detailHeaderHolder.bindEpisode(detail.informations.contentId, contentList, selectedItem, selectedIndex);
                detailHeaderHolder.buttonHolder.setAvailable(detail.informations.availableInD2GOnDevice);
            }
            catch (Exception ignored)
            {
            }

            if (listener != null)
            {
                // Fires after every header bind, handing the listener the button row's current
                // view.
                listener.onViewBound(detailHeaderHolder.buttonRoot);
            }
        }
        else if (viewType == contentRowDelegate.viewType)
        {
            final ContentRowHolder contentRowHolder = (ContentRowHolder) holder;

            Content content = (Content) items.get(position);
            String titleText = content.title;
            ArrayList<Content> children = content.children;
            String detailTitle = firstRowTitle;


            contentRowHolder.titleText.setText(titleText);

            int margin = App.resources.getDimensionPixelSize(R.dimen.margin_content_row);
            if (detailTitle != null && titleText != null)
            {
                if (titleText.equals(detailTitle))
                {
                    float scale = 1.2f;
                    // Example: a margin of 16 px gives ceil(19.2) = 20 px of top padding and 8 px
                    // of bottom padding.
                    int paddingTop = (int) Math.ceil(margin * scale);
                    int paddingBottom = margin / 2;
                    contentRowHolder.titleText.setPadding(margin, paddingTop, 0, paddingBottom);
                }
            }

            // Children are put in only when the inner adapter doesn't already hold this row's, so a
            // row bound again keeps its place and a recycled row drops the previous row's items.
            if (!contentRowHolder.adapter.items.equals(children))
            {
                contentRowHolder.adapter.clearItems();
                contentRowHolder.adapter.addItems(0, children);
                contentRowHolder.layoutManager.scrollToPositionWithOffset(0, 0);
            }
            // Recomputed on every bind, after the children have possibly been replaced.
            contentRowHolder.updateSpanCount();
        }
        else if (viewType == episodeCollapsedDelegate.viewType || viewType == episodeExpandedDelegate.viewType)
        {
            final EpisodeHolder episodeHolder = (EpisodeHolder) holder;

            Content content = (Content) items.get(position);
            try
            {
                episodeHolder.bindEpisode(content, contentList, selectedItem, selectedIndex);
                episodeHolder.buttonHolder.setAvailable(content.availableInD2GOnDevice);
            }
            catch (Exception ignored)
            {
            }


            // When deviceType is not 1 and not in multi-window, titleText holds the name (and, in
            // summary mode, the summary) and numberText holds "Episode N". Otherwise numberText
            // holds the number and name, and titleText holds the summary.
            boolean summaries = episodeSummaries;
            boolean isMultiWindow = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                isMultiWindow = episodeHolder.activity.isInMultiWindowMode();
            }
            if (DeviceUtils.deviceType != 1 && isMultiWindow == false)
            {
                if (summaries == false)
                {
                    episodeHolder.titleText.setMaxLines(3);
                    episodeHolder.titleText.setText(content.episodeName);
                }
                else
                {
                    episodeHolder.titleText.setMaxLines(100);
                    // In summary mode the title text is "name", a blank line, then "summary", and
                    // the line limit rises from 3 to 100.
                    episodeHolder.titleText.setText(content.episodeName + "\n\n" + content.summary);
                }
                episodeHolder.numberText.setText("Episode " + content.episodeNumber);
            }
            else
            {
                if (summaries == false)
                {
                    episodeHolder.numberText.setMaxLines(1);
                    episodeHolder.numberText.setSingleLine(true);
                    episodeHolder.numberText.setText("Episode " + content.episodeNumber);


                    episodeHolder.titleText.setMaxLines(3);
                    episodeHolder.titleText.setText(content.episodeName);
                }
                else
                {
                    episodeHolder.numberText.setMaxLines(3);
                    episodeHolder.numberText.setSingleLine(false);
                    if (DeviceUtils.deviceType == 1)
                    {
                        // The limit is 34 characters, or 20 when the smallest width is under 340
                        // dp, and it applies in portrait only. A 40-character name becomes its
                        // first 34 characters plus "...", which is 37 characters. Because the
                        // result is written back into content.episodeName, a second bind finds it
                        // already at that length and leaves it the same.
                        int lenghtLimit = 34;

                        if (DeviceUtils.getSmallestWidthDp(App.appContext) < 340)
                        {
                            lenghtLimit = 20;
                        }

                        // Shorten long episode names in portrait
                        if (content.episodeName.length() > lenghtLimit && !DeviceUtils.isLandscape(App.appContext))
                        {
                            content.episodeName = content.episodeName.substring(0, lenghtLimit) + "...";
                        }
                    }
                    // Renders "Episode N" and the episode name as two lines in two colours.
                    episodeHolder.numberText.setText(Html.fromHtml("<font color=\"#fcfcfc\">Episode " + content.episodeNumber + "</font><br><font color=\"#8D8F92\">" + content.episodeName + "</font>"));

                    episodeHolder.titleText.setMaxLines(100);
                    episodeHolder.titleText.setText(content.summary);
                }

            }

            // The download button shows only when the show is in the download offer, the user is a
            // subscriber, and RemoteConfiguration has downloads enabled.
            if (episodeHolder.showDetail.informations.isInOfferForD2G && AuthManager.isSubscriber && RemoteConfiguration.isDownloadEnabled())
            {
                episodeHolder.buttonHolder.setButtonVisible(true);
                if (content.availableInD2GOnDevice)
                {
                    episodeHolder.buttonHolder.setAvailable(true);
                }
                else
                {
                    episodeHolder.buttonHolder.setAvailable(false);
                }
            }
            else
            {
                episodeHolder.buttonHolder.setButtonVisible(false);
            }

            try
            {
                // The image is requested at the holder's size divided by App.textScale. Example:
                // 320x180 at a scale of 1.25 gives 256x144.
                int imageWidth = (int) ((float) episodeHolder.imageWidth / App.textScale);
                int imageHeight = (int) ((float) episodeHolder.imageHeight / App.textScale);
                String imgUrl = content.urlImage;

                if (!TextUtils.isEmpty(AppStartup.thumborUrl) && AppStartup.addThumborPrefix)
                {
                    imgUrl = AppStartup.thumborUrl.replace("{resolutionXY}", imageWidth + "x" + imageHeight) + "/" + imgUrl.replace("http://", "");
                }
                Logger.error(imgUrl + " " + imageWidth + "x" + imageHeight);
                App.imageLoader.load(imgUrl).resize(imageWidth, imageHeight).placeholder(new ColorDrawable(App.resources.getColor(R.color.whiteAlpha))).error(new ColorDrawable(App.resources.getColor(R.color.whiteAlpha))).into(episodeHolder.episodeImage, null);
            }
            catch (OutOfMemoryError e)
            {
                // The image cache is emptied; this bind loads no image.
                App.clearImageCache();
            }

            // The seen lists may still be null here, before loadVitrine has found any seen
            // episodes.
            episodeHolder.bindProgress(content, seenEpisodeIds, seenEpisodePositions);
        }
        else if (viewType == moreEpisodesDelegate.viewType)
        {
            final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // Reapplies the holder's own loading flag, so a rebind keeps the spinner state that
            // the click handler set.
            loadMoreHolder.setLoading(loadMoreHolder.loading);
        }
        isBinding = false;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Linear search by contentId over all items. The header fails the Content cast and is skipped
     * by the catch. Each paging response runs this once per fetched episode.
     */
    private boolean containsEpisode(Content _content)
    {
        int length = items.size();
        for (int i = 0; i < length; i++)
        {
            try
            {
                Content _temp = (Content) items.get(i);
                if (_content.contentId.equals(_temp.contentId))
                {
                    // The episode seems to be in the list
                    return true;
                }
            }
            catch (Exception ignored)
            {
            }
        }
        return false;
    }

    /**
     * The theme text is cleared first, so the header hides it until the new themes arrive. With an
     * empty URL nothing more happens: no callback fires and detailsLoaded stays false.
     */
    public void loadVitrine(final boolean forceUpdate)
    {
        Logger.debug("// urlVitrine //==> " + vitrineUrl);
        setSuggestThemes(null);
        if (!TextUtils.isEmpty(vitrineUrl))
        {
            httpRequest.request(false, vitrineUrl, null, null, 1, new HttpRequester.ResponseCallback()
            {
                @Override
                public void onSuccess(int statusCode, byte[] httpResponseBody)
                {
                    try
                    {
                        JSONObject json = new JSONObject(new String(httpResponseBody));

                        final Vitrine vitrine = new Vitrine();
                        // A missing "currentPage" throws JSONException into the outer catch, which
                        // reports onDetailLoaded(null, false).
                        Vitrine.parse(vitrine, json.getJSONObject("currentPage"));

                        try
                        {
                            // All personalized fields sit under this try, so a missing
                            // "detailPerso" skips them all, while content rows are still processed
                            // below.
                            JSONObject informations = json.getJSONObject("detailPerso").getJSONObject("informations");

                            // From detailPerso > informations
                            try
                            {
                                boolean isInPlaylist = informations.getBoolean("isInPlaylist");
                                if (listener != null)
                                {
                                    listener.onPlaylistStatus(isInPlaylist);
                                }
                            }
                            catch (JSONException ignored)
                            {
                            }

                            try
                            {
                                // userRating is read as a string and then parsed, so a non-numeric
                                // value fails and is ignored.
                                int userRating = Integer.valueOf(informations.getString("userRating"));
                                if (listener != null)
                                {
                                    listener.onUserRating(userRating);
                                }
                            }
                            catch (Exception ignored)
                            {
                            }

                            try
                            {
                                // The guarantee is built from three parts: reason plus a space,
                                // refContentTitle, then ", " with the details in lower case.
                                // Reason "A", title "B" and details "C D" give "A B, c d".
                                if (guaranteeText == null)
                                {
                                    JSONObject guarantee = informations.getJSONObject("guarantee");
                                    guaranteeText = CPlayFont.applyThreePartFonts(guarantee.getString("reason") + " ", guarantee.getString("refContentTitle"), ", " + guarantee.getString("details").toLowerCase());
                                }
                                guaranteeText = guaranteeText;
                            }
                            catch (JSONException ignored)
                            {
                            }

                            try
                            {
                                JSONArray themes = json.getJSONObject("detailPerso").getJSONObject("informations").getJSONArray("themes");
                                int length = themes.length();

                                // Each theme becomes a link carrying its display name and URLPage.
                                // In portrait, on deviceType 1, or in multi-window, the links run
                                // inline and every link but the last ends with ", ", so themes A,
                                // B, C give "A, B, C". Otherwise each link after the first starts
                                // on a new line after a "<br>".
                                suggestThemesHtml = "";
                                for (int i = 0; i < length; i++)
                                {
                                    String displayName = themes.getJSONObject(i).getJSONObject("onClick").getString("displayName");
                                    String URLPage = themes.getJSONObject(i).getJSONObject("onClick").getString("URLPage");

                                    boolean isMultiWindow = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    {
                                        isMultiWindow = activity.isInMultiWindowMode();
                                    }

                                    if (!DeviceUtils.isLandscape(App.appContext) || DeviceUtils.deviceType == 1 || isMultiWindow == true)
                                    {
                                        if (i < length - 1 && length > 1)
                                        {
                                            suggestThemesHtml += "<a href=\"cplay://theme/" + displayName + "/" + URLPage + "\" style=\"text-decoration: none\" target=\"_blank\">" + displayName + ", </a>";
                                        }
                                        else
                                        {
                                            suggestThemesHtml += "<a href=\"cplay://theme/" + displayName + "/" + URLPage + "\" style=\"text-decoration: none\" target=\"_blank\">" + displayName + "</a>";
                                        }
                                        Logger.error("== suggestThemes ==> #2 ");
                                    }
                                    else
                                    {
                                        Logger.error("== suggestThemes ==> #1 ");
                                        if (i > 0)
                                        {
                                            suggestThemesHtml += "<br>";
                                        }
                                        suggestThemesHtml += "<a href=\"cplay://theme/" + displayName + "/" + URLPage + "\" style=\"text-decoration: none\" target=\"_blank\">" + displayName + "</a>";
                                    }
                                }

                                // Rebinds the header with the new theme HTML.
                                setSuggestThemes(suggestThemesHtml);
                            }
                            catch (JSONException ignored)
                            {
                            }

                            try
                            {
                                // Reads playbackPosition from the same informations object, as a
                                // double.
                                JSONObject playbackPosition = json.getJSONObject("detailPerso").getJSONObject("informations");
                                double playbackPositionDouble = playbackPosition.getDouble("playbackPosition");

                                if (listener != null)
                                {
                                    listener.onPlaybackPosition(playbackPositionDouble);
                                }

                            }
                            catch (JSONException ignored)
                            {
                            }

                            // Get season and episode
                            try
                            {
                                // A missing nextEpisode skips this whole block, including the
                                // hasEpisodes update.
                                nextSeason = json.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("seasonNumber");
                                nextEpisodeNumber = json.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("episodeNumber");

                                // Check if any episode was already seen
                                try
                                {
                                    JSONArray seenEpisodes = json.getJSONObject("detailPerso").getJSONArray("episodes");
                                    int length = seenEpisodes.length();
                                    hasEpisodes = (length > 0);
                                }
                                catch (JSONException ignored)
                                {
                                }


                                // The season must exist in detail.seasons. With nextSeason 2 and
                                // seasons 1 and 2, both callbacks fire; with nextSeason 3 neither
                                // fires.
                                if (listener != null && !skipNextEpisode)
                                {
                                    boolean hasSeason = false;
                                    int length = detail.seasons.size();
                                    for (int i = 0; i < length; i++)
                                    {
                                        if (detail.seasons.get(i).seasonNumber == nextSeason)
                                        {
                                            hasSeason = true;
                                            break;
                                        }
                                    }

                                    if (hasSeason)
                                    {
                                        listener.onNextEpisode(nextSeason, nextEpisodeNumber, hasEpisodes);
                                        listener.onSeasonChanged(nextSeason);
                                    }
                                }
                            }
                            catch (JSONException ignored)
                            {
                            }

                            try
                            {
                                // Builds parallel id and position lists. An entry with no
                                // playbackPosition gets 0.
                                JSONArray seenEpisodes = json.getJSONObject("detailPerso").getJSONArray("episodes");
                                int length = seenEpisodes.length();
                                if (length > 0)
                                {
                                    ArrayList<String> seenEpisodeIDList = new ArrayList<>();
                                    ArrayList<Float> seenEpisodePositionsList = new ArrayList<>();

                                    for (int i = 0; i < length; i++)
                                    {
                                        String epiID = seenEpisodes.getJSONObject(i).getString("contentID");
                                        seenEpisodeIDList.add(epiID);
                                        try
                                        {
                                            Float playbackPosition = (float) seenEpisodes.getJSONObject(i).getDouble("playbackPosition");
                                            seenEpisodePositionsList.add(playbackPosition);
                                        }
                                        catch (JSONException ignored)
                                        {
                                            seenEpisodePositionsList.add(0f);
                                        }
                                        Logger.debug("== seenEpisodes ==> " + seenEpisodeIDList.get(i) + " - " + seenEpisodePositionsList.get(i));
                                    }

                                    // Refresh the episodes that were already seen
                                    try
                                    {
                                        // Only episode rows whose mvsContentId matches a seen
                                        // contentID are rebound. Rows are matched on mvsContentId,
                                        // not on contentId.
                                        seenEpisodeIds = seenEpisodeIDList;
                                        seenEpisodePositions = seenEpisodePositionsList;
                                        int eLength = seenEpisodeIds.size();
                                        length = items.size();
                                        for (int i = 0; i < length; i++)
                                        {
                                            if (items.get(i) instanceof Content)
                                            {
                                                Content content = (Content) items.get(i);
                                                if (content.kind.equals("episode"))
                                                {
                                                    for (int ii = 0; ii < eLength; ii++)
                                                    {
                                                        if (content.mvsContentId.equals(seenEpisodeIds.get(ii)))
                                                        {
                                                            notifyItemChanged(i);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception ignored)
                                    {
                                    }
                                }
                            }
                            catch (JSONException ignored)
                            {
                            }
                        }
                        catch (Exception ignored)
                        {
                        }

                        // Read outside the personalized try. A missing "strates" goes to the outer
                        // catch, so onDetailLoaded(null, false) follows any callbacks that already
                        // fired above.
                        JSONArray strates = json.getJSONArray("strates");
                        int length = strates.length();
                        // Content rows are appended only when forceUpdate is true and at least one
                        // strate exists.
                        if (length > 0 && forceUpdate)
                        {
                            boolean firstRowFound = false;
                            for (int i = 0; i < length; i++)
                            {
                                final RowData rowData = new RowData();
                                RowData.parse(rowData, strates.getJSONObject(i));

                                // The token fills the "[uuid]" placeholder of row URLs. Without a
                                // token, the placeholder becomes "[no_reco]".
                                String _uuid = PassSdkHelper.getDefaultProfileEncodedToken();
                                switch (rowData.type == null ? "" : rowData.type)
                                {
                                    case "contentRow":
                                        Content rowItem = new Content();
                                        rowItem.kind = "contentRow";
                                        rowItem.title = rowData.title;

                                        if (!firstRowFound)
                                        {
                                            firstRowTitle = rowItem.title;
                                            firstRowFound = true;
                                        }

                                        if (rowItem.click == null)
                                        {
                                            rowItem.click = new ClickAction();
                                        }
                                        rowItem.click.templateParameters = rowData.templateParameters;
                                        // A row with a paging URL is given that URL. A row without
                                        // one gets its parsed items as children instead.
                                        String _reco = rowData.paging.urlPage;
                                        if (_reco != null)
                                        {
                                            if (!TextUtils.isEmpty(_uuid))
                                            {
                                                _reco = _reco.replace("[uuid]", _uuid);
                                            }
                                            else
                                            {
                                                _reco = _reco.replace("[uuid]", "[no_reco]");

                                            }

                                            rowItem.click.urlPage = _reco;
                                        }
                                        else
                                        {
                                            rowItem.children = rowData.items;
                                        }
                                        items.add(rowItem);
                                        // Each row is appended at the end and announced at the
                                        // last index as it is added.
                                        notifyItemInserted(getItemCount() - 1);
                                        Logger.debug("== addItem(rowItem) ==");
                                        break;
                                }
                            }
                        }

                        if (listener != null)
                        {
                            // Reached only when the whole response was processed, so full is true
                            // and the parsed JSON is passed along.
                            listener.onDetailLoaded(json, true);
                        }

                    }
                    catch (JSONException e)
                    {
                        if (listener != null)
                        {
                            listener.onDetailLoaded(null, false);
                        }
                    }
                    // Set on success and on parse error alike. The header picks it up at its next
                    // bind.
                    detailsLoaded = true;
                }

                @Override
                public void onFailure(int statusCode, byte[] httpResponseBody)
                {
                    if (listener != null)
                    {
                        listener.onDetailLoaded(null, false);
                    }
                    detailsLoaded = true;
                }
            });
        }
    }

    /**
     * Callbacks from the adapter to its host: load results, button clicks, header binds and
     * touches, and personalized data from loadVitrine.
     */
    public interface DetailListener extends EventListener
    {
        /**
         * full is true with the parsed JSON after a complete load. It is false with null after a
         * request failure or a parse error.
         */
        void onDetailLoaded(JSONObject json, boolean full);

        void onActionClick(DownloadButtonHolder actionButtons);

        void onEpisodeClick(Content content, DownloadButtonHolder actionButtons, int position);

        void onViewBound(View actionButtons);

        void onTouch2(MotionEvent motionEvent);

        void onPlaylistStatus(boolean inPlaylist);

        void onUserRating(int userRating);

        void onPlaybackPosition(double playbackPosition);

        void onSeasonChanged(int newSeason);

        /**
         * multipleEpisode receives hasEpisodes, which is true when detailPerso lists at least one
         * seen episode.
         */
        void onNextEpisode(int season, int episodeNumber, boolean multipleEpisode);

    }
}
