// Stand-in for the leanback library's ArrayObjectAdapter (not served here): an ObjectAdapter over an ArrayList.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Has no replace(int, Object), which leanback's ArrayObjectAdapter offers for swapping an item in
 * place.
 */
public class ArrayObjectAdapter extends ObjectAdapter {
    private final ArrayList<Object> items = new ArrayList<>();

    public ArrayObjectAdapter() {
        super();
    }

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public ArrayObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public void add(Object item) {
        add(items.size(), item);
    }

    public void add(int index, Object item) {
        items.add(index, item);
        notifyItemRangeInserted(index, 1);
    }

    public void addAll(int index, Collection<?> newItems) {
        int count = newItems.size();
        if (count == 0) {
            return;
        }
        items.addAll(index, newItems);
        notifyItemRangeInserted(index, count);
    }

    public boolean remove(Object item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return false;
        }
        items.remove(index);
        notifyItemRangeRemoved(index, 1);
        return true;
    }

    /** Removes up to count items from position; returns how many went. */
    public int removeItems(int position, int count) {
        int removed = Math.min(count, items.size() - position);
        if (removed <= 0) {
            return 0;
        }
        items.subList(position, position + removed).clear();
        notifyItemRangeRemoved(position, removed);
        return removed;
    }

    public void clear() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }
}
