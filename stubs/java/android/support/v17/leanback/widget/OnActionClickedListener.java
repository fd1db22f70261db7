// Stand-in for the leanback library's OnActionClickedListener (not served here): told when an action button is clicked.
package android.support.v17.leanback.widget;

public interface OnActionClickedListener {
    void onActionClicked(Action action);
}
