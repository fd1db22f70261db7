/*
 * Holds a detail page's show and browsing data, both pre-allocated, and a selected index that
 * starts at 0.
 */
package unnamed;

public final class DetailPageState {
    public ShowDetail showDetail = new ShowDetail();
    public ProgramDetail browsing = new ProgramDetail();
    public int selectedIndex = 0;
}
