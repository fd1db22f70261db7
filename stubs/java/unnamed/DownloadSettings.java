// Stand-in for the file-download library's settings (library not served here).
package unnamed;

public final class DownloadSettings {
    private DownloadSettings() {
    }

    public static final class Builder {
        /** Opens the engine's connections; a default one when left null. */
        public DownloadConnection.Creator connectionCreator;
    }
}
