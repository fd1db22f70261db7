/*
 * Wires three action buttons, a download holder and the opinion and playlist panels found inside
 * three caller-supplied views, then keeps their text, colours, selection and visibility in step
 * with the state the page pushes in. init must run first: it looks up every view, sets fonts and
 * attaches click handlers, and every setter touches those views directly. setRating writes the
 * opinion icon text that setOpinionEnabled later compares against to pick a colour, so the two
 * methods share state through the button's text. Button clicks go to the ActionsListener, and the
 * playlist and trailer clicks also report an analytics event.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.EventListener;

/**
 * Binds and updates the opinion, playlist and trailer action buttons.
 */
public final class ActionButtonsView {
    private TextView opinionButton;
    private TextView playlistButton;
    private TextView trailerButton;
    public DownloadButtonHolder downloadHolder;
    private TextView opinionLiked;
    private TextView opinionNeutral;
    private TextView opinionDisliked;
    private TextView textOpinionDisliked;
    private TextView textOpinionNeutral;
    private TextView textOpinionLiked;
    private TextView textPlaylist;
    private TextView playlist;
    /**
     * Starts at -2, which no case in setRating handles; afterwards it holds whatever value
     * setRating last received, even one that matched no case.
     */
    public int rating = -2;
    /**
     * Holds the last argument to setOpinionEnabled; the button stays clickable either way, since
     * that method only changes its colour.
     */
    public boolean opinionEnabled;
    public boolean playlistEnabled;
    /**
     * Starts true, and only setTrailerEnabled changes it.
     */
    public boolean trailerAvailable = true;
    public boolean playable;
    public boolean actionsEnabled;
    /**
     * The click handlers read this field when a click happens rather than capturing it, so
     * replacing it after init redirects later clicks.
     */
    ActionsListener listener;
    /**
     * Click handlers check for a null listener, since clicks can come before init supplies
     * one or with null passed.
     */
    private final View.OnClickListener opinionClickListener = new View.OnClickListener() {
        @Override public final void onClick(View view) {
            if (listener != null)
                listener.onOpinionsClick();
        }
    };
    private final View.OnClickListener playlistClickListener = new View.OnClickListener() {
        @Override public final void onClick(View view) {
            if (listener != null)
                listener.onPlaylistClick();
            // Sent after the listener call, whether or not a listener is set.
            Analytics.trackEvent("event31");
        }
    };
    private final View.OnClickListener trailerClickListener = new View.OnClickListener() {
        @Override public final void onClick(View view) {
            if (listener != null)
                listener.onTrailerClick();
            // Like the playlist event, this one is sent even when no listener is set.
            Analytics.trackEvent("event28");
        }
    };

    /**
     * Must be called before any other method, since every view field stays null until here.
     * vActions supplies the three buttons and the download button, vOpinion the six opinion views
     * and vPlaylist the two playlist views; an id missing from its view gives null and the
     * following setTypeface call throws.
     */
    public final void init(View vActions, View vOpinion, View vPlaylist,
            View.OnClickListener likeClickListener, View.OnClickListener dislikeClickListener,
            View.OnClickListener neutralClickListener, ActionsListener actionListener) {
        listener = actionListener;
        opinionButton = (TextView) vActions.findViewById(R.id.actionOpinionBtn);
        opinionButton.setTypeface(CPlayFont.fontBold);
        opinionButton.setOnClickListener(opinionClickListener);
        playlistButton = (TextView) vActions.findViewById(R.id.actionPlaylistBtn);
        playlistButton.setTypeface(CPlayFont.fontBold);
        playlistButton.setOnClickListener(playlistClickListener);
        trailerButton = (TextView) vActions.findViewById(R.id.actionTrailerBtn);
        trailerButton.setTypeface(CPlayFont.fontBold);
        trailerButton.setOnClickListener(trailerClickListener);
        // The download button is managed by its own holder, built from the same actions view.
        downloadHolder = new DownloadButtonHolder(vActions);
        opinionLiked = (TextView) vOpinion.findViewById(R.id.opinionLiked);
        opinionLiked.setTypeface(CPlayFont.fontLight);
        opinionNeutral = (TextView) vOpinion.findViewById(R.id.opinionNeutral);
        opinionNeutral.setTypeface(CPlayFont.fontLight);
        opinionDisliked = (TextView) vOpinion.findViewById(R.id.opinionDisliked);
        opinionDisliked.setTypeface(CPlayFont.fontLight);
        textOpinionDisliked = (TextView) vOpinion.findViewById(R.id.textOpinionDisliked);
        textOpinionDisliked.setTypeface(CPlayFont.fontBold);
        textOpinionNeutral = (TextView) vOpinion.findViewById(R.id.textOpinionNeutral);
        textOpinionNeutral.setTypeface(CPlayFont.fontBold);
        textOpinionLiked = (TextView) vOpinion.findViewById(R.id.textOpinionLiked);
        textOpinionLiked.setTypeface(CPlayFont.fontBold);
        // Only the three bold opinion labels get these caller listeners; like, neutral and dislike
        // choices do not pass through ActionsListener.
        textOpinionLiked.setOnClickListener(likeClickListener);
        textOpinionNeutral.setOnClickListener(neutralClickListener);
        textOpinionDisliked.setOnClickListener(dislikeClickListener);
        textPlaylist = (TextView) vPlaylist.findViewById(R.id.textPlaylist);
        textPlaylist.setTypeface(CPlayFont.fontBold);
        playlist = (TextView) vPlaylist.findViewById(R.id.playlist);
        playlist.setTypeface(CPlayFont.fontLight);
        // Set last, so it becomes true only after every lookup and setup call above has completed.
        actionsEnabled = true;
    }

