// Stand-in for the leanback library's PlaybackOverlayFragment (not served here): player control rows over the video that fade out when left alone.
package android.support.v17.leanback.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PlaybackOverlayFragment extends RowsFragment {
    public static final int BG_DARK = 1;
    private static final long FADE_DELAY_MS = 3000;
    private static final long FADE_DURATION_MS = 250;

    /** Told once the overlay has faded out. */
    public interface OnFadeCompleteListener {
        void onFadeOutComplete();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int backgroundType = BG_DARK;
    private boolean fadingEnabled;
    private OnFadeCompleteListener fadeCompleteListener;
    private FrameLayout overlay;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            if (overlay == null) {
                return;
            }
            overlay.animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (fadeCompleteListener != null) {
                        fadeCompleteListener.onFadeOutComplete();
                    }
                }
            });
        }
    };

    public void setBackgroundType(int type) {
        backgroundType = type;
        if (overlay != null) {
            // Every type other than BG_DARK clears the background here, whereas the library's
            // fragment gives BG_LIGHT a light tint and leaves only BG_NONE clear.
            overlay.setBackgroundColor(type == BG_DARK ? 0xB3000000 : Color.TRANSPARENT);
        }
    }

    public void setFadeCompleteListener(OnFadeCompleteListener listener) {
        fadeCompleteListener = listener;
    }

    /** When enabled the overlay fades out after a few seconds without keys; when disabled it shows and stays. */
    public void setFadingEnabled(boolean enabled) {
        fadingEnabled = enabled;
        showOverlay();
    }

    private void showOverlay() {
        handler.removeCallbacks(fadeOut);
        if (overlay == null) {
            return;
        }
        overlay.animate().cancel();
        overlay.animate().alpha(1f).setDuration(FADE_DURATION_MS);
        if (fadingEnabled) {
            handler.postDelayed(fadeOut, FADE_DELAY_MS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rows = super.onCreateView(inflater, container, savedInstanceState);
        overlay = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Any key brings the controls back and restarts the fade delay.
                showOverlay();
                return super.dispatchKeyEvent(event);
            }
        };
        overlay.addView(rows, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setBackgroundType(backgroundType);
        return overlay;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(fadeOut);
        if (overlay != null) {
            overlay.animate().cancel();
            overlay = null;
        }
        super.onDestroyView();
    }
}
