// Stand-in for the leanback library's OnChildSelectedListener (not served here): told when a grid child gains focus.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

public interface OnChildSelectedListener {
    void onChildSelected(ViewGroup parent, View view, int position, long id);
}