    /**
     * With add true the main button gets ic_playlist_remove, the panel icon ic_playlist_add and
     * the message playlist_added; false swaps all three, so the main button and the panel icon
     * always show opposite icons.
     */
    public final void setInWatchlist(boolean add) {
        if (!add) {
            playlistButton.setText(App.resources.getString(R.string.ic_playlist_add));
            textPlaylist.setText(App.resources.getString(R.string.ic_playlist_remove));
            playlist.setText(App.resources.getString(R.string.playlist_removed));
        } else {
            playlistButton.setText(App.resources.getString(R.string.ic_playlist_remove));
            textPlaylist.setText(App.resources.getString(R.string.ic_playlist_add));
            playlist.setText(App.resources.getString(R.string.playlist_added));
        }
    }

    /**
     * Stores the value first, then updates both rows of opinion views and the main button for 1,
     * 0, -100 or -1; any other value, such as the initial -2, changes the field but leaves every
     * view as it was. The default label sitting between cases has no effect on matching: Java
     * takes it only when no case matches.
     */
    public final void setRating(int party) {
        rating = party;
        switch (party) {
            case 1:
                textOpinionLiked.setSelected(true);
                textOpinionNeutral.setSelected(false);
                // The neutral views get the colour state list back here because case 0 or -100 may
                // have replaced it with a single colour.
                textOpinionNeutral.setTextColor(App.resources.getColorStateList(R.color.opinion_neutral));
                textOpinionDisliked.setSelected(false);
                opinionLiked.setSelected(true);
                opinionNeutral.setSelected(false);
                opinionNeutral.setTextColor(App.resources.getColorStateList(R.color.opinion_neutral));
                opinionDisliked.setSelected(false);

                // The icon text set here is what setOpinionEnabled matches to restore the colour.
                // The enabled colour is applied even while the opinion button is disabled, so
                // calling setRating after setOpinionEnabled(false) replaces the disabled colour.
                opinionButton.setText(App.resources.getString(R.string.ic_smile_like));
                opinionButton.setTextColor(App.resources.getColorStateList(R.color.opinion_liked));
                opinionButton.setSelected(true);
                break;
            default:
                break;

            // Same as -100 except that the two neutral views take the accent colour instead of
            // opinion_neutral.
            case 0:
                textOpinionLiked.setSelected(false);
                textOpinionNeutral.setSelected(true);
                textOpinionNeutral.setTextColor(App.resources.getColor(R.color.cAccent));
                textOpinionDisliked.setSelected(false);
                opinionLiked.setSelected(false);
                opinionNeutral.setSelected(true);
                opinionNeutral.setTextColor(App.resources.getColor(R.color.cAccent));
                opinionDisliked.setSelected(false);

                opinionButton.setText(App.resources.getString(R.string.ic_smile_neutral));
                opinionButton.setTextColor(App.resources.getColorStateList(R.color.opinion_neutral));
                opinionButton.setSelected(true);
                break;

            // Selects neutral as case 0 does but loads opinion_neutral with getColor, which yields
            // one fixed colour rather than a state list, so the neutral views' colour no longer
            // follows their selected state.
            case - 100:
                textOpinionLiked.setSelected(false);
                textOpinionNeutral.setSelected(true);
                textOpinionNeutral.setTextColor(App.resources.getColor(R.color.opinion_neutral));
                textOpinionDisliked.setSelected(false);
                opinionLiked.setSelected(false);
                opinionNeutral.setSelected(true);
                opinionNeutral.setTextColor(App.resources.getColor(R.color.opinion_neutral));
                opinionDisliked.setSelected(false);

                opinionButton.setText(App.resources.getString(R.string.ic_smile_neutral));
                opinionButton.setTextColor(App.resources.getColorStateList(R.color.opinion_neutral));
                opinionButton.setSelected(true);
                break;

            case - 1:
                textOpinionLiked.setSelected(false);
                textOpinionNeutral.setSelected(false);
                textOpinionNeutral.setTextColor(App.resources.getColorStateList(R.color.opinion_neutral));
                textOpinionDisliked.setSelected(true);
                opinionLiked.setSelected(false);
                opinionNeutral.setSelected(false);
                opinionNeutral.setTextColor(App.resources.getColorStateList(R.color.opinion_neutral));
                opinionDisliked.setSelected(true);

                opinionButton.setText(App.resources.getString(R.string.ic_smile_dislike));
                opinionButton.setTextColor(App.resources.getColorStateList(R.color.opinion_disliked));
                opinionButton.setSelected(true);
                break;
        }
    }

