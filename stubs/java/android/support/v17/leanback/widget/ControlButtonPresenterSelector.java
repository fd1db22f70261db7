// Stand-in for the leanback library's ControlButtonPresenterSelector (not served here): presents player Actions as icon buttons.
package android.support.v17.leanback.widget;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Holds one presenter and has no getPrimaryPresenter or getSecondaryPresenter, unlike leanback's,
 * which keeps primary and secondary presenters and returns the primary from getPresenter.
 */
public class ControlButtonPresenterSelector extends PresenterSelector {
    private final Presenter presenter = new ControlButtonPresenter();

    @Override
    public Presenter getPresenter(Object item) {
        return presenter;
    }

    private static final class ControlButtonPresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, parent.getResources().getDisplayMetrics());
            ImageButton button = new ImageButton(parent.getContext());
            button.setScaleType(ImageView.ScaleType.FIT_CENTER);
            button.setFocusable(true);
            button.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            return new Presenter.ViewHolder(button);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            Action action = (Action) item;
            ImageButton button = (ImageButton) viewHolder.view;
            button.setImageDrawable(action.getIcon());
            button.setContentDescription(action.getLabel1());
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            ((ImageButton) viewHolder.view).setImageDrawable(null);
        }
    }
}
