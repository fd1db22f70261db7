/*
 * Base activity for app screens that builds the options menu with a cast button, a hidden d2g item
 * and a search view. It sends typed queries, suggestion clicks and incoming SEARCH intents either
 * to SearchActivity or to a detail screen. The last created instance, the cast menu item and the
 * cast tooltip are kept in static fields, so the delayed tooltip attaches to whichever activity
 * was created most recently. The menu items exist only after onCreateOptionsMenu has run, and the
 * setters below do nothing before then. While a cast session is connected, the hardware volume
 * keys change the cast device's volume instead of the phone's, and low-memory callbacks clear the
 * app image cache.
 */
package com.sysavex.canalplay.prod.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthManager;
import unnamed.Analytics;
import unnamed.CastPlayer;
import unnamed.CastTooltip;
import unnamed.Content;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.ShowDetail;
import unnamed.ToastHelper;

public class BaseActivity extends BaseMultiWindowActivity {
   /**
    * Overwritten in each onCreate, so it always refers to the most recently created BaseActivity.
    * The delayed tooltip runnable reads it when it fires.
    */
   private static BaseActivity instance;
   /**
    * Kept static so that the static showCastTooltip can reach it. Each call to onCreateOptionsMenu
    * replaces it with the new menu's item.
    */
   private static MenuItem castMenuItem;
   /**
    * Holds a value only while a tooltip is shown; the dismiss listener sets it back to null.
    */
   private static CastTooltip castTooltip;
   /**
    * Shared by every BaseActivity. updateSuggestIcon reads it inside a try, so a null icon ends
    * that update silently.
    */
   public static ImageView suggestIcon;
   private MenuItem d2gMenuItem;
   public MenuItem searchMenuItem;
   private SearchView searchView;
   /**
    * Flag 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
    */
   protected android.view.View.OnClickListener suggestClickListener = new android.view.View.OnClickListener() {
      public final void onClick(View view) {
         Intent intent = new Intent(BaseActivity.this, SuggestActivity.class);
         intent.setFlags(268435456);
         BaseActivity.this.startActivity(intent);
      }
   };

   static {
      // Runs once at class load, before any activity is created, so AppCompat can inflate vector
      // drawables referenced from resources on older platforms.
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
   }

   /**
    * The suggest icon is recomputed here because, on smaller phones, updateSuggestIcon chooses its
    * size from the cast route state.
    */
   public final void setCastIconVisible(boolean visible) {
      if(castMenuItem != null) {
         castMenuItem.setVisible(visible);
         this.updateSuggestIcon();
         Logger.debug("BaseActivity showCastIcon: " + visible);
      }

   }

