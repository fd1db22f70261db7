/*
 * Records which track indices belong to which Source. register stores each pair and subscribes a
 * shared listener to the source, and that listener clears activeSource when the active source
 * reports it was released.
 */
package unnamed;

import java.util.ArrayList;

final class SourceRegistry {

    final ArrayList<Registration> entries = new ArrayList<>();

    Registration current = null;
    Source activeSource = null;

    /**
     * Clears {@link #activeSource} when that source is released.
     */
    private final Source.SourceListener sourceListener
            = new Source.SourceListenerAdapter() {
        @Override
        public final void onSourceReleased(Source source) {
            if (activeSource == source) {
                activeSource = null;
            }
        }
    };

    public final void register(int[] trackIndices, Source source) {
        Registration r =  new Registration(trackIndices, source);
        // The same listener object is added to every registered source.
        source.addListener(sourceListener);
        entries.add(r);
    }

    final static class Registration {
        final int[] tracks;
        final Source source;
        Registration(int[] trackIndices, Source source) {
            this.tracks = trackIndices;
            this.source = source;
        }
    }
}
