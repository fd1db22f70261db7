// Stand-in for the cast button tooltip (renamed; not served here): a small popup with a text and a button over the activity.
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class CastTooltip {
    public interface CastTooltipDismissListener {
        void onDismiss();
    }

    public static final class CastTooltipBuilder {
        final Activity activity;
        final MenuItem menuItem;
        public String text;
        public String buttonLabel;
        public boolean dismissOnTouch;
        public CastTooltipDismissListener dismissListener;

        public CastTooltipBuilder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
            this.menuItem = menuItem;
        }

        public CastTooltipBuilder build() {
            return this;
        }

        public CastTooltip create() {
            return new CastTooltip(this);
        }
    }

    private final Activity activity;
    private final View anchor;
    private final PopupWindow popup;
    private final CastTooltipDismissListener dismissListener;

    private CastTooltip(CastTooltipBuilder builder) {
        activity = builder.activity;
        dismissListener = builder.dismissListener;
        View actionView = builder.menuItem != null ? builder.menuItem.getActionView() : null;
        anchor = actionView != null ? actionView : activity.getWindow().getDecorView();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xee202020);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setText(builder.text);
        content.addView(textView);
        popup = new PopupWindow(content, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (builder.buttonLabel != null) {
            Button button = new Button(activity);
            button.setText(builder.buttonLabel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            content.addView(button);
        }
        if (builder.dismissOnTouch) {
            popup.setOutsideTouchable(true);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return false;
                }
            });
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /** Shows the tooltip under the cast button, or at the top end of the screen without one. */
    public void show() {
        if (activity.isFinishing() || popup.isShowing()) {
            return;
        }
        if (anchor == activity.getWindow().getDecorView()) {
            popup.showAtLocation(anchor, Gravity.TOP | Gravity.END, 0, 0);
        } else {
            popup.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
