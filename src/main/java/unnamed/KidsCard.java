/*
 * Wires a focusable card frame that opens the profile screen when clicked and grows while it has
 * focus. The constructor raises the frame above its siblings, hides the kids badge image and
 * attaches both listeners. setVisibility only forwards to the frame.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.design.R;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysavex.canalplay.prod.activitiesleanback.LeanbackProfileActivity;
import com.sysavex.canalplay.prod.application.App;

public final class KidsCard {
    public final FrameLayout frame;
    public final ImageView imageView;
    public final ImageView kidsImage;

    public KidsCard(final Activity activity, FrameLayout frame) {
        this.frame = frame;
        frame.bringToFront();
        // This id comes from the support design R class, unlike the kids badge below, which uses
        // the app's own R.
        imageView = (ImageView) frame.findViewById(R.id.image);
        kidsImage = (ImageView) frame.findViewById(com.sysavex.canalplay.prod.R.id.kids);
        kidsImage.setVisibility(View.GONE);

        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    activity.startActivity(new Intent(activity, LeanbackProfileActivity.class));
                } catch (Exception ex) {
                    ToastHelper.showToast(App.appContext, App.resources.getString(com.sysavex.canalplay.prod.R.string.internal_error), Toast.LENGTH_SHORT);
                }
            }
        });
        frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewAnimator.scaleTo(v, 1.0F, 1.21F);
                } else {
                    ViewAnimator.scaleTo(v, 1.21F, 1.0F);
                }
            }
        });
    }

    public final void setVisibility(int visibility) {
        frame.setVisibility(visibility);
    }
}
