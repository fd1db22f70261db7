/*
 * Adapter showing up to ten theme suggestions followed by one trailing extra item.
 * setItemsWithMore fills the list and rebinds it. onBindViewHolder gives any item titled "Plus
 * d'infos" an icon, larger text and taller padding, and shows other items as their plain title. A
 * click launches the item through LeanbackHelper.launchItem, first setting kind to "contentGrid"
 * on items with a non-empty title other than that literal. Focus scales a button up by 5%.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;
import java.util.List;

public final class ThemeSuggestAdapter
        extends RecyclerView.Adapter {
    private final Activity activity;
    private final List<Content> items = new ArrayList();
    /**
     * Both margins are converted once, in the constructor, from dimension resources through
     * DeviceUtils.dpToPx.
     */
    private final int halfMargin;
    private final int tinyMargin;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            try {
                ThemeHolder holder = (ThemeHolder) view.getTag();
                int index = holder.getAdapterPosition();

                // Items with an empty or null title, or titled "Plus d'infos", keep their own
                // kind.
                if ((!TextUtils.isEmpty(ThemeSuggestAdapter.this.items.get(index).title)) && (!ThemeSuggestAdapter.this.items.get(index).title.equals("Plus d'infos"))) {
                    // This changes the shared Content object before the launch, so the new kind
                    // stays on the item in the list.
                    ThemeSuggestAdapter.this.items.get(holder.getAdapterPosition()).kind = "contentGrid";
                }
                LeanbackHelper.launchItem(ThemeSuggestAdapter.this.activity, ThemeSuggestAdapter.this.items.get(index), null, false);
            } catch (Exception e) {
            }
        }
    };
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        public final void onFocusChange(View view, boolean hasFocus) {
            try {
                if (hasFocus) {
                    ViewAnimator.scaleTo(view, 1.0F, 1.05F);
                } else {
                    ViewAnimator.scaleTo(view, 1.05F, 1.0F);
                }
            } catch (Exception e) {
            }
        }
    };

    public ThemeSuggestAdapter(Activity activity) {
        this.activity = activity;
        this.halfMargin = DeviceUtils.dpToPx(App.appContext, App.resources.getDimension(R.dimen.margin_small_half));
        this.tinyMargin = DeviceUtils.dpToPx(App.appContext, App.resources.getDimension(R.dimen.margin_small_tiny));
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_adapter_suggest_theme, null);
        ThemeHolder holder = new ThemeHolder(view);
        holder.theme.setTag(holder);
        holder.theme.setOnClickListener(this.clickListener);
        holder.theme.setOnFocusChangeListener(this.focusListener);
        return holder;
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        ThemeHolder holder = (ThemeHolder) genericHolder;
        String title = items.get(position).title;
        // The isEmpty check runs first, so a null title never reaches equals; it falls to the
        // plain branch instead.
        if ((!TextUtils.isEmpty(title)) && (title.equals("Plus d'infos"))) {
            holder.theme.setText(CPlayFont.withIcon(App.resources.getString(R.string.ic_summary), " " + title));
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension is applied as raw pixels.
            holder.theme.setTextSize(0, App.resources.getDimension(R.dimen.mdTextSizeNormalMore));
            // Only this item gets vertical padding (twice the tiny margin); the others get none.
            holder.theme.setPadding(this.halfMargin, this.tinyMargin * 2, this.halfMargin, this.tinyMargin * 2);
        } else {
            holder.theme.setText(title);
            holder.theme.setTextSize(0, App.resources.getDimension(R.dimen.mdTextSizeMediumLess));
            holder.theme.setPadding(this.halfMargin, 0, this.halfMargin, 0);
        }
    }

    public final int getItemCount()
    {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Examples: 15 items show the first 10 plus moreData, 11 rows in all; 4 items show 5 rows; an
     * empty list shows moreData alone.
     */
    public final void setItemsWithMore(List<Content> setItems, Content moreData)
    {
        this.items.clear();
        if (setItems.size() <= 10) {
            this.items.addAll(setItems);
        } else {
            for (int i = 0; i < 10; i++) {
                this.items.add(setItems.get(i));
            }
        }
        this.items.add(moreData);

        notifyDataSetChanged();
    }
}
