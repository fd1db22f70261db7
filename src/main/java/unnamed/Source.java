package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media source of a SourceRegistry entry. Its listeners are told when it is released.
 */
class Source {
    /**
     * Copy-on-write lets a listener add listeners during release without a
     * ConcurrentModificationException. Listeners added that way are not called in that pass.
     */
    private final CopyOnWriteArrayList<SourceListener> listeners = new CopyOnWriteArrayList<>();

    interface SourceListener {
        void onSourceReleased(Source source);
    }

    static class SourceListenerAdapter implements SourceListener {
        @Override
        public void onSourceReleased(Source source) {
        }
    }

    void addListener(SourceListener listener) {
        // Duplicates are kept and nothing is ever removed. A listener added twice is called twice,
        // and a second release calls every listener again.
        listeners.add(listener);
    }

    void release() {
        for (SourceListener listener : listeners) {
            listener.onSourceReleased(this);
        }
    }
}
