/*
 * Wires a focusable card frame that opens the suggestion screen when clicked and grows while
 * focused. It matches the kids card but uses a slightly larger focus scale of 1.23. The
 * constructor raises the frame above its siblings and styles the optional label.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackSuggestActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class SuggestCard {
    public final FrameLayout frame;

    public SuggestCard(final Activity activity, FrameLayout frame) {
        this.frame = frame;
        frame.bringToFront();
        final TextView suggestText = (TextView) frame.findViewById(R.id.suggestTxt);
        // The label may be absent from the layout, so the italic font is only applied when it is
        // found.
        if (suggestText != null) {
            suggestText.setTypeface(CPlayFont.fontItalic);
        }
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    activity.startActivity(new Intent(activity, LeanbackSuggestActivity.class));
                } catch (Exception ex) {
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.internal_error), Toast.LENGTH_SHORT);
                }
            }
        });
        frame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ViewAnimator.scaleTo(v, 1.0F, 1.23F);
                } else {
                    ViewAnimator.scaleTo(v, 1.23F, 1.0F);
                }
            }
        });
    }
}
