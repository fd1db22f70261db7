// Stand-in for the design library's circular border drawable for API 21+ (renamed internals, not public there): also gives the round outline that the view's elevation shadow follows.
package unnamed;

import android.graphics.Outline;

public final class BorderDelegateImpl extends BorderDelegate {
    @Override
    public void getOutline(Outline outline) {
        outline.setOval(getBounds());
    }
}
