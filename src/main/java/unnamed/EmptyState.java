/*
 * Fills a shared empty-state panel of two images and a label for several cases: no search results,
 * an empty playlist, watches, likes, dislikes, and a labyrinth screen. The constructor looks up
 * and styles the child views once. Each show method then swaps the images and text and makes the
 * root view visible. Every image load catches OutOfMemoryError and clears the app image cache
 * instead, so the panel still shows its text even without the images.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class EmptyState {
    public final View view;
    public final Context context;
    public final ImageView smallImage;
    public final ImageView bigImage;
    public final TextView text;
    /**
     * Only showLabyrinth(true) makes this visible, and nothing in this class hides it again.
     */
    private final View abShadow;

    public EmptyState(View view, Context context) {
        this.view = view;
        this.context = context;
        smallImage = (ImageView) view.findViewById(R.id.smallImage);
        bigImage = (ImageView) view.findViewById(R.id.bigImage);
        // Both images start visible. showLabyrinth hides smallImage and no other method here
        // restores it, so show calls made after it keep a single image.
        bigImage.setVisibility(View.VISIBLE);
        smallImage.setVisibility(View.VISIBLE);
        text = (TextView) view.findViewById(android.support.design.R.id.text);
        text.setTextColor(App.resources.getColor(R.color.cAccent));
        text.setTypeface(CPlayFont.fontLight);
        abShadow = view.findViewById(R.id.abShadow);
        // On API 21 and above the compat shadow view is hidden once, here, and stays hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            view.findViewById(R.id.compat_shadow_toolbar).setVisibility(View.GONE);
        }
    }

    public final void showNoData() {
        try {
            smallImage.setImageResource(R.mipmap.ic_icon_no_data);
            bigImage.setImageResource(R.mipmap.data_empty);
        } catch (OutOfMemoryError e) {
            App.clearImageCache();
        }
        // Only the no-results case reports a screen to Analytics.
        Analytics.trackScreen("Recherche", "Mot cle", "Pas de résultats", null);
        text.setText(context.getString(R.string.no_data));
        view.setVisibility(View.VISIBLE);
    }

    public final void showEmptyPlaylist() {
        try {
            smallImage.setImageResource(R.mipmap.ic_icon_no_playlist);
            bigImage.setImageResource(R.mipmap.playlist_empty);
        } catch (OutOfMemoryError e) {
            App.clearImageCache();
        }
        text.setText(context.getString(R.string.playlist_empty));
        view.setVisibility(View.VISIBLE);
    }

    public final void showEmptyWatches() {
        try {
            smallImage.setImageResource(R.mipmap.ic_icon_no_watches);
            bigImage.setImageResource(R.mipmap.watch_empty);
        } catch (OutOfMemoryError e) {
            App.clearImageCache();
        }
        text.setText(context.getString(R.string.watches_empty));
        view.setVisibility(View.VISIBLE);
    }

    public final void showEmptyLikes() {
        try {
            smallImage.setImageResource(R.mipmap.ic_icon_no_likes);
            bigImage.setImageResource(R.mipmap.like_empty);
        } catch (OutOfMemoryError e) {
            App.clearImageCache();
        }
        text.setText(context.getString(R.string.likes_empty));
        view.setVisibility(View.VISIBLE);
    }

    public final void showEmptyDislikes() {
        try {
            smallImage.setImageResource(R.mipmap.ic_icon_no_dislikes);
            bigImage.setImageResource(R.mipmap.dislike_empty);
        } catch (OutOfMemoryError e) {
            App.clearImageCache();
        }
        text.setText(context.getString(R.string.dislikes_empty));
        view.setVisibility(View.VISIBLE);
    }

    public final void showLabyrinth(boolean b) {
        smallImage.setVisibility(View.GONE);
        try {
            bigImage.setImageResource(R.mipmap.labyrinth);
        } catch (OutOfMemoryError e) {
            App.clearImageCache();
        }
        // This replaces the accent colour set in the constructor, and the other show methods do
        // not set it back.
        text.setTextColor(App.resources.getColor(R.color.cLabyrinth));
        text.setText(context.getString(R.string.labyrinth));
        view.setVisibility(View.VISIBLE);

        if (b) {
            abShadow.setVisibility(View.VISIBLE);
        }
    }
}
