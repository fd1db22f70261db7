/*
 * Orders manifest tracks so that those whose MIME type contains "audio" come first; Arrays.sort is
 * stable, so the original order within each group is kept.
 */
package unnamed;

import java.util.Comparator;

final class TrackOrderComparator implements Comparator<Manifest.ManifestTrack> {
    final OfflineDownloader downloader;

    TrackOrderComparator(OfflineDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public int compare(Manifest.ManifestTrack lhs, Manifest.ManifestTrack rhs) {
        int leftInt = lhs.mimeType.contains("audio") ? 0 : 1;
        int rightInt = rhs.mimeType.contains("audio") ? 0 : 1;

        return leftInt <= rightInt ? (leftInt < rightInt ? -1 : 0) : 1;
    }
}
