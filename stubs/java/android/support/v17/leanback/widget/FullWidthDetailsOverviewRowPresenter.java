// Stand-in for the leanback library's FullWidthDetailsOverviewRowPresenter (not served here): image, details and action buttons of a DetailsOverviewRow.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * In this stub STATE_HALF is 2 and there is no STATE_SMALL, while leanback has STATE_HALF 0,
 * STATE_FULL 1 and STATE_SMALL 2, so state numbers stored or passed as plain ints do not match
 * between the two.
 */
public class FullWidthDetailsOverviewRowPresenter extends RowPresenter {
    /** The overview fills the row from the top. */
    public static final int STATE_FULL = 1;
    /** The overview starts halfway down the list, leaving the background above it in view. */
    public static final int STATE_HALF = 2;
    /** The image is centred on the details' height instead of aligned to their top. */
    public static final int ALIGN_MODE_MIDDLE = 1;

    /** Told when the overview's image is bound. */
    public abstract static class Listener {
        /**
         * This stub makes onBindLogo abstract, so every Listener must override it, while
         * leanback's Listener gives it an empty default body.
         */
        public abstract void onBindLogo(ViewHolder viewHolder);
    }

    public static class ViewHolder extends RowPresenter.ViewHolder {
        final ImageView logo;
        final Presenter.ViewHolder details;
        final RecyclerView actions;
        final ItemBridgeAdapter actionsBridge;
        final int listHeight;
        boolean shown;

        ViewHolder(View view, ImageView logo, Presenter.ViewHolder details, RecyclerView actions,
                ItemBridgeAdapter actionsBridge, int listHeight) {
            super(view);
            this.logo = logo;
            this.details = details;
            this.actions = actions;
            this.actionsBridge = actionsBridge;
            this.listHeight = listHeight;
        }

        public final ViewGroup getActionsRow() {
            return actions;
        }
    }

    private final Presenter detailsPresenter;
    private final Presenter actionPresenter = new ActionPresenter();
    private Listener listener;
    private boolean participatingEntranceTransition;
    /**
     * Starts at STATE_FULL here, while leanback's presenter starts at STATE_HALF.
     */
    private int initialState = STATE_FULL;
    private int alignmentMode;
    private int backgroundColor = Color.TRANSPARENT;
    private int actionsBackgroundColor = Color.TRANSPARENT;
    private OnActionClickedListener actionClickedListener;

    public FullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter) {
        this.detailsPresenter = detailsPresenter;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /** When set, the overview fades in the first time it is shown. */
    public final void setParticipatingEntranceTransition(boolean participating) {
        participatingEntranceTransition = participating;
    }

    public final void setInitialState(int state) {
        initialState = state;
    }

    public final int getInitialState() {
        return initialState;
    }

    public final void setAlignmentMode(int mode) {
        alignmentMode = mode;
    }

    public final void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public final void setActionsBackgroundColor(int color) {
        actionsBackgroundColor = color;
    }

    public final void setOnActionClickedListener(OnActionClickedListener listener) {
        actionClickedListener = listener;
    }

    public final void setState(ViewHolder viewHolder, int state) {
        int top = state == STATE_HALF ? viewHolder.listHeight / 2 : 0;
        viewHolder.view.setPadding(0, top, 0, 0);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        final RecyclerView actions = new RecyclerView(context);
        actions.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        actions.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        actions.setBackgroundColor(actionsBackgroundColor);
        actions.setPadding(pad, pad / 2, pad, pad / 2);
        ItemBridgeAdapter actionsBridge = new ItemBridgeAdapter() {
            @Override
            protected void onBind(final ItemBridgeAdapter.ViewHolder holder) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionClickedListener != null && holder.getItem() instanceof Action) {
                            actionClickedListener.onActionClicked((Action) holder.getItem());
                        }
                    }
                });
            }
        };
        actionsBridge.setPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return actionPresenter;
            }
        });
        actions.setAdapter(actionsBridge);

        // The actions take focus first when focus enters the overview.
        LinearLayout root = new LinearLayout(context) {
            @Override
            protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                return actions.requestFocus(direction, previouslyFocusedRect)
                        || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout detailsFrame = new FrameLayout(context);
        // Given the app's details_frame id when its resources have one, so callers can find it.
        int frameId = context.getResources().getIdentifier("details_frame", "id", context.getPackageName());
        if (frameId != 0) {
            detailsFrame.setId(frameId);
        }
        detailsFrame.setBackgroundColor(backgroundColor);
        root.addView(detailsFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        detailsFrame.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout overview = new LinearLayout(context);
        overview.setOrientation(LinearLayout.HORIZONTAL);
        overview.setPadding(pad, pad, pad, pad);
        column.addView(overview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView logo = new ImageView(context);
        logo.setAdjustViewBounds(true);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = alignmentMode == ALIGN_MODE_MIDDLE ? Gravity.CENTER_VERTICAL : Gravity.TOP;
        logoParams.rightMargin = pad;
        overview.addView(logo, logoParams);

        FrameLayout detailsDock = new FrameLayout(context);
        overview.addView(detailsDock, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Presenter.ViewHolder details = detailsPresenter.onCreateViewHolder(detailsDock);
        detailsDock.addView(details.view);

        column.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int listHeight = parent.getHeight() > 0 ? parent.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        ViewHolder holder = new ViewHolder(root, logo, details, actions, actionsBridge, listHeight);
        setState(holder, initialState);
        return holder;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ViewHolder vh = (ViewHolder) holder;
        DetailsOverviewRow row = (DetailsOverviewRow) item;
        detailsPresenter.onBindViewHolder(vh.details, row.getItem());
        vh.logo.setScaleType(row.isImageScaleUpAllowed() ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
        vh.logo.setImageDrawable(row.getImageDrawable());
        if (vh.actionsBridge.getAdapter() != row.getActionsAdapter()) {
            vh.actionsBridge.setAdapter(row.getActionsAdapter());
        }
        if (listener != null) {
            listener.onBindLogo(vh);
        }
        // Here the row's content fades in on its first bind, while in leanback the hosting
        // fragment drives the entrance transition through the presenter's transition state.
        if (participatingEntranceTransition && !vh.shown) {
            // The row's own view belongs to the list's item animator (its add animation cancels
            // any other fade of it), so the entrance fades the row's content.
            View content = ((ViewGroup) vh.view).getChildAt(0);
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(300);
        }
        vh.shown = true;
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        detailsPresenter.onUnbindViewHolder(vh.details);
        vh.actionsBridge.setAdapter(null);
        super.onUnbindRowViewHolder(holder);
    }

    // A button with the action's label and icon.
    private static final class ActionPresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            Button button = new Button(parent.getContext());
            button.setAllCaps(false);
            button.setFocusable(true);
            return new Presenter.ViewHolder(button);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            Button button = (Button) viewHolder.view;
            // Shows only the first label, while leanback's action presenters also show a second
            // label on its own line.
            button.setText(action.getLabel1());
            button.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            ((Button) viewHolder.view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
