// Stand-in for the leanback library's PlaybackControlsRowPresenter (not served here): image, description, progress and action buttons of a PlaybackControlsRow.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PlaybackControlsRowPresenter extends RowPresenter {

    private static final class ControlsViewHolder extends RowPresenter.ViewHolder implements PlaybackControlsRow.OnPlaybackStateChangedListener {
        final ImageView image;
        final Presenter.ViewHolder description;
        final ProgressBar progress;
        final TextView times;
        final ItemBridgeAdapter actionsBridge;

        ControlsViewHolder(View view, ImageView image, Presenter.ViewHolder description, ProgressBar progress,
                TextView times, ItemBridgeAdapter actionsBridge) {
            super(view);
            this.image = image;
            this.description = description;
            this.progress = progress;
            this.times = times;
            this.actionsBridge = actionsBridge;
        }

        // The current time and the buffered progress show as soon as they change, as in the library.
        @Override
        public void onPlaybackStateChanged(PlaybackControlsRow row) {
            progress.setMax(Math.max(0, row.getTotalTime()));
            progress.setProgress(Math.max(0, row.getCurrentTime()));
            progress.setSecondaryProgress(Math.max(0, row.getBufferedProgress()));
            times.setText(DateUtils.formatElapsedTime(Math.max(0, row.getCurrentTime()) / 1000)
                    + " / " + DateUtils.formatElapsedTime(Math.max(0, row.getTotalTime()) / 1000));
        }
    }

    private final Presenter descriptionPresenter;
    private OnActionClickedListener actionClickedListener;
    // This stand-in builds no row of secondary actions, so there is nothing for the flag to hide.
    private boolean secondaryActionsHidden;

    public PlaybackControlsRowPresenter(Presenter descriptionPresenter) {
        this.descriptionPresenter = descriptionPresenter;
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        actionClickedListener = listener;
    }

    public void setSecondaryActionsHidden(boolean hidden) {
        secondaryActionsHidden = hidden;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        final RecyclerView actions = new RecyclerView(context);
        actions.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        actions.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        ((SimpleItemAnimator) actions.getItemAnimator()).setSupportsChangeAnimations(false);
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
        actions.setAdapter(actionsBridge);

        // The buttons take focus first when focus enters the controls.
        LinearLayout root = new LinearLayout(context) {
            @Override
            protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                return actions.requestFocus(direction, previouslyFocusedRect)
                        || super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
            }
        };
        root.setOrientation(LinearLayout.VERTICAL);
        // The row spans the screen's width, like the library's.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setPadding(pad, pad, pad, pad);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.rightMargin = pad;
        top.addView(image, imageParams);

        FrameLayout descriptionDock = new FrameLayout(context);
        top.addView(descriptionDock, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        // descriptionPresenter must not be null here; the library accepts null and then shows no
        // description.
        Presenter.ViewHolder description = descriptionPresenter.onCreateViewHolder(descriptionDock);
        descriptionDock.addView(description.view);

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = pad;
        root.addView(progress, progressParams);

        TextView times = new TextView(context);
        times.setTextColor(Color.WHITE);
        root.addView(times, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ControlsViewHolder(root, image, description, progress, times, actionsBridge);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ControlsViewHolder vh = (ControlsViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) item;
        descriptionPresenter.onBindViewHolder(vh.description, row.getItem());
        vh.image.setImageDrawable(row.getImageDrawable());
        vh.image.setVisibility(row.getImageDrawable() == null ? View.GONE : View.VISIBLE);
        vh.onPlaybackStateChanged(row);
        row.stateChangedListener = vh;
        // The buttons follow their own adapter's changes; they are reset only for another adapter.
        if (vh.actionsBridge.getAdapter() != row.getPrimaryActionsAdapter()) {
            vh.actionsBridge.setAdapter(row.getPrimaryActionsAdapter());
        }
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        ControlsViewHolder vh = (ControlsViewHolder) holder;
        PlaybackControlsRow row = (PlaybackControlsRow) vh.getRow();
        if (row != null && row.stateChangedListener == vh) {
            row.stateChangedListener = null;
        }
        descriptionPresenter.onUnbindViewHolder(vh.description);
        vh.actionsBridge.setAdapter(null);
        super.onUnbindRowViewHolder(holder);
    }
}
