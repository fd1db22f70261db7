/*
 * Shows a sign-in panel with subscribe and login buttons over a background video. onCreateView
 * inflates the layout once and caches it in rootView. It builds the PlaybackController only when
 * none exists, prepares it when needsPrepare is set, attaches the surface and starts playback. The
 * SurfaceHolder callbacks attach or clear the video surface as it comes and goes. The
 * PlayerListener callbacks reveal the video, seek back to 0 on state 5, flag a re-prepare after an
 * error and fit the frame to the video's shape. onDestroy releases the player and nulls it, so a
 * later onCreateView builds a new one.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackPassLogin;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSubscriptionInAppActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;
import com.google.android.exoplayer.AspectRatioFrameLayout;

public final class ConnexionFragment extends Fragment implements SurfaceHolder.Callback, PlaybackController.PlayerListener {
    private ProgressBar progressBar;
    /**
     * Set when a new player is built or after a video error; the next onCreateView prepares the
     * player once and clears it.
     */
    private boolean needsPrepare;
    /**
     * Created with the constructing thread's looper; delays the launch of the subscription and
     * login screens.
     */
    private final Handler handler = new Handler();
    private SurfaceView surfaceView;
    /**
     * Null until the first onCreateView, and again after onDestroy releases it.
     */
    private PlaybackController player;
    private FrameLayout playerContainer;
    private AspectRatioFrameLayout aspectRatioFrame;
    private View rootView;

    public ConnexionFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views and listeners are wired only the first time; later calls return the cached
        // rootView with the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_leanback_connexion, container, false);
            playerContainer = (FrameLayout) rootView.findViewById(R.id.screenLayout);
            aspectRatioFrame = (AspectRatioFrameLayout) rootView.findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) rootView.findViewById(R.id.surface_view);
            // Registering this fragment lets surfaceCreated and surfaceDestroyed attach and detach
            // the player's video output.
            surfaceView.getHolder().addCallback(this);

            Button subscribeButton = (Button) rootView.findViewById(R.id.btnSubscritpion);
            subscribeButton.setTypeface(CPlayFont.fontItalic);
            subscribeButton.setOnClickListener(subscriptionClickListener);
            subscribeButton.setOnFocusChangeListener(focusChangeListener);

            Button loginButton = (Button) rootView.findViewById(R.id.btnLogin);
            loginButton.setTypeface(CPlayFont.fontItalic);
            loginButton.setOnClickListener(loginClickListener);
            loginButton.setOnFocusChangeListener(focusChangeListener);

            TextView connectionText = (TextView) rootView.findViewById(R.id.txtConnection);
            connectionText.setTypeface(CPlayFont.fontItalic);
            // The spinner stays visible until the player reports state 4.
            progressBar = (ProgressBar) rootView.findViewById(R.id.connexionLoading);
        }

        if (player == null) {
            // The user agent sent by the data source includes the device's Android release from
            // Build.VERSION.RELEASE.
            final String userAgent = "StreamApp/3.0 (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/1.5.10";
            // The video address comes from a string resource, and the factory gets the application
            // context rather than this fragment's activity.
            ExoDataSourceFactory dataSourceFactory = new ExoDataSourceFactory(App.appContext, userAgent, Uri.parse(App.resources.getString(R.string.prospetVideoUrl)));
            player = new PlaybackController(dataSourceFactory);
            player.addVideoListener(this);
            // A new player starts from position 0 and is flagged so the block below prepares it.
            player.seekTo(0L);
            needsPrepare = true;
        }
        if (player != null) {
            // prepare runs once for each new player or after an error, not on every view creation.
            if (needsPrepare) {
                player.prepare();
                needsPrepare = false;
            }
            // surfaceCreated hands the player the surface again once the holder reports it ready.
            player.setVideoSurface(surfaceView.getHolder().getSurface());
            player.playerControl.start();
        }
        return rootView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (player != null) {
            player.setVideoSurface(surfaceHolder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (player != null) {
            // The output is cleared as the surface is torn down, so the player no longer holds it.
            player.clearVideoSurface();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // State 4 fades the video container in over 250 ms with no delay and hides the spinner;
        // state 5 seeks back to the start; every other state is ignored.
        switch (state) {
            case 4:
                ViewAnimator.fadeIn(playerContainer, 250, 0);
                progressBar.setVisibility(View.GONE);
                break;
            case 5:
                player.seekTo(0L);
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoError(Exception e) {
        // The player is not prepared again here; the flag only takes effect on the next
        // onCreateView.
        e.printStackTrace();
        needsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // Width is scaled by the pixel ratio before dividing, e.g. 1440x1080 with ratio 1.333
        // gives about 1920/1080 ≈ 1.78; a zero height falls back to 1 instead of an infinite
        // ratio.
        final float aspectRatio = height == 0 ? 1 : width * pixelWidthHeightRatio / height;
        aspectRatioFrame.setAspectRatio(aspectRatio);
    }

    @Override
    public void onDestroy() {
        // The player is released and dropped before the image cache is cleared and the superclass
        // runs.
        if (player != null) {
            if (player != null) {
                player.release();
                player = null;
            }
        }
        App.clearImageCache();
        super.onDestroy();
    }

    private final View.OnClickListener subscriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The subscription screen opens 210 ms after the click, through the handler.
            handler.postDelayed(openSubscriptionRunnable, 210);
        }
    };

    private final Runnable openSubscriptionRunnable = new Runnable() {
        @Override
        public void run() {
            // getActivity() is read when the runnable runs, not when the click happened.
            final Intent intent = new Intent(getActivity(), LeanbackSubscriptionInAppActivity.class);
            startActivity(intent);
        }
    };

    private final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handler.postDelayed(openLoginRunnable, 210);
        }
    };

    private final Runnable openLoginRunnable = new Runnable() {
        @Override
        public void run() {
            final Intent intent = new Intent(getActivity(), LeanbackPassLogin.class);
            startActivity(intent);
        }
    };

    /**
     * Shared by both buttons: gaining focus scales the view from 1 to 1.11 and sets the primary
     * inverse text color, and losing focus scales it back and sets the secondary inverse color.
     */
    private final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ViewAnimator.scaleTo(v, 1f, 1.11f);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                } else if (v instanceof Button) {
                    ((TextView) v).setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                }
            } else {
                ViewAnimator.scaleTo(v, 1.11f, 1f);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(App.resources.getColor(R.color.cTextColorSecondaryInverse));
                } else if (v instanceof Button) {
                    ((TextView) v).setTextColor(App.resources.getColor(R.color.cTextColorSecondaryInverse));
                }
            }
        }
    };
}
