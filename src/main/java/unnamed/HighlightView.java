package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of the feature highlight; HighlightTextLayout places its text relative to it.
 */
public class HighlightView extends FrameLayout {

    /**
     * Created from code only: inflating from XML needs a constructor that also takes an
     * AttributeSet.
     */
    public HighlightView(Context context) {
        super(context);
    }
}
