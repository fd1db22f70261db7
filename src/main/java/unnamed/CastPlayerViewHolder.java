/*
 * Binds a compact cast-player bar. The constructor looks up the title, subtitle, play/pause text,
 * image and two progress bars under one root view, sets their fonts and wires two click handlers.
 * A tap on the root starts GoogleCastPlayerActivity from the application context. A tap on the
 * play/pause text sends a togglePlay JSON message through App.sendCastMessage. Callers then fill
 * the bar with bind, setPlayingState, setProgress and setBufferingVisible, and slide it in or out
 * with show and hide, which fade extraView along with it.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.design.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.activities.GoogleCastPlayerActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class CastPlayerViewHolder {
    public final View root;
    public final View extraView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView playPauseView;
    /**
     * Package-private and hidden at construction; it becomes visible only through the fade-in in
     * bind's bitmap callback.
     */
    final ImageView imageView;
    private final ProgressBar progressBar;
    private final ProgressBar bufferingBar;

    public CastPlayerViewHolder(View rootView, View extraView) {
        root = rootView;
        this.extraView = extraView;

        // title and image resolve through the support design R imported above, while the other ids
        // use the app's own R, so the inflated layout must carry ids from both.
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setTypeface(CPlayFont.fontItalic);

        subtitleView = (TextView) rootView.findViewById(com.sysavex.canalplay.prod.R.id.subtitle);
        subtitleView.setTypeface(CPlayFont.fontLight);

        playPauseView = (TextView) rootView.findViewById(com.sysavex.canalplay.prod.R.id.playPause);
        playPauseView.setTypeface(CPlayFont.fontBold);

        imageView = (ImageView) rootView.findViewById(R.id.image);
        imageView.setVisibility(View.GONE);

        progressBar = (ProgressBar) rootView.findViewById(com.sysavex.canalplay.prod.R.id.progress);

        bufferingBar = (ProgressBar) rootView.findViewById(com.sysavex.canalplay.prod.R.id.progressBarBuffering);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent playerActivityIntent = new Intent(App.appContext, GoogleCastPlayerActivity.class);
                playerActivityIntent.addFlags(268439552);
                App.appContext.startActivity(playerActivityIntent);
            }
        });

        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                App.sendCastMessage("{\"action\":true,\"actionName\":\"togglePlay\"}");
            }
        });
    }

    public final void show() {
        // The visibility check makes repeated show calls harmless: while the bar is visible they
        // neither restart the animations nor send event53 again.
        if (root.getVisibility() != View.VISIBLE) {
            ViewAnimator.revealFromBottom(root, App.appContext, 300);
            ViewAnimator.fadeIn(extraView, 0, 300);
            Analytics.trackEvent("event53");
        }
    }

    public final void hide() {
        if (root.getVisibility() == View.VISIBLE) {
            ViewAnimator.hideToBottom(root, App.appContext, 300);
            ViewAnimator.fadeOut(extraView, 0, 300);
        }
    }

    public final void bind(String titleText, String subtitleText, String imagePath) {
        titleView.setText(titleText);
        subtitleView.setText(subtitleText);

        // A null or empty path skips loading, so the image view is left as it was, either hidden
        // from construction or showing an earlier bitmap.
        if (!TextUtils.isEmpty(imagePath)) {
            App.imageLoader.a(imagePath).a(com.sysavex.canalplay.prod.R.drawable.transparent)
                    .a(new ColorDrawable(App.resources.getColor(com.sysavex.canalplay.prod.R.color.itemBackground)))
                    .a(new BitmapCallback() {
                @Override
                public final void onBitmapReady(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                    ViewAnimator.fadeIn(imageView, 0, 300);
                }

                @Override
                public final void onBitmapCleared() {
                }
            });
        }
    }

    public final void setPlayingState(boolean playing) {
        // true shows the picto_player_play glyph with 5 dp left padding, and false shows
        // picto_player_pause with none. Every call resets all four paddings, so right and bottom
        // are always zero.
        if (playing) {
            playPauseView.setText(App.resources.getString(com.sysavex.canalplay.prod.R.string.picto_player_play));
            playPauseView.setPadding(DeviceUtils.dpToPx(App.appContext, 5.0F), DeviceUtils.dpToPx(App.appContext, 6.0F), 0, 0);
        } else {
            playPauseView.setText(App.resources.getString(com.sysavex.canalplay.prod.R.string.picto_player_pause));
            playPauseView.setPadding(0, DeviceUtils.dpToPx(App.appContext, 6.0F), 0, 0);
        }
    }

    public final void setProgress(int progress, int total) {
        // -1 in either argument leaves that value unchanged, e.g. setProgress(40, -1) moves the
        // bar to 40 and keeps the current maximum.
        if (progress != -1) {
            progressBar.setProgress(progress);
        }
        if (total != -1) {
            progressBar.setMax(total);
        }
    }

    public final void setBufferingVisible(boolean isVisible) {
        if (isVisible) {
            bufferingBar.setVisibility(View.VISIBLE);
        } else {
            bufferingBar.setVisibility(View.GONE);
        }
    }
}
