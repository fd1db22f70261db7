package unnamed;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * An abstraction over the text view used in the feature highlight.
 */
public interface HighlightTextView {
    /**
     * Sets the text of this text view.
     *
     * @param headline    The headline text.
     * @param description The description text.
     */
    void setText(@Nullable CharSequence headline, @Nullable CharSequence description);

    /**
     * @return The view instance corresponding to this {@link HighlightTextView}.
     */
    View asView();
}
