/*
 * Draws the headers of the browse side menu: each ListRow's header name sets the label text and
 * picks one icon used for both the front and back image views. The unselected alpha is read from
 * resources when a holder is created and then used both when binding and on selection changes.
 * Alpha blends linearly from that value toward full opacity as the select level rises.
 */
package unnamed;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class MenuHeaderPresenter
  extends RowHeaderPresenter
{
  /**
   * Alpha of a fully unselected header; stays 0 until the first holder is created.
   */
  private float unselectedAlpha;
  
  @Override
  public final Presenter.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup)
  {
    this.unselectedAlpha = paramViewGroup.getResources().getFraction(R.fraction.lb_browse_header_unselect_alpha, 1, 1);
    View localView = ((LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.layout_item_header_menu, null);
    return new RowHeaderPresenter.ViewHolder(localView);
  }
  
  @Override
  public final void onBindViewHolder(Presenter.ViewHolder paramViewHolder, Object paramObject)
  {
    HeaderItem localHeaderItem = ((ListRow)paramObject).getHeaderItem();
    View localView = paramViewHolder.view;
    // Starts at select level 0, which leaves just unselectedAlpha; onSelectLevelChanged then
    // blends toward 1 as focus moves in.
    paramViewHolder.view.setAlpha(this.unselectedAlpha + (1.0F - this.unselectedAlpha) * 0.0F);
    ImageView localIcon = (ImageView)localView.findViewById(R.id.header_icon);
    ImageView localImageView = (ImageView)localView.findViewById(R.id.header_icon_back);
    try
    {
      // An unknown name yields resource id 0, whose getDrawable lookup throws; the catch swallows
      // it and leaves both icons as the layout or a recycled holder left them.
      localIcon.setImageDrawable(App.resources.getDrawable(menuIconRes(localHeaderItem.getName())));
      localImageView.setImageDrawable(App.resources.getDrawable(menuIconRes(localHeaderItem.getName())));
    }
    catch (Exception localException) {}
    TextView localTextView = (TextView)localView.findViewById(R.id.header_label);
    localTextView.setTypeface(CPlayFont.fontLight);
    localTextView.setText(localHeaderItem.getName());
    // Selecting the label is what lets a TextView marquee scroll, when its layout enables marquee
    // ellipsizing.
    localTextView.setSelected(true);
  }
  
  // Maps a menu header title to its icon; 0 when the title is unknown.
  private static int menuIconRes(String paramString)
  {
    int i = 0;
    // Matching is exact apart from the first letter's case, so "SÉRIES" or a name with a trailing
    // space falls to default and returns 0.
    switch (paramString)
    {
    case "Divertissement":
    case "divertissement":
      i = R.mipmap.ic_menu_ticket_default;
      break;
    case "Accueil":
    case "accueil":
      i = R.mipmap.ic_menu_home_default;
      break;
    case "Cin\u00e9ma":
    case "cin\u00e9ma":
      i = R.mipmap.ic_menu_movie_default;
      break;
    case "S\u00e9ries":
    case "s\u00e9ries":
      i = R.mipmap.ic_menu_tv_show_default;
      break;
    case "Essai gratuit":
    case "essai gratuit":
      i = R.mipmap.ic_menu_trial_default;
      break;
    case "Jeunesse":
    case "jeunesse":
      i = R.mipmap.ic_menu_family_default;
      break;
    case "Mes vid\u00e9os":
    case "mes vid\u00e9os":
      i = R.mipmap.ic_menu_library_default;
      break;
    case "Mon compte":
    case "mon compte":
      i = R.mipmap.ic_menu_account_default;
      break;
    case "Se connecter":
    case "se connecter":
      i = R.mipmap.ic_menu_login_default;
      break;
    case "100% Mobile":
    case "100% mobile":
      i = R.mipmap.ic_menu_phone_default;
      break;
    default:
      break;
    }
    return i;
  }
  
  @Override
  public final void onUnbindViewHolder(Presenter.ViewHolder paramViewHolder) {}
  
  @Override
  protected final void onSelectLevelChanged(RowHeaderPresenter.ViewHolder paramViewHolder)
  {
    // With unselectedAlpha 0.5 and select level 0.4 the alpha is 0.5 + 0.5 × 0.4 = 0.7; level 1
    // gives full opacity.
    paramViewHolder.view.setAlpha(this.unselectedAlpha + (1.0F - this.unselectedAlpha) * paramViewHolder.getSelectLevel());
  }
}