   /**
    * Any tooltip already shown is dismissed first. If the cast icon is visible, a new tooltip is
    * posted 6000 ms later, and the whole call swallows exceptions.
    */
   public static void showCastTooltip() {
      try {
         if(castTooltip != null) {
            castTooltip.dismiss();
         }

         if(castMenuItem != null && castMenuItem.isVisible()) {
            (new Handler()).postDelayed(new Runnable() {
               public final void run() {
                  try {
                  // Checked when the runnable fires, not when it is posted, because the activity
                  // may have finished during the 6-second delay.
                  if(BaseActivity.instance == null || BaseActivity.instance.isFinishing()) {
                     return;
                  }
                  CastTooltip.CastTooltipBuilder builder = new CastTooltip.CastTooltipBuilder(BaseActivity.instance, BaseActivity.castMenuItem);
                  builder.text = App.resources.getString(R.string.touchToCast);
                  builder = builder.build();
                  builder.buttonLabel = "OK";
                  builder.dismissOnTouch = true;
                  // Clearing the static on dismiss keeps the next showCastTooltip from dismissing
                  // a tooltip that is already gone.
                  builder.dismissListener = new CastTooltip.CastTooltipDismissListener() {
                     public final void onDismiss() {
                        BaseActivity.castTooltip = null;
                     }
                  };
                  BaseActivity.castTooltip = builder.create();
                  BaseActivity.castTooltip.show();
                  } catch (Exception e) {
                     ;
                  }
               }
            }, 6000L);
         }
      } catch (Exception e) {
         ;
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      instance = this;
      // A launch through a SEARCH intent runs the search straight away.
      this.handleIntent(this.getIntent());
   }

   protected void onResume() {
      super.onResume();
      // The same screen name, "Accueil", is reported on every resume of any subclass.
      Analytics.trackScreen("Accueil", null, null, null);
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.main, menu);
      castMenuItem = menu.findItem(R.id.castMenu);
      // Must come after castMenuItem is assigned, because setCastIconVisible does nothing while
      // the item is null.
      this.setCastIconVisible(App.routeAddedPending);
      Logger.debug("BaseActivity init showCastIcon: " + App.routeAddedPending);
      ((MediaRouteActionProvider)MenuItemCompat.getActionProvider(castMenuItem)).setRouteSelector(App.mediaRouteSelector);
      this.d2gMenuItem = menu.findItem(R.id.d2gMenu);
      // Starts hidden; only setD2gMenuVisible can show it later.
      this.d2gMenuItem.setVisible(false);
      SearchManager searchManager = (SearchManager)this.getSystemService("search");
      this.searchMenuItem = menu.findItem(R.id.searchMenu);
      this.searchView = (SearchView)MenuItemCompat.getActionView(this.searchMenuItem);
      if(this.searchView != null) {
         this.searchView.setQueryHint(CPlayFont.applyDefaultFont(App.resources.getString(R.string.search)));
         // Passing this activity's component name links the view to its searchable configuration,
         // which supplies the suggestions read in onSuggestionClick.
         this.searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
         this.searchView.setIconifiedByDefault(true);
         this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public final boolean onQueryTextChange(String newText) {
               Logger.debug("onQueryTextChange " + newText);
               // Returning false lets SearchView apply its default behaviour to text changes.
               return false;
            }

            public final boolean onQueryTextSubmit(String query) {
               boolean handled;
               Logger.debug("onQueryTextSubmit " + query);
               // Needs at least three characters. For example, "ab" shows a toast and returns
               // false, leaving the submit to SearchView's default action, while "abc" collapses
               // the view and calls performSearch.
               if(!TextUtils.isEmpty(query) && query.length() >= 3) {
                  BaseActivity.this.searchView.clearFocus();
                  BaseActivity.this.searchMenuItem.collapseActionView();
                  BaseActivity.this.performSearch(query);
                  handled = true;
               } else {
                  ToastHelper.showToast(App.appContext, App.resources.getString(R.string.search_is_three_letters_minimum), 0);
                  handled = false;
               }

               return handled;
            }
         });
         this.searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            public final boolean onSuggestionClick(int position) {
               CursorAdapter adapter = BaseActivity.this.searchView.getSuggestionsAdapter();
               Cursor cursor = adapter.getCursor();
               // Each suggestion row carries a template name in suggest_intent_action and the
               // item's JSON in suggest_intent_data. The switch below branches on the template.
               String template = cursor.getString(cursor.getColumnIndexOrThrow("suggest_intent_action"));
               String data = cursor.getString(cursor.getColumnIndexOrThrow("suggest_intent_data"));
               Logger.debug("== template ==> " + template);
               Content item = new Content();

               try {
                  // A JSON parse error is ignored, and the code continues with whatever item
                  // holds.
                  Content.parse(item, new JSONObject(data));
               } catch (JSONException e) {
                  ;
               }

               Logger.debug("== URLPage ==> " + item.click.urlPage);
               BaseActivity.this.searchView.clearFocus();
               BaseActivity.this.searchMenuItem.collapseActionView();
               // The first four templates open a ShowDetail screen from click.urlPage; collection
               // also passes the title. contentGrid and strataList pass the raw JSON to
               // PopupActivity as "cmsItem". Any other template does nothing, yet the click still
               // returns true.
               switch(template) {
               case "detailPage":
                  ShowDetail.openDetailPage(BaseActivity.this, item.click.urlPage);
                  break;
               case "detailShow":
                  ShowDetail.openDetailShow(BaseActivity.this, item.click.urlPage);
                  break;
               case "detailSeason":
                  ShowDetail.openDetailSeason(BaseActivity.this, item.click.urlPage);
                  break;
               case "collection":
                  ShowDetail.openCollection(BaseActivity.this, item.title, item.click.urlPage);
                  break;
               case "contentGrid": {
                  Intent intent = new Intent(BaseActivity.this, PopupActivity.class);
                  intent.putExtra("cmsItem", data);
                  BaseActivity.this.startActivity(intent);
                  break;
               }
               case "strataList": {
                  Intent intent = new Intent(BaseActivity.this, PopupActivity.class);
                  intent.putExtra("cmsItem", data);
                  BaseActivity.this.startActivity(intent);
                  break;
               }
               default:
                  break;
               }

               return true;
            }

