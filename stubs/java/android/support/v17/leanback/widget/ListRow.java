// Stand-in for the leanback library's ListRow (not served here): a row showing the items of an ObjectAdapter.
package android.support.v17.leanback.widget;

public class ListRow extends Row {
    private final ObjectAdapter adapter;

    public ListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header);
        // A null adapter is accepted here; leanback throws.
        this.adapter = adapter;
    }

    public final ObjectAdapter getAdapter() {
        return adapter;
    }
}
