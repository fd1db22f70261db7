/*
 * Shows a subscription offer dialog: a web view loads a remotely configured page while a progress
 * bar tracks it, above the store offer text, with accept and refuse buttons labelled from remote
 * configuration. Accepting closes a detail page host, then starts the subscription through the
 * splash screen's billing object; if that throws, it relaunches the splash screen with an action
 * to start the subscription. On each resume the window is resized by device type, and the shared
 * image cache is cleared on resume, on low memory and on destroy.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.DetailPageActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class SubscriptionDialog extends DialogFragment {
  private final String logTag;

  public SubscriptionDialog() {
    logTag = "LOG_INAPP";
  }

  @NonNull
  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    Analytics.trackScreen("Acces", "Abonne","Pas de compte",null);
    AlertDialog.Builder dialog;

    // The light dialog theme is used only from Lollipop on; older releases get the builder's
    // default theme.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      dialog = new AlertDialog.Builder(getActivity(),R.style.AppThemeDialogLight);
    }else{
      dialog = new AlertDialog.Builder(getActivity());
    }
    dialog.setCancelable(true);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    final View view = inflater.inflate(R.layout.dialogfragment_souscription, null);
    CharSequence title = CPlayFont.applyLightFont(RemoteConfiguration.getCgaDialogTitle());
    dialog.setTitle(title + "\n");

    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    // Before Lollipop, the spinner takes the accent colour through a colour filter on its
    // indeterminate drawable.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
      progressBar.getIndeterminateDrawable().setColorFilter(
              App.resources.getColor(R.color.cAccent), PorterDuff.Mode.SRC_IN
      );
    }

    WebChromeClient wcc = new WebChromeClient() {
      @Override
      public Bitmap getDefaultVideoPoster() {
        // Supplies a transparent poster so embedded video shows no default placeholder image.
        return BitmapFactory.decodeResource(SubscriptionDialog.this.getResources(), R.drawable.transparent);
      }
      @Override
      public void onProgressChanged(WebView view, int progress) {
        Logger.info("Page Loading: " + progress);
        // Any progress below 100 makes the bar visible and reaching 100 hides it, so a later page
        // load shows it again.
        if (progress < 100) {
          if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
          }
        } else {
          progressBar.setVisibility(View.GONE);
        }
      }
    };
    WebView web = (WebView) view.findViewById(R.id.webView);
    web.setWebChromeClient(wcc);

    Content item = new Content();
    item.click = new ClickAction();
    item.click.displayWebControls = false;
    item.click.leaveAppOnClick = false;
    item.click.availableModes = new String[]{"paysage", "portrait"};
    item.click.urlPage = RemoteConfiguration.getCgaDialogMessage();
    Logger.debug("== cmsItem.onClick.URLPage ==> " + item.click.urlPage);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }else {
      web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    // Transparent so the dialog's own background shows behind the page.
    web.setBackgroundColor(Color.TRANSPARENT);
    web.loadUrl(item.click.urlPage);

    dialog.setPositiveButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getCgaDialogAccept()), new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int id) {
        // The outer catch swallows any failure, so the dialog is still dismissed whatever happens.
        try{
          if(getActivity() instanceof DetailPageActivity){
            getActivity().finish();
          }
          // If the splash screen instance or its billing object is unavailable, the exception
          // leads to relaunching the splash screen with the subscription action instead.
          try{
            SplashScreenActivity.getInstance().inAppBilling.startSubscription();
          }catch (Exception e){
            Intent myIntent = new Intent(getActivity(), SplashScreenActivity.class);
            myIntent.setAction("startSubscribtionProcess");
            startActivity(myIntent);
          }
        }catch (Exception e){}
        dialog.dismiss();
      }
    });
    dialog.setNeutralButton(CPlayFont.applyDefaultFont(RemoteConfiguration.getCgaDialogRefuse()), new DialogInterface.OnClickListener() {
      @Override
      public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    // The store's offer (product and price), as the inventory query at start got it.
    try {
      // If billing is not ready, the exception is ignored and the dialog has no message text.
      dialog.setMessage(CPlayFont.applyDefaultFont(SplashScreenActivity.getInstance().inAppBilling.offer()));
    } catch (Exception e) {}
    dialog.setView(view);
    Analytics.trackScreen("Acces","CGA",null,null);
    SubscriptionDialog.this.setCancelable(true);
    return dialog.create();
  }

  @Override
  public final void onResume() {
    ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
    // Device type 1 gets a 320 x 413 dp window; every other type gets 500 x 450 dp.
    if(DeviceUtils.deviceType == 1){
      params.width = DeviceUtils.dpToPx(App.appContext, 320.0F);
      params.height = DeviceUtils.dpToPx(App.appContext, 413.0F);
    }else{
      params.width = DeviceUtils.dpToPx(App.appContext, 500.0F);
      params.height = DeviceUtils.dpToPx(App.appContext, 450.0F);
    }
    // The cast holds because a window's attributes are WindowManager.LayoutParams; the size is
    // applied before super.onResume runs.
    getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    App.clearImageCache();
    super.onResume();
  }

  @Override
  public final void onLowMemory() {
    super.onLowMemory();
    App.clearImageCache();
  }

  @Override
  public final void onDestroy() {
    App.clearImageCache();
    super.onDestroy();
  }
}
