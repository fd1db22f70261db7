// Stand-in for the leanback library's VerticalGridView (not served here): a vertical RecyclerView that tells which child has focus.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;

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
}
