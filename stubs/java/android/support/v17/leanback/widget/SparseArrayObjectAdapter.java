// Stand-in for the leanback library's SparseArrayObjectAdapter (not served here): items kept in key order.
package android.support.v17.leanback.widget;

import android.util.SparseArray;

public class SparseArrayObjectAdapter extends ObjectAdapter {
    private final SparseArray<Object> items = new SparseArray<>();

    public SparseArrayObjectAdapter() {
        super();
    }

    /** Puts item at key, replacing the one that was there. */
    public void set(int key, Object item) {
        int index = items.indexOfKey(key);
        if (index >= 0) {
            items.setValueAt(index, item);
            notifyItemRangeChanged(index, 1);
        } else {
            items.put(key, item);
            notifyItemRangeInserted(items.indexOfKey(key), 1);
        }
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int position) {
        return items.valueAt(position);
    }
}
