// Stand-in for the leanback library's PlaybackControlsRow (not served here): the item, image, times and action buttons of a player's controls.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class PlaybackControlsRow extends Row {

    /** Play and pause in one button; the index picks the drawable shown. */
    public static class PlayPauseAction extends Action {
        public static final int PLAY = 0;
        public static final int PAUSE = 1;
        private Drawable[] drawables;
        private int index;

        public PlayPauseAction(Context context) {
            // The library gives this action a resource id and themed play and pause icons. Here
            // the id is fixed and no icon shows until setDrawables is called.
            super(1001);
        }

        public final void setDrawables(Drawable[] drawables) {
            this.drawables = drawables;
            setIndex(index);
        }

        public final void setIndex(int index) {
            this.index = index;
            if (drawables != null && index >= 0 && index < drawables.length) {
                setIcon(drawables[index]);
            }
        }

        public final int getIndex() {
            return index;
        }
    }

    public static class SkipPreviousAction extends Action {
        public SkipPreviousAction(Context context) {
            super(1002);
        }
    }

    public static class FastForwardAction extends Action {
        public FastForwardAction(Context context) {
            super(1003);
        }
    }

    public static class RewindAction extends Action {
        public RewindAction(Context context) {
            super(1004);
        }
    }

    public static class MoreActions extends Action {
        public MoreActions(Context context) {
            super(1005);
        }
    }

    /** The presenter's view of the row, told when the current time or the buffered progress moves. */
    interface OnPlaybackStateChangedListener {
        void onPlaybackStateChanged(PlaybackControlsRow row);
    }

    OnPlaybackStateChangedListener stateChangedListener;
    private final Object item;
    private Drawable imageDrawable;
    private ObjectAdapter primaryActionsAdapter;
    private int totalTime;
    private int currentTime;
    private int bufferedProgress;

    public PlaybackControlsRow(Object item) {
        this.item = item;
    }

    public final Object getItem() {
        return item;
    }

    public final Drawable getImageDrawable() {
        return imageDrawable;
    }

    public final void setImageBitmap(Context context, Bitmap bitmap) {
        imageDrawable = bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public final ObjectAdapter getPrimaryActionsAdapter() {
        return primaryActionsAdapter;
    }

    public final void setPrimaryActionsAdapter(ObjectAdapter adapter) {
        primaryActionsAdapter = adapter;
    }

    /** In milliseconds, like the other times. */
    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int ms) {
        totalTime = ms;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int ms) {
        currentTime = ms;
        if (stateChangedListener != null) {
            stateChangedListener.onPlaybackStateChanged(this);
        }
    }

    public int getBufferedProgress() {
        return bufferedProgress;
    }

    public void setBufferedProgress(int ms) {
        bufferedProgress = ms;
        if (stateChangedListener != null) {
            stateChangedListener.onPlaybackStateChanged(this);
        }
    }
}
