/*
 * Lists account profiles as focusable cards and acts on the chosen one. Callers fill the public
 * profiles list; each created card's image layout carries its holder as a tag and shares one click
 * listener and one focus listener. In edit mode a click opens the profile management fragment.
 * Otherwise the add-profile entry opens that fragment empty, a non-kids profile becomes the
 * default and reloads the home screen before this activity finishes, and a kids profile shows a
 * store dialog instead. After each click every item rebinds so the default-profile check mark
 * follows the current choice.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.LeanbackScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.services.UpdateRecosService;

import fr.evrenex.cansso.sdkandroid.response.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileAdapter2
  extends RecyclerView.Adapter
{
  private final FragmentActivity activity;
  /**
   * The holder comes from the clicked view's tag set in onCreateViewHolder, and its adapter
   * position indexes profiles; any exception anywhere in the flow is printed and otherwise
   * ignored.
   */
  private final View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View paramAnonymousView)
    {
      try
      {
        // i stays 1 only when the profile's "kids" flag reads as true; a false flag or a JSON
        // error counts as not kids.
        int i = 1;
        CardViewHolder localHolder = (CardViewHolder)paramAnonymousView.getTag();
        localHolder.check.setVisibility(View.GONE);
        Profile localProfile = ProfileAdapter2.this.profiles.get(localHolder.getAdapterPosition());
        if (ProfileAdapter2.this.editMode)
        {
          ManageProfileFragment2 localFragment = new ManageProfileFragment2();
          localFragment.profile = localProfile;
          FragmentTransaction localTransaction = ProfileAdapter2.this.activity.getSupportFragmentManager().beginTransaction();
          localTransaction.setTransition(4097);
          try
          {
            // If the name cannot be read, addToBackStack is skipped, so this replacement is not
            // recorded on the back stack.
            localTransaction.addToBackStack(localProfile.getProfileJson().getString("name"));
          }
          catch (JSONException localJSONException) {}
          localTransaction.replace(R.id.fragmentContainer, localFragment, "manageProfileFragment");
          // commitAllowingStateLoss lets the commit run even after the activity has saved its
          // state, at the cost of losing the change if that state is restored.
          localTransaction.commitAllowingStateLoss();
        }
        else
        {
          try
          {
            if (localProfile.getProfileId().equals(PassSdkHelper.getDefaultProfileId())) {
              localHolder.check.setVisibility(View.VISIBLE);
            } else {
              localHolder.check.setVisibility(View.GONE);
            }
          }
          catch (Exception localException)
          {
            localHolder.check.setVisibility(View.GONE);
          }
          int j;
          try
          {
            // The add-profile entry is recognised only by this exact name; it opens the management
            // fragment with a null profile.
            if (localProfile.getProfileJson().getString("name").equals("Ajouter un profil")) {
              j = 1;
            } else {
              j = 0;
            }
          }
          catch (JSONException localJSONException1)
          {
            j = 0;
          }
          if (j != 0)
          {
            ManageProfileFragment2 localFragment = new ManageProfileFragment2();
            localFragment.profile = null;
            FragmentTransaction localTransaction = ProfileAdapter2.this.activity.getSupportFragmentManager().beginTransaction();
            localTransaction.setTransition(4097);
            try
            {
              localTransaction.addToBackStack(localProfile.getProfileJson().getString("name"));
            }
            catch (JSONException localJSONException2) {}
            localTransaction.replace(R.id.fragmentContainer, localFragment);
            localTransaction.commitAllowingStateLoss();
          }
          else
          {
            try
            {
              if (!localProfile.getProfileJson().getBoolean("kids")) {
                i = 0;
              }
            }
            catch (JSONException localJSONException3)
            {
              i = 0;
            }
            // The token is read before setDefaultProfile, so it reflects the previous default:
            // with none the home reloads with true, otherwise with false and recommendations are
            // reloaded too.
            String str = PassSdkHelper.getDefaultProfileEncodedToken();
            if (i == 0)
            {
              PassSdkHelper.setDefaultProfile(localProfile, true);
              if (TextUtils.isEmpty(str))
              {
                LeanbackScreenActivity.profileSwitched = true;
                LeanbackScreenActivity.getInstance().reloadHome(true);
              }
              else
              {
                try
                {
                  LeanbackScreenActivity.profileSwitched = true;
                  LeanbackScreenActivity.getInstance().reloadHome(false);
                  UpdateRecosService.getInstance().loadRecos();
                }
                catch (Exception localException1) {}
              }
              // Passing null to putString removes the key, so the stored display name is cleared.
              App.preferencesEditor.putString("displayName", null).commit();
              // After 400 ms the main screen's startup layout is hidden and its content shown,
              // then this activity finishes; the two parts catch failures separately so finish
              // still runs when the first part throws.
              ProfileAdapter2.this.handler.postDelayed(new Runnable()
              {
                @Override
                public final void run()
                {
                  try
                  {
                    LeanbackScreenActivity localLeanbackScreenActivity = LeanbackScreenActivity.getInstance();
                    localLeanbackScreenActivity.startupFinished = true;
                    if (localLeanbackScreenActivity.startupTimer != null) {
                      localLeanbackScreenActivity.startupTimer.cancel();
                    }
                    View localView = localLeanbackScreenActivity.findViewById(R.id.customFrameLayout);
                    ViewCompat.animate(localView).cancel();
                    localView.setVisibility(View.VISIBLE);
                    localLeanbackScreenActivity.findViewById(R.id.startupLayout).setVisibility(View.GONE);
                    localLeanbackScreenActivity.contentView.setVisibility(View.VISIBLE);
                  }
                  catch (Exception localException) {}
                  try
                  {
                    ProfileAdapter2.this.activity.finish();
                  }
                  catch (Exception localException2) {}
                }
              }, 400L);
            }
            else
            {
              AppInstallHelper.showStoreDialog(ProfileAdapter2.this.activity, App.resources.getString(R.string.goToExternApp), App.resources.getString(R.string.appIdCplayKids));
            }
          }
        }
        // Runs after every branch, rebinding all cards so each check mark matches the current
        // default profile.
        ProfileAdapter2.this.notifyItemRangeChanged(0, ProfileAdapter2.this.getItemCount());
      }
      catch (Exception paramAnonymousException)
      {
        paramAnonymousException.printStackTrace();
      }
    }
  };
  public boolean editMode;
  /**
   * A focused card scales its image layout from 1.0 to 1.265 and switches the title to the primary
   * inverse colour; losing focus reverses both.
   */
  private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
  {
    @Override
    public final void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean)
    {
      try
      {
        CardViewHolder localHolder = (CardViewHolder)paramAnonymousView.getTag();
        if (paramAnonymousBoolean)
        {
          ViewAnimator.scaleTo(localHolder.imageLayout, 1.0F, 1.265F);
          localHolder.title.setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
        }
        else
        {
          ViewAnimator.scaleTo(localHolder.imageLayout, 1.265F, 1.0F);
          localHolder.title.setTextColor(App.resources.getColor(R.color.cTextColorSecondaryInverse));
        }
      }
      catch (Exception localException) {}
    }
  };
  /**
   * A no-argument Handler binds to the looper of the thread that constructs the adapter, which is
   * where the delayed runnable runs.
   */
  public final Handler handler = new Handler();
  /**
   * Positions in this list are the adapter positions; callers must notify the adapter after
   * changing it.
   */
  public final List<Profile> profiles = new ArrayList<>();
  
  public ProfileAdapter2(FragmentActivity paramFragmentActivity)
  {
    this.activity = paramFragmentActivity;
  }
  
  @Override
  public final int getItemCount()
  {
    return this.profiles.size();
  }
  
  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
  {
    CardViewHolder localHolder = (CardViewHolder)paramViewHolder;
    Profile localProfile = this.profiles.get(paramInt);
    try
    {
      localHolder.title.setText(localProfile.getProfileJson().getString("name"));
    }
    catch (Exception localException) {}
    try
    {
      // The avatar is a JSON string whose "url_L" field holds the image URL; a malformed avatar or
      // a missing field falls to the catch and shows the no_profile drawable.
      String str = new JSONObject(localProfile.getAvatar()).getString("url_L");
      if ((!TextUtils.isEmpty(AppStartup.thumborUrl)) && (AppStartup.addThumborPrefix)) {
        // Same template step as the other presenters, but with a fixed "400x400" size.
        str = AppStartup.thumborUrl.replace("{resolutionXY}", "400x400") + "/" + str.replace("http://", "");
      }
      Logger.error(str + " 400x400");
      App.imageLoader.a(str).a(400, 400).a(new ColorDrawable(0)).b(new ColorDrawable(0)).a(new CircleTransformation()).b().a(localHolder.image, null);
    }
    catch (Exception localException1)
    {
      localHolder.image.setImageResource(R.drawable.no_profile);
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      App.clearImageCache();
    }
    try
    {
      if (localProfile.getProfileJson().getBoolean("kids")) {
        localHolder.kids.setVisibility(View.VISIBLE);
      } else {
        localHolder.kids.setVisibility(View.GONE);
      }
    }
    catch (Exception localException2)
    {
      localHolder.kids.setVisibility(View.GONE);
    }
    try
    {
      // Uses the same check as the click handler, so a rebind after a click shows the mark on the
      // new default profile only.
      if (this.profiles.get(paramInt).getProfileId().equals(PassSdkHelper.getDefaultProfileId())) {
        localHolder.check.setVisibility(View.VISIBLE);
      } else {
        localHolder.check.setVisibility(View.GONE);
      }
    }
    catch (Exception localException3)
    {
      localHolder.check.setVisibility(View.GONE);
    }
  }
  
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    // Inflated with a null parent, so layout params declared on the XML root are not applied.
    View localView = ((LayoutInflater)paramViewGroup.getContext().getSystemService("layout_inflater")).inflate(R.layout.layout_adapter_leanback_profile, null);
    CardViewHolder localHolder = new CardViewHolder(localView);
    // Tag and listeners go on imageLayout rather than the root view, making it the click and focus
    // target; both listeners read the holder back from this tag.
    localHolder.imageLayout.setTag(localHolder);
    localHolder.imageLayout.setOnClickListener(this.clickListener);
    localHolder.imageLayout.setOnFocusChangeListener(this.focusListener);
    return localHolder;
  }
}
