/*
 * Lets outside code take over two focus decisions of a plain FrameLayout and hear when a child
 * gains focus. When a listener is registered, focusSearch asks it first and falls back to the
 * standard search if it returns null. A registered child-focus listener fully replaces the default
 * way focus is handed to descendants.
 */
package com.sysavex.canalplay.prod.views.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Un FrameLayout surchargé pour pouvoir gérer certains comportement au niveau du focus et informer certaines entité
 */
public class CustomFrameLayout extends FrameLayout
{
    private OnFocusSearchListener focusSearchListener;
    private OnChildFocusListener childFocusListener;

    public CustomFrameLayout(final Context context) {
        this(context, null, 0);
    }

    public CustomFrameLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFocusSearchListener(final OnFocusSearchListener listener) {
        this.focusSearchListener = listener;
    }

    public void setOnChildFocusListener(final OnChildFocusListener listener) {
        this.childFocusListener = listener;
    }

    @Override
    protected boolean onRequestFocusInDescendants(final int direction, final Rect previouslyFocusedRect) {
        final boolean rv;
        // With a child-focus listener set, its answer is final; the framework's own descendant
        // search is not run at all.
        if (this.childFocusListener != null) {
            rv = this.childFocusListener.requestFocusInDescendants(direction, previouslyFocusedRect);
        } else {
            rv = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return rv;
    }

    @Override
    public View focusSearch(final View focused, final int direction) {
        View view = null;

        if (this.focusSearchListener != null) {
            view = this.focusSearchListener.searchFocus(focused, direction);
        }

        // A null from the listener, or no listener, falls through to the framework's normal
        // directional search.
        if (view == null) {
            view = super.focusSearch(focused, direction);
        }

        return view;
    }

    @Override
    public void requestChildFocus(final View child, final View focused) {
        // Super runs first so the focus chain is already updated when the listener hears of the
        // child.
        super.requestChildFocus(child, focused);
        if (this.childFocusListener != null) {
            this.childFocusListener.onChildFocused(child);
        }
    }

    public interface OnFocusSearchListener
    {
        View searchFocus(View focused, int direction);
    }

    public interface OnChildFocusListener {

        void onChildFocused(View child);

        boolean requestFocusInDescendants(int direction, Rect rect);
    }
}
