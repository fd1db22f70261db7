// Stand-in for the leanback library's Action (not served here): an id, a label and an icon for an action button.
package android.support.v17.leanback.widget;

import android.graphics.drawable.Drawable;

public class Action {
    private long id;
    private CharSequence label;
    private Drawable icon;

    public Action(long id) {
        this(id, null);
    }

    public Action(long id, CharSequence label) {
        this.id = id;
        this.label = label;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final CharSequence getLabel1() {
        return label;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
