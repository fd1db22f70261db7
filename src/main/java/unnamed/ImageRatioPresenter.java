/*
 * Presents image cards in one of three size ratios, picked by the constructor's ratio type and
 * read from integer resources. The grid flag chooses between two item layouts. Binding sizes the
 * image view, builds an image URL, optionally wrapped by a configured resizing template, and loads
 * it into the view. Items of kind "loading" show a spinner and no overlays, while regular items
 * may also get a progress pie and a caption.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

public final class ImageRatioPresenter
  extends Presenter
{
  private final boolean grid;
  private int imageHeight;
  private int imageWidth;
  /**
   * One of 0, 1 or 2 when set from the constructor; type 1 alone enables the progress pie and the
   * URL rewrite in onBindViewHolder.
   */
  private final int ratioType;
  
  public ImageRatioPresenter(int paramInt, boolean paramBoolean)
  {
    this.grid = paramBoolean;
    this.ratioType = paramInt;
    // Any other type leaves both sizes at 0, which makes every bound image view 0 by 0 pixels.
    switch (paramInt)
    {
    default: 
      return;
    case 0: 
      this.imageWidth = App.resources.getInteger(R.integer.img169W);
      this.imageHeight = App.resources.getInteger(R.integer.img169H);
      return;
    case 1: 
      this.imageWidth = App.resources.getInteger(R.integer.img34W);
      this.imageHeight = App.resources.getInteger(R.integer.img34H);
      return;
    case 2: 
      this.imageWidth = App.resources.getInteger(R.integer.imgSectionW);
      this.imageHeight = App.resources.getInteger(R.integer.imgSectionH);
      return;
    }
  }
  
  @Override
  public final Presenter.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup)
  {
    LayoutInflater localLayoutInflater = (LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater");
    View localView;
    if (!this.grid) {
      localView = localLayoutInflater.inflate(R.layout.item_leanback_iv_ratio, null);
    } else {
      localView = localLayoutInflater.inflate(R.layout.item_leanback_iv_ratio_grid, null);
    }
    localView.setFocusable(true);
    localView.setFocusableInTouchMode(true);
    return new ImageItemHolder(localView);
  }
  
  @Override
  public final void onBindViewHolder(Presenter.ViewHolder paramViewHolder, Object paramObject)
  {
    ImageItemHolder localHolder = (ImageItemHolder)paramViewHolder;
    Content localContent = (Content)paramObject;
    localHolder.rootView.setForeground(App.resources.getDrawable(R.drawable.selectable));
    // Sizes are divided by App.textScale: a 300 by 400 resource at scale 2 gives a 150 by 200
    // view, and the same scaled values go into the URL template below.
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams((int)(this.imageWidth / App.textScale), (int)(this.imageHeight / App.textScale));
    localHolder.image.setLayoutParams(localLayoutParams);
    if (localContent.kind.equals("loading"))
    {
      // Placeholders cannot be clicked and hide every overlay, yet an image is still requested
      // into the invisible view.
      localHolder.rootView.setClickable(false);
      localHolder.loadingBar.setVisibility(View.VISIBLE);
      localHolder.image.setVisibility(View.INVISIBLE);
      localHolder.progressPie.setVisibility(View.GONE);
      localHolder.removeText.setVisibility(View.GONE);
      localHolder.bottomText.setVisibility(View.GONE);
      try
      {
        int i = (int)(this.imageWidth / App.textScale);
        int j = (int)(this.imageHeight / App.textScale);
        String str = localContent.urlImage;
        // route the image through the resizing service when one is configured
        if ((!TextUtils.isEmpty(str)) && (!TextUtils.isEmpty(AppStartup.thumborUrl)) && (AppStartup.addThumborPrefix)) {
          str = AppStartup.thumborUrl.replace("{resolutionXY}", i + "x" + j) + "/" + str.replace("http://", "");
        }
        Logger.error(str + " " + i + "x" + j);
        App.imageLoader.a(str).a(i, j).a(new ColorDrawable(App.resources.getColor(R.color.ivPresenterBackground))).a(new ColorDrawable(App.resources.getColor(R.color.ivPresenterBackground))).a(localHolder.image, null);
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        App.clearImageCache();
      }
    }
    else
    {
      localHolder.rootView.setClickable(true);
      localHolder.image.setVisibility(View.VISIBLE);
      localHolder.loadingBar.setVisibility(View.GONE);
      // userProgress is rounded up, so 0.3 counts as 1; the pie shows only on type 1 cards, and
      // any value from 1 to 9 is drawn as 10.
      int k = (int)Math.ceil(localContent.userProgress);
      if ((k > 0) && (this.ratioType == 1))
      {
        localHolder.progressPie.setVisibility(View.VISIBLE);
        localHolder.progressPie.setMax(100);
        int m = k < 10 ? 10 : k;
        localHolder.progressPie.setProgress(m);
      }
      else
      {
        localHolder.progressPie.setVisibility(View.GONE);
      }
      // the 3:4 ratio uses other image format codes in the URL
      if ((!TextUtils.isEmpty(localContent.urlImage)) && (this.ratioType == 1))
      {
        // The rewrite changes the Content item itself, so it persists for later binds; repeating
        // it finds nothing left to replace.
        localContent.urlImage = localContent.urlImage.replace("/1224/", "/1223/");
        localContent.urlImage = localContent.urlImage.replace("/1214/", "/1213/");
        localContent.urlImage = localContent.urlImage.replace("1224.", "1223.");
        localContent.urlImage = localContent.urlImage.replace("1214.", "1213.");
      }
      try
      {
        int i = (int)(this.imageWidth / App.textScale);
        int j = (int)(this.imageHeight / App.textScale);
        String str = localContent.urlImage;
        // If the template applies and urlImage is null, the replace call throws and the fallback
        // below runs.
        if ((!TextUtils.isEmpty(AppStartup.thumborUrl)) && (AppStartup.addThumborPrefix)) {
          str = AppStartup.thumborUrl.replace("{resolutionXY}", i + "x" + j) + "/" + str.replace("http://", "");
        }
        Logger.error(str + " " + i + "x" + j);
        App.imageLoader.a(str).a(i, j).a(new ColorDrawable(App.resources.getColor(R.color.ivPresenterBackground))).a(new ColorDrawable(App.resources.getColor(R.color.ivPresenterBackground))).a(localHolder.image, null);
      }
      catch (Exception localException)
      {
        // Any exception from the first attempt retries with the unmodified URL through a shorter
        // loader chain; only an OutOfMemoryError is caught there.
        try
        {
          App.imageLoader.a(localContent.urlImage).a(new ColorDrawable(App.resources.getColor(R.color.ivPresenterBackground))).a(new ColorDrawable(App.resources.getColor(R.color.ivPresenterBackground))).a(localHolder.image, null);
        }
        catch (OutOfMemoryError localOutOfMemoryError1)
        {
          App.clearImageCache();
        }
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        App.clearImageCache();
      }
      // The caption appears only for URLs containing "placeholder" or "personality" with a
      // non-empty title; its width is pinned to the scaled image width so it matches the image.
      if ((!TextUtils.isEmpty(localContent.urlImage)) && ((localContent.urlImage.contains("placeholder")) || (localContent.urlImage.contains("personality"))))
      {
        localHolder.bottomText.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(localContent.title))
        {
          localHolder.bottomText.setText(localContent.title);
          localHolder.bottomText.getLayoutParams().width = ((int)(this.imageWidth / App.textScale));
        }
        else
        {
          localHolder.bottomText.setVisibility(View.GONE);
        }
      }
      else
      {
        localHolder.bottomText.setVisibility(View.GONE);
      }
      localHolder.removeText.setVisibility(View.GONE);
    }
  }
  
  @Override
  public final void onUnbindViewHolder(Presenter.ViewHolder paramViewHolder) {}
}