            public final boolean onSuggestionSelect(int position) {
               return false;
            }
         });
      }

      if(this.searchMenuItem != null) {
         // The logo and title are hidden while the search field is expanded and shown again on
         // collapse. Returning true allows both changes, and a missing view is caught.
         MenuItemCompat.setOnActionExpandListener(this.searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            public final boolean onMenuItemActionCollapse(MenuItem item) {
               try {
                  BaseActivity.this.findViewById(R.id.toolBarLogoTitle).setVisibility(View.VISIBLE);
               } catch (Exception e) {
                  ;
               }

               return true;
            }

            public final boolean onMenuItemActionExpand(MenuItem item) {
               try {
                  BaseActivity.this.findViewById(R.id.toolBarLogoTitle).setVisibility(View.GONE);
               } catch (Exception e) {
                  ;
               }

               return true;
            }
         });
      }

      // Visibility is decided only here, from connectivity at the moment the menu is built.
      if(NetworkUtils.isConnected(this)) {
         this.setSearchMenuVisible(true);
      } else {
         this.setSearchMenuVisible(false);
      }

      return true;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      // 16908332 is android.R.id.home, the toolbar's up button, which acts like Back.
      case 16908332:
         this.onBackPressed();
         handled = true;
         break;
      default:
         handled = super.onOptionsItemSelected(item);
      }

      return handled;
   }

   public void onBackPressed() {
      // Back first collapses an expanded search field. Otherwise it runs the normal back handling,
      // and if that throws, the process exits through System.exit(0).
      if(this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded()) {
         this.searchMenuItem.collapseActionView();
      } else {
         try {
            super.onBackPressed();
         } catch (Exception e) {
            System.exit(0);
         }
      }

   }

   private void performSearch(String query) {
      Intent intent;
      String encodedQuery;
      String searchUrl;
      try {
         // URL encoding turns, for example, "tom & jerry" into "tom+%26+jerry". If encoding fails,
         // the raw query is used.
         encodedQuery = URLEncoder.encode(query, "UTF-8");
      } catch (Exception e) {
         encodedQuery = query;
      }

      // The URL is built in this order: base URL, then the two path resources, then
      // AuthManager.token, then "/" and the encoded query.
      searchUrl = App.baseUrl + App.resources.getString(R.string.spideo_path) + App.resources.getString(R.string.spideo_search) + AuthManager.token + "/" + encodedQuery;
      Logger.debug("== searchUrl ==> " + searchUrl);
      intent = new Intent(this, SearchActivity.class);
      // SearchActivity gets both the ready URL and the original, unencoded query.
      intent.putExtra("INTENT_URLPAGE", searchUrl);
      intent.putExtra("INTENT_SEARCH_QUERY", query);
      this.startActivity(intent);
   }

   public final void setSearchMenuVisible(boolean visible) {
      // Calls made before onCreateOptionsMenu are ignored, because the item is not yet set.
      if(this.searchMenuItem != null) {
         this.searchMenuItem.setVisible(visible);
      }

   }

   public final void setD2gMenuVisible(boolean visible) {
      if(this.d2gMenuItem != null) {
         this.d2gMenuItem.setVisible(visible);
      }

   }

   public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
      super.onMultiWindowModeChanged(isInMultiWindowMode);
      // The chosen icon depends on multi-window mode, so it is recomputed on every mode change.
      this.updateSuggestIcon();
   }

   // Chooses the small or large suggest icon depending on device type, screen size, orientation and cast state
   public final void updateSuggestIcon() {
      try {
         RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)suggestIcon.getLayoutParams();
         boolean multiWindow;
         // isInMultiWindowMode exists only from API 24, so earlier platforms are treated as
         // single-window.
         if(Build.VERSION.SDK_INT >= 24) {
            multiWindow = this.isInMultiWindowMode();
         } else {
            multiWindow = false;
         }

         // In multi-window, a deviceType 1 device gets the small 38 dp icon below 5.2 inches or
         // when orientation is 2, and the 72 dp icon otherwise. A deviceType 2 device gets the
         // small icon only when orientation is 2.
         if(multiWindow) {
            if(DeviceUtils.deviceType == 1) {
               if(DeviceUtils.screenInches < 5.2F) {
                  suggestIcon.setImageResource(R.drawable.ic_suggest_s);
                  // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 38 dp becomes pixels at the current
                  // density; for example, density 2.0 gives 76 px.
                  layoutParams.width = (int)TypedValue.applyDimension(1, 38.0F, App.resources.getDisplayMetrics());
               } else if(DeviceUtils.getOrientation(App.appContext) == 2) {
                  suggestIcon.setImageResource(R.drawable.ic_suggest_s);
                  layoutParams.width = (int)TypedValue.applyDimension(1, 38.0F, App.resources.getDisplayMetrics());
               } else {
                  suggestIcon.setImageResource(R.drawable.ic_suggest);
                  layoutParams.width = (int)TypedValue.applyDimension(1, 72.0F, App.resources.getDisplayMetrics());
               }
            } else if(DeviceUtils.deviceType == 2 && DeviceUtils.getOrientation(App.appContext) == 2) {
               suggestIcon.setImageResource(R.drawable.ic_suggest_s);
               layoutParams.width = (int)TypedValue.applyDimension(1, 38.0F, App.resources.getDisplayMetrics());
            } else {
               suggestIcon.setImageResource(R.drawable.ic_suggest);
               layoutParams.width = (int)TypedValue.applyDimension(1, 72.0F, App.resources.getDisplayMetrics());
            }
         } else if(DeviceUtils.deviceType == 1 && DeviceUtils.screenInches < 5.2F) {
            Logger.debug("#0");
            if(DeviceUtils.getSmallestWidthDp(App.appContext) >= 340.0F) {
               if(DeviceUtils.getOrientation(App.appContext) == 2) {
                  suggestIcon.setImageResource(R.drawable.ic_suggest);
                  layoutParams.width = (int)TypedValue.applyDimension(1, 72.0F, App.resources.getDisplayMetrics());
               } else if(App.routeAddedPending) {
                  if(App.onlyDefaultRoute) {
                     suggestIcon.setImageResource(R.drawable.ic_suggest);
                     layoutParams.width = (int)TypedValue.applyDimension(1, 72.0F, App.resources.getDisplayMetrics());
                  } else {
                     suggestIcon.setImageResource(R.drawable.ic_suggest_s);
                     layoutParams.width = (int)TypedValue.applyDimension(1, 38.0F, App.resources.getDisplayMetrics());
                  }
               } else {
                  suggestIcon.setImageResource(R.drawable.ic_suggest);
                  layoutParams.width = (int)TypedValue.applyDimension(1, 72.0F, App.resources.getDisplayMetrics());
               }
            } else if(DeviceUtils.getOrientation(App.appContext) == 2) {
               suggestIcon.setImageResource(R.drawable.ic_suggest);
               layoutParams.width = (int)TypedValue.applyDimension(1, 72.0F, App.resources.getDisplayMetrics());
            } else {
               suggestIcon.setImageResource(R.drawable.ic_suggest_s);
               layoutParams.width = (int)TypedValue.applyDimension(1, 38.0F, App.resources.getDisplayMetrics());
            }

            // Applies the new width and requests a layout pass for the icon.
            suggestIcon.setLayoutParams(layoutParams);
         } else {
            suggestIcon.setImageResource(R.drawable.ic_suggest);
            layoutParams.width = (int)TypedValue.applyDimension(1, 72.0F, App.resources.getDisplayMetrics());
         }
      } catch (Exception e) {
         ;
      }

   }

   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // Rotation or screen-size changes can switch the orientation and size checks, so the icon is
      // recomputed.
      this.updateSuggestIcon();
   }

   protected void onNewIntent(Intent intent) {
      // Search intents delivered to a running instance go through the same search path as the
      // launch intent.
      this.handleIntent(intent);
   }

   private void handleIntent(Intent intent) {
      // Accepts both the platform SEARCH action and the Google search action. The query comes from
      // the "query" extra, and queries shorter than three characters are ignored without a
      // message.
      if(intent != null && ("android.intent.action.SEARCH".equals(intent.getAction()) || "com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction()))) {
         String query = intent.getStringExtra("query");
         if(!TextUtils.isEmpty(query) && query.length() >= 3) {
            Logger.debug("onNewIntent " + query);
            this.performSearch(query);
         }
      }

   }

   // While casting, the volume keys change the cast device's volume
   public boolean dispatchKeyEvent(KeyEvent event) {
      try {
         // Key codes 24 and 25 are KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN, and action 0 is
         // ACTION_DOWN. Both down and up events are consumed by returning true, so the local
         // volume is not changed.
         if(App.castConnected) {
            int action = event.getAction();
            switch(event.getKeyCode()) {
            case 24:
               if(action == 0) {
                  if(App.apiClient != null) {
                     double volume = CastPlayer.volumeControl.getVolume(App.apiClient);
                     if(volume < 1.0D) {
                        try {
                           // The step is clamped to 1.0; for example, 0.95 plus a scaleThreshold
                           // of 0.1 gives 1.0.
                           CastPlayer.volumeControl.setVolume(App.apiClient, Math.min(volume + App.scaleThreshold, 1.0D));
                           GoogleCastPlayerActivity.volumeUp();
                        } catch (Exception e) {
                           ;
                        }
                     }
                  } else {
                     Logger.error("dispatchKeyEvent - volume up");
                  }
               }
               return true;
            case 25:
               if(action == 0) {
                  if(App.apiClient != null) {
                     double volume = CastPlayer.volumeControl.getVolume(App.apiClient);
                     if(volume > 0.0D) {
                        try {
                           // The step is clamped at 0.0; for example, 0.05 minus 0.1 gives 0.0.
                           CastPlayer.volumeControl.setVolume(App.apiClient, Math.max(volume - App.scaleThreshold, 0.0D));
                           GoogleCastPlayerActivity.volumeUp();
                        } catch (Exception e) {
                           ;
                        }
                     }
                  } else {
                     Logger.error("dispatchKeyEvent - volume down");
                  }
               }
               return true;
            default:
               return super.dispatchKeyEvent(event);
            }
         }
      } catch (Exception e) {
         ;
      }

      // Reached when no cast session is connected or when an exception was caught, so keys are
      // then handled normally.
      return super.dispatchKeyEvent(event);
   }

   public void onLowMemory() {
      super.onLowMemory();
      App.clearImageCache();
   }

   public void onTrimMemory(int level) {
      super.onTrimMemory(level);
      Logger.warn("== onLowMemory == onTrimMemory: " + level);
      // The image cache is cleared at every trim level, not only at severe ones.
      App.clearImageCache();
   }
}
