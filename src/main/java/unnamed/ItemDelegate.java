package unnamed;

/**
 * Download item row, view type 1; DownloadAdapter compares against this value.
 */
public final class ItemDelegate {

    /**
     * The view type associated with this delegate
     */
    public final int viewType=1;

    /**
     * Creates the delegate
     */
    public ItemDelegate() {
    }

}
