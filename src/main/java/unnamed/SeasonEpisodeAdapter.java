/*
 * Lists the host ShowDetail's episodes, copied at construction with kind forced to "episode". Each
 * is drawn as a collapsed or expanded row depending on showSummary, read from the "epSumSwitch"
 * preference. loadSeasonData fetches vitrineUrl and reports the next season number unless
 * seasonSelected is set, then stores seen episode ids with playback positions for bind to pass to
 * each holder, and finally calls onLoaded. selectSeason records the season and episode that get
 * the play icon and fetches again. Clicks and the play icon look up the episode in the host's list
 * at the same position, so the adapter's list and the host's must stay in the same order.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SeasonEpisodeAdapter extends RecyclerView.Adapter {

    /**
     * onEpisodeClick gets the host and an episode number, onSeasonNumber the next season to show,
     * and onLoaded is called after each successful fetch.
     */
    public static interface EpisodeListener extends EventListener {
        public void onEpisodeClick(ShowDetail mActivity, int episodeNumber);
        public void onSeasonNumber(int seasonNumber);
        public void onLoaded();
    }
    
    public final ArrayList<Content> episodes = new ArrayList<Content>();

    /**
     * When empty, loadSeasonData does nothing, so no season number or onLoaded is ever reported.
     */
    private final String vitrineUrl;
    /**
     * A row shows playPicto when the host's season number equals selectedSeason and its episode
     * number equals selectedEpisode.
     */
    public int selectedSeason;
    public int selectedEpisode;
    /**
     * When true, a fetch no longer reports the next season number, so it cannot override a choice
     * already made.
     */
    public boolean seasonSelected;
    public boolean showSummary;
    
    private final ShowDetail seasonHost;
    private final BannerDelegate collapsedDelegate;
    private final ButtonDelegate expandedDelegate;
    private final String logTag = "LOG_PLAYER_SEASON_ADAPTER";
    /**
     * Parallel lists: index i of each describes the same entry of the fetched data; both stay null
     * until a fetch returns at least one entry.
     */
    private ArrayList<String> seenEpisodeIds;
    private ArrayList<Float> playbackPositions;
    private final HttpRequester urlLoader = new HttpRequester();
    
    /**
     * May be null; every call site checks it.
     */
    final EpisodeListener listener;

    private int nextSeasonNumber = 0;
    /**
     * When false, taps on the episode button are ignored.
     */
    public boolean clickEnabled = true;
    
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            try {
            	if (clickEnabled) {
	                //unpack content object from holder
	                final EpisodeHolder2 holder = (EpisodeHolder2) v.getTag();
	                final int adapterPosition = holder.getAdapterPosition();
	                final Content content = episodes.get(adapterPosition);
	                if (content != null && listener != null) {
	                	// The episode number is taken from the host's list, not from the copied
	                	// Content, using the same adapter position.
	                	listener.onEpisodeClick(seasonHost, seasonHost.episodes.get(adapterPosition).episodeNumber);
	                }
            	}
            }
            catch(Exception ignored){}
        }
    };

    public SeasonEpisodeAdapter(final ShowDetail seasonHost, final String vitrineUrl, final EpisodeListener listener) {
        this.seasonHost = seasonHost;
        this.vitrineUrl = vitrineUrl;
        this.listener = listener;
        this.collapsedDelegate = new BannerDelegate(seasonHost);
        this.expandedDelegate = new ButtonDelegate(seasonHost);
        
        final int size = seasonHost.episodes.size();
        for (int i = 0; i < size; i++) {
            // This sets kind on the host's own Content objects, the same ones added to this list,
            // so getItemViewType finds the "episode" case for each of them.
            seasonHost.episodes.get(i).kind = "episode";
            episodes.add(seasonHost.episodes.get(i));
        }
        
        // The fetch starts as soon as the adapter is built.
        loadSeasonData();
        showSummary = App.preferences.getBoolean("epSumSwitch", false);
    }

    /**
     * Only "episode" items have a view type, chosen from showSummary; a null item or any other
     * kind throws.
     */
    public final int getItemViewType(final int position) {
        if (episodes.get(position) != null) {
            switch (episodes.get(position).kind) {
                case "episode":
                    if (showSummary) {
                    	return expandedDelegate.viewType;
                    }
                	return collapsedDelegate.viewType;
            }
        }
        throw new IllegalArgumentException("No delegate found");
    }

    /**
     * Both layouts put the tag and click listener on episodeBtn, not the whole row, so only that
     * button reacts to taps.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == collapsedDelegate.viewType) {
        	View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delegate_player_season_episode_adapter_collapsed, null);
        	EpisodeHolder2 vh = new EpisodeHolder2(v);
	        vh.episodeBtn.setTag(vh);
	        vh.episodeBtn.setOnClickListener(clickListener);
	        
	        return vh;
        } else if (viewType == expandedDelegate.viewType) {
        	View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delegate_player_season_episode_adapter_expanded, null);
        	EpisodeHolder2 vh = new EpisodeHolder2(v);
	        vh.episodeBtn.setTag(vh);
	        vh.episodeBtn.setOnClickListener(clickListener);
	
	        return vh;
        }
        
        throw new IllegalArgumentException("No delegate found");
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == collapsedDelegate.viewType || viewType == expandedDelegate.viewType) {
            EpisodeHolder2 h = (EpisodeHolder2) holder;
            Content episode = episodes.get(position);
            // Collapsed rows show a one-line "Episode N" and the name; expanded rows put the
            // number and name together in one text and use the second view for the summary.
            if (!showSummary) {
        		h.episodeNumber.setMaxLines(1);
        		h.episodeNumber.setSingleLine(true);
            	h.episodeNumber.setText("Episode " + episode.episodeNumber);
        		h.titleEpisode.setMaxLines(3);
            	h.titleEpisode.setText(episode.episodeName);
            } else {
            	h.episodeNumber.setMaxLines(3);
            	h.episodeNumber.setSingleLine(false);
                // On device type 1 in portrait, names longer than 34 characters are cut to 34 plus
                // "..." and stored back on the item; a 40-character name becomes 37, and later
                // binds cut it again to the same 37.
                if (DeviceUtils.deviceType == 1) {
	            	if (episode.episodeName.length() > 34 && !DeviceUtils.isLandscape(App.appContext)) {
	            		episode.episodeName = episode.episodeName.substring(0, 34)+"...";
	            	}
            	}
            	// The two lines are coloured with HTML font tags and a <br> line break through
            	// Html.fromHtml.
            	CharSequence text = Html.fromHtml("<font color=\"#fcfcfc\">Episode " + episode.episodeNumber +"</font>"
            			+ "<br>" + //saut de ligne
            			"<font color=\"#8D8F92\">" + episode.episodeName + "</font>");
        		
        		h.episodeNumber.setText(text);
        		
        		h.titleEpisode.setMaxLines(100);
            	h.titleEpisode.setText(episode.summary);
            }

            try {
	            // The size comes from the holder's own imageWidth and imageHeight divided by
	            // App.textScale; only OutOfMemoryError is caught, so any other exception from the
	            // image request escapes the bind.
	            int bitmapWidth = (int) (h.imageWidth / App.textScale);
	            int bitmapHeight = (int) (h.imageHeight / App.textScale);
	            String uri = episode.urlImage;
	            
	            if (!TextUtils.isEmpty(AppStartup.thumborUrl)) {
	            	if (AppStartup.addThumborPrefix) {
	            		String resolution = bitmapWidth+"x"+bitmapHeight;
	            		String thumbor = AppStartup.thumborUrl;
	            		thumbor = thumbor.replace("{resolutionXY}", resolution);
	            		uri = thumbor +"/"+ uri.replace("http://", "");
	            	}
	            }
	            Logger.error(uri+" "+bitmapWidth+"x"+bitmapHeight);
            	App.imageLoader.a(uri)
	        	.a(bitmapWidth, bitmapHeight)
	        	.a(new ColorDrawable(App.resources.getColor(R.color.whiteAlpha)))
	        	.b(new ColorDrawable(App.resources.getColor(R.color.whiteAlpha)))
	        	.a(h.episodeImage, null);
            } catch (OutOfMemoryError ex) {
            	App.clearImageCache();
            }
            
            // Before the first successful fetch both lists are still null when they reach the
            // holder.
            h.updateWatchProgress(episode, seenEpisodeIds, playbackPositions);
            try {
                // position indexes the host's list here as well; any failure, such as a missing
                // entry, leaves the icon as it was.
                if (seasonHost.informations.seasonNumber == selectedSeason 
                		&& seasonHost.episodes.get(position).episodeNumber == selectedEpisode) {
                	h.playPicto.setVisibility(View.VISIBLE);
                } else {
                	h.playPicto.setVisibility(View.GONE);
                }
            }catch(Exception ignored){}
        }
    }
    public final int getItemCount() {
        return episodes.size();
    }
    
    /**
     * Data arrives through the callback passed to urlLoader.request; onFailure ignores the error,
     * so a failed request calls neither onSeasonNumber nor onLoaded.
     */
    private void loadSeasonData() {
        Logger.debug("// urlVitrine //==> " + this.vitrineUrl);
        if (!TextUtils.isEmpty(vitrineUrl)) {//DetailVitrine
	        urlLoader.request(false, vitrineUrl, null, null, 1, new HttpRequester.ResponseCallback() {
                public final void onSuccess(int responseStatusCode, byte[] bytes) {
                	try {
	                    final JSONObject json = new JSONObject(new String(bytes));
	                    
	                    //parse detail vitrine
	                    Vitrine.parse(new Vitrine(), json.getJSONObject("currentPage"));
	                    
	                    try {
							try {
				                // Read from detailPerso.nextEpisode.seasonNumber; if any part is
				                // missing, the JSONException skips the callback and
				                // nextSeasonNumber keeps its old value.
				                nextSeasonNumber = json.getJSONObject("detailPerso").getJSONObject("nextEpisode").getInt("seasonNumber");
								if (listener != null) {
									if (!seasonSelected) {
										listener.onSeasonNumber(nextSeasonNumber);
									}
							     }
							} catch (JSONException e) {}
		                    
		                    try {
			                    final JSONArray episodes = json.getJSONObject("detailPerso").getJSONArray("episodes");
			                    
			                    final int size = episodes.length();
			                    // playbackPosition falls back to 0f per entry so both lists keep
			                    // the same length; a missing "contentID" throws out of the whole
			                    // loop and nothing is stored.
			                    if (size > 0) {
			                        final ArrayList<String> seen = new ArrayList<String>();
			                        final ArrayList<Float> playbackPosition = new ArrayList<Float>();
			                        for (int i = 0; i < size; i++) {
			                            final String contentId = episodes.getJSONObject(i).getString("contentID");
			                            Logger.debug("== seenEpisodes ==> " + contentId);
			                            seen.add(contentId);
			                            
			                            try {
			                            	final float playbackPositionF = (float) episodes.getJSONObject(i).getDouble("playbackPosition");
			                            	playbackPosition.add(playbackPositionF);
			                            } catch (JSONException e) {
			                            	playbackPosition.add(0f);
			                            }
			                        }
			                        
			                        boolean addInformation = true;
			                        try {
					                    // A new result with the same number of entries as the
					                    // stored lists is dropped, even if its ids or positions
					                    // differ; only a change in count replaces them and redraws
					                    // the rows.
					                    if (seenEpisodeIds != null && seenEpisodeIds.size() == seen.size()) {
					                        addInformation = false;
					                    }
			                        } catch(Exception ignored){}
				                    
			                        if (addInformation) {
				                        seenEpisodeIds = seen;
				                        playbackPositions = playbackPosition;
				                        // The range covers every episode row.
				                        notifyItemRangeChanged(0, seasonHost.episodes.size());
			                        }
			                    }
		                    } catch(JSONException ignored){}
	                    } catch (Exception ignored) {}
                	} catch (JSONException ignored) {}
                    
                    // onLoaded follows every successful response, even when the body could not be
                    // parsed.
                    if (listener != null) {
                    	listener.onLoaded();
                    }
                }
                public final void onFailure(int i, byte[] bytes) {}
            });
        }
    }
    
	/**
	 * Redraws at once so the play icon moves, then fetches again to refresh the progress data.
	 */
	public final void selectSeason(int selectedSeason, int selectedEpisode) {
		this.selectedSeason = selectedSeason;
		this.selectedEpisode = selectedEpisode;
		notifyDataSetChanged();
		loadSeasonData();
	}

}
