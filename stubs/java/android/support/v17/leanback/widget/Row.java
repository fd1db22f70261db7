// Stand-in for the leanback library's Row (not served here): one row of a rows screen, with an optional header.
package android.support.v17.leanback.widget;

public class Row {
    private HeaderItem headerItem;

    public Row() {
    }

    public Row(HeaderItem headerItem) {
        this.headerItem = headerItem;
    }

    public final HeaderItem getHeaderItem() {
        return headerItem;
    }

    /** The header's id, or -1 for a row without header. */
    public final long getId() {
        return headerItem == null ? -1 : headerItem.getId();
    }
}