    /**
     * GONE, unlike INVISIBLE, removes the button from layout so the remaining buttons can take its
     * space.
     */
    public final void setOpinionsVisible(boolean visible) {
        if (visible)
            opinionButton.setVisibility(View.VISIBLE);
        else
            opinionButton.setVisibility(View.GONE);
    }

    public final void setPlaylistVisible(boolean visible) {
        if (visible)
            playlistButton.setVisibility(View.VISIBLE);
        else
            playlistButton.setVisibility(View.GONE);
    }

    public final void setTrailerVisible(boolean visible) {
        if (visible)
            trailerButton.setVisibility(View.VISIBLE);
        else
            trailerButton.setVisibility(View.GONE);
    }

    /**
     * The play button itself belongs to the page; this records whether the content can be played,
     * which the opinion and playlist actions require.
     */
    public final void setPlayVisible(boolean visible) {
        playable = visible;
    }

    /**
     * Hides or shows the icon view and its bold label together as one pair.
     */
    public final void setLikeVisible(boolean visible) {
        opinionLiked.setVisibility(visible ? View.VISIBLE : View.GONE);
        textOpinionLiked.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setDislikeVisible(boolean visible) {
        opinionDisliked.setVisibility(visible ? View.VISIBLE : View.GONE);
        textOpinionDisliked.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-enabling picks the colour from the icon text that setRating last set. If no opinion icon
     * is set, the disabled colour stays.
     */
    public final void setOpinionEnabled(boolean isEnabled) {
        // Example: after setRating(-1) the text is ic_smile_dislike, so setOpinionEnabled(false)
        // followed by setOpinionEnabled(true) returns to opinion_disliked; if setRating has only
        // ever received -2, no branch matches and whiteAlphaActions from an earlier disable
        // remains.
        if (!isEnabled)
            opinionButton.setTextColor(App.resources.getColor(R.color.whiteAlphaActions));
        else if (opinionButton.getText().toString().equals(App.resources.getString(R.string.ic_smile_like)))
            opinionButton.setTextColor(App.resources.getColorStateList(R.color.opinion_liked));
        else if (opinionButton.getText().toString().equals(App.resources.getString(R.string.ic_smile_neutral)))
            opinionButton.setTextColor(App.resources.getColorStateList(R.color.opinion_neutral));
        else if (opinionButton.getText().toString().equals(App.resources.getString(R.string.ic_smile_dislike)))
            opinionButton.setTextColor(App.resources.getColorStateList(R.color.opinion_disliked));
        opinionEnabled = isEnabled;
    }

    /**
     * Only the colour and the flag change; the click handler stays attached, so clicks still reach
     * the listener and the analytics event.
     */
    public final void setPlaylistEnabled(boolean isEnabled) {
        if (!isEnabled)
            playlistButton.setTextColor(App.resources.getColor(R.color.whiteAlphaActions));
        else
            playlistButton.setTextColor(App.resources.getColorStateList(R.color.action_button));
        playlistEnabled = isEnabled;
    }

    public final void setTrailerEnabled(boolean isEnabled) {
        if (!isEnabled)
            trailerButton.setTextColor(App.resources.getColor(R.color.whiteAlphaActions));
        else
            trailerButton.setTextColor(App.resources.getColorStateList(R.color.action_button));
        // The flag written here is trailerAvailable, the same field that starts as true.
        trailerAvailable = isEnabled;
    }

    /**
     * EventListener is a marker interface with no methods; implementers supply the three callbacks
     * fired by the opinion, playlist and trailer buttons.
     */
    public static interface ActionsListener extends EventListener {

        void onOpinionsClick();

        void onPlaylistClick();

        void onTrailerClick();

    }
}
