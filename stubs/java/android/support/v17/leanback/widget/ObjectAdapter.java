// Stand-in for the leanback library's ObjectAdapter (not served here): a list of items that tells its observers of changes.
package android.support.v17.leanback.widget;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class ObjectAdapter {

    /** Told of every change; views showing the adapter register one. */
    public abstract static class DataObserver {
        public abstract void onChanged();

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final ArrayList<DataObserver> observers = new ArrayList<>();
    private final PresenterSelector presenterSelector;
    private final Runnable changedOnMain = new Runnable() {
        @Override
        public void run() {
            notifyChanged();
        }
    };

    public ObjectAdapter() {
        this((PresenterSelector) null);
    }

    public ObjectAdapter(final Presenter presenter) {
        this(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                return presenter;
            }
        });
    }

    public ObjectAdapter(PresenterSelector presenterSelector) {
        this.presenterSelector = presenterSelector;
    }

    public abstract int size();

    public abstract Object get(int position);

    public final Presenter getPresenter(Object item) {
        return presenterSelector == null ? null : presenterSelector.getPresenter(item);
    }

    public final void registerObserver(DataObserver observer) {
        // The library throws on a duplicate or null observer, and on unregistering an unknown one;
        // this stub skips a duplicate and ignores an unknown one.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public final void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    // Views are only told on the main thread: a change made on a worker thread is announced there
    // as a whole-list change.
    private boolean postedToMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        // The library's adapter tells observers at once on the calling thread, so a range change
        // keeps its positions there.
        MAIN.removeCallbacks(changedOnMain);
        MAIN.post(changedOnMain);
        return true;
    }

    protected final void notifyChanged() {
        if (postedToMain()) {
            return;
        }
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onChanged();
        }
    }

    protected final void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (postedToMain()) {
            return;
        }
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeChanged(positionStart, itemCount);
        }
    }

    protected final void notifyItemRangeInserted(int positionStart, int itemCount) {
        if (postedToMain()) {
            return;
        }
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeInserted(positionStart, itemCount);
        }
    }

    protected final void notifyItemRangeRemoved(int positionStart, int itemCount) {
        if (postedToMain()) {
            return;
        }
        for (int i = observers.size() - 1; i >= 0; i--) {
            observers.get(i).onItemRangeRemoved(positionStart, itemCount);
        }
    }
}
