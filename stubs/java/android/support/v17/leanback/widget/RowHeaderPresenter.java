// Stand-in for the leanback library's RowHeaderPresenter (not served here): shows a row's header title, dimmed by its select level.
package android.support.v17.leanback.widget;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RowHeaderPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        float selectLevel;

        public ViewHolder(View view) {
            super(view);
        }

        /** 0 when the header is not selected, 1 when it is. */
        public final float getSelectLevel() {
            return selectLevel;
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView title = new TextView(parent.getContext());
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setFocusable(true);
        ViewHolder holder = new ViewHolder(title);
        onSelectLevelChanged(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        HeaderItem header = ((Row) item).getHeaderItem();
        ((TextView) viewHolder.view).setText(header == null ? null : header.getName());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((TextView) viewHolder.view).setText(null);
    }

    public final void setSelectLevel(ViewHolder holder, float level) {
        holder.selectLevel = level;
        onSelectLevelChanged(holder);
    }

    protected void onSelectLevelChanged(ViewHolder holder) {
        // The unselected alpha is fixed at 0.5 here; the library reads it from a resource.
        holder.view.setAlpha(0.5f + 0.5f * holder.getSelectLevel());
    }
}
