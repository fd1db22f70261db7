/*
 * Renders episode cards in a leanback row. The expanded or compact layout is picked from the
 * "epSumSwitch" preference when a holder is created, and binding reads the same preference again
 * to format the number text. Items whose kind is "loading" show only a spinner. Watch progress
 * comes from the shared DetailPageState, whose browsing episodeIds and episodePositions lists are
 * matched by index against the item's mvsContentId.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class EpisodePresenter
  extends Presenter
{
  /**
   * Shared page state; only its browsing lists are read here, as parallel lists where index i of
   * episodeIds pairs with index i of episodePositions.
   */
  private final DetailPageState state;
  
  public EpisodePresenter(DetailPageState paramDetailPageState)
  {
    this.state = paramDetailPageState;
  }
  
  @Override
  public final Presenter.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup)
  {
    LayoutInflater localLayoutInflater = (LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater");
    View localView;
    if (App.preferences.getBoolean("epSumSwitch", false)) {
      localView = localLayoutInflater.inflate(R.layout.item_leanback_episode_expanded, null);
    } else {
      localView = localLayoutInflater.inflate(R.layout.item_leanback_episode, null);
    }
    localView.setFocusable(true);
    localView.setFocusableInTouchMode(true);
    return new TvEpisodeHolder(localView);
  }
  
  @Override
  public final void onBindViewHolder(Presenter.ViewHolder paramViewHolder, Object paramObject)
  {
    TvEpisodeHolder localHolder = (TvEpisodeHolder)paramViewHolder;
    Content localContent = (Content)paramObject;
    // Both indicators are hidden first so a recycled holder does not keep the state of its
    // previous item; only a matching id below turns one back on.
    localHolder.watchedIcon.setVisibility(View.GONE);
    localHolder.progressPie.setVisibility(View.GONE);
    if (localContent.kind.equals("loading"))
    {
      localHolder.titleText.setVisibility(View.INVISIBLE);
      localHolder.numberText.setVisibility(View.INVISIBLE);
      localHolder.progressBar.setVisibility(View.VISIBLE);
      localHolder.episodeImage.setVisibility(View.INVISIBLE);
    }
    else
    {
      localHolder.titleText.setVisibility(View.VISIBLE);
      localHolder.numberText.setVisibility(View.VISIBLE);
      localHolder.progressBar.setVisibility(View.GONE);
      localHolder.episodeImage.setVisibility(View.VISIBLE);
      boolean bool = App.preferences.getBoolean("epSumSwitch", false);
      if (localHolder.numberText != null)
      {
        if (bool)
        {
          // Episode 3 named "Pilot" gives "Episode 3 : Pilot" here, while the compact form shows
          // just "3".
          localHolder.numberText.setText("Episode " + localContent.episodeNumber + " : " + localContent.episodeName);
          localHolder.numberText.setTypeface(CPlayFont.fontLight);
        }
        else
        {
          localHolder.numberText.setText("" + localContent.episodeNumber);
          localHolder.numberText.setTypeface(CPlayFont.fontItalic);
        }
      }
      if (localHolder.titleText != null) {
        localHolder.titleText.setText(localContent.summary);
      }
      try
      {
        // Any failure reading the lists, such as a null browsing state or a positions list shorter
        // than the ids list, is swallowed by the outer catch and leaves both indicators hidden.
        int j = this.state.browsing.episodeIds.size();
        for (int i = 0; i < j; i++)
        {
          if (localContent.mvsContentId.equals(this.state.browsing.episodeIds.get(i)))
          {
            float f = this.state.browsing.episodePositions.get(i);
            try
            {
              // The position is rounded up and treated as a value out of 100: 0.2 becomes 1 and
              // shows the pie, while 0 or anything from -1 up to 0 shows the watched icon instead.
              localHolder.progressPie.setProgress((int)Math.ceil(f));
              localHolder.progressPie.setMax(100);
              if (localHolder.progressPie.getProgress() > 0)
              {
                localHolder.watchedIcon.setVisibility(View.GONE);
                localHolder.progressPie.setVisibility(View.VISIBLE);
              }
              else
              {
                localHolder.watchedIcon.setVisibility(View.VISIBLE);
                localHolder.progressPie.setVisibility(View.GONE);
              }
              Logger.debug("isProgress: " + localHolder.progressPie.getProgress() + " - " + f);
              // The loop stops at the first matching id. If no id matches, the icon and pie stay
              // hidden.
              break;
            }
            catch (Exception localException2)
            {
              localHolder.watchedIcon.setVisibility(View.GONE);
              localHolder.progressPie.setVisibility(View.GONE);
              break;
            }
          }
        }
      }
      catch (Exception localException1) {}
    }
    // The image is requested for loading placeholders too, though their view is invisible. Holder
    // sizes are divided by App.textScale, so 320 wide at scale 2 gives 160; an OutOfMemoryError
    // clears the image cache.
    try
    {
      if (localHolder.episodeImage != null) {
        App.imageLoader.a(localContent.urlImage).a((int)(localHolder.imageWidth / App.textScale), (int)(localHolder.imageHeight / App.textScale)).a(new ColorDrawable(App.resources.getColor(R.color.whiteAlpha))).b(new ColorDrawable(App.resources.getColor(R.color.whiteAlpha))).a(localHolder.episodeImage, null);
      }
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      App.clearImageCache();
    }
  }
  
  @Override
  public final void onUnbindViewHolder(Presenter.ViewHolder paramViewHolder) {}
}
