/*
 * Plain holder for one section of content: its label, count, items, source URL, paging and
 * selection, with offset and limit starting at 0.
 */
package unnamed;

import java.util.ArrayList;

public final class ContentSection {
    public ContentAdapter type;
    public String label;
    public int count;
    public ArrayList<Content> contents;
    public String url;
    public Paging paging;
    public boolean selected;
    public int offset = 0;
    public int limit = 0;
}
