// Stand-in for the leanback library's VerticalGridView (not served here): a vertical RecyclerView that tells which child has focus.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class VerticalGridView extends RecyclerView {
    private OnChildSelectedListener childSelectedListener;
    private int selectedPosition = NO_POSITION;

    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // Focus goes to the children first, so requestFocus on the grid selects an item.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void setOnChildSelectedListener(OnChildSelectedListener listener) {
        childSelectedListener = listener;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != selectedPosition) {
            selectedPosition = position;
            if (childSelectedListener != null) {
                childSelectedListener.onChildSelected(this, child, position, getChildItemId(child));
            }
        }
    }

    // Focus coming into the grid (requestFocus, or the D-pad from a view beside it) lands on its selected item.
    private View selectedChild() {
        RecyclerView.ViewHolder holder = selectedPosition == NO_POSITION ? null : findViewHolderForAdapterPosition(selectedPosition);
        return holder == null ? null : holder.itemView;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View selected = selectedChild();
        if (selected != null && selected.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        View selected = selectedChild();
        if (!hasFocus() && selected != null) {
            selected.addFocusables(views, direction, focusableMode);
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }
}
