/*
 * Presents a single description row for the player, showing the presenter's own title and category
 * fields rather than the bound item, so callers must set both fields before a bind.
 */
package unnamed;

import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;

public final class DescriptionPresenter
  extends Presenter
{
  public String category;
  public String title;
  
  @Override
  public final Presenter.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup)
  {
    System.gc();
    View localView = ((LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.layout_player_description, null);
    localView.setFocusable(true);
    localView.setFocusableInTouchMode(true);
    return new TitleSummaryHolder(localView);
  }
  
  @Override
  public final void onBindViewHolder(Presenter.ViewHolder paramViewHolder, Object paramObject)
  {
    TitleSummaryHolder localHolder = (TitleSummaryHolder)paramViewHolder;
    String localTitle = this.title;
    String localCategory = this.category;
    // A title such as "Film - Bande annonce" is shown as "Film" with category "Bande annonce"; a
    // title holding the phrase without the " - " prefix keeps its text but still gets that
    // category.
    if ((!TextUtils.isEmpty(localTitle)) && (localTitle.contains("Bande annonce")))
    {
      localTitle = localTitle.replace(" - Bande annonce", "");
      localCategory = "Bande annonce";
    }
    localHolder.titleBar.setText(localTitle);
    localHolder.summary.setText(localCategory);
  }
  
  @Override
  public final void onUnbindViewHolder(Presenter.ViewHolder paramViewHolder) {}
}
