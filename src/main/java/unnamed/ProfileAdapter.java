/*
 * Lists profiles as rows with a name, a circular avatar and a kids badge, and turns a tap into one
 * action. In manage mode a tap opens ManageProfileFragment for that profile. Otherwise the
 * appended "Ajouter un profil" entry opens that fragment with no profile, and a kids profile shows
 * a store dialog. Any other profile becomes the default, the splash screen is refreshed, and after
 * 400 ms the app is revealed and the activity finished. That delayed step runs on the shared
 * handler, which reset() clears. Names, kids flags and avatars are read from each Profile's JSON.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;

import fr.evrenex.cansso.sdkandroid.response.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileAdapter extends RecyclerView.Adapter {

    /**
     * Row positions are indexes into this list; addItemButtonManage appends the add entry at its
     * end.
     */
    public final List<Profile> profiles = new ArrayList<Profile>();
    private final FragmentActivity activity;
    /**
     * When true, every tap, including on the add entry, opens the manage screen for the tapped
     * profile.
     */
    public boolean manageMode;
    public final Handler handler = new Handler();
    
    /**
     * All failures in here, including a stale adapter position of -1, are swallowed so the tap
     * does nothing.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            try {
                //unpack content object from holder
                final TitleImageViewHolder holder = (TitleImageViewHolder) v.getTag();
                final Profile profile = profiles.get(holder.getAdapterPosition());
                
	                if (manageMode) {
	                	ManageProfileFragment manageProfileFragment = new ManageProfileFragment();
	                	manageProfileFragment.profile = profile;
	                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
	                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		                try {
		                	// The back-stack entry is named after the profile; if "name" is
		                	// missing the transaction is still committed, just without a
		                	// back-stack entry, and commitAllowingStateLoss does not throw after
		                	// the activity saved its state.
		                	fragmentTransaction.addToBackStack(profile.getProfileJson().getString("name"));
		                } catch (JSONException ignored) {}
	                    fragmentTransaction.replace(R.id.fragmentContainer, manageProfileFragment);
	                    fragmentTransaction.commitAllowingStateLoss();

	                  
	                } else {
	                	
	                	boolean isAddProfile = false;
		                try {
		                	String profileName = profile.getProfileJson().getString("name");
		                	// The add entry is recognised only by this exact name, so a real
		                	// profile with the same name takes this branch too.
		                	if (profileName.equals("Ajouter un profil")) {
		                		isAddProfile = true;
		                	}
		                } catch (JSONException ignored) {}
		                
		                if (isAddProfile) {
	                    	ManageProfileFragment manageProfileFragment = new ManageProfileFragment();
		                	// The fragment gets no profile here, which sets this case apart from
		                	// the manage-mode path.
		                	manageProfileFragment.profile = null;
		                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			                try {
			                	fragmentTransaction.addToBackStack(profile.getProfileJson().getString("name"));
			                } catch (JSONException ignored) {}
		                    fragmentTransaction.replace(R.id.fragmentContainer, manageProfileFragment);
		                    fragmentTransaction.commitAllowingStateLoss();
		                } else {
		
		                	boolean isKidsProfile = false;
			                try {
		                		// A missing "kids" key leaves the flag false, so the profile takes
		                		// the standard path.
		                		if (profile.getProfileJson().getBoolean("kids")) {
									isKidsProfile = true;
								}
			                } catch (JSONException ignored) {}
		                    
		                    final boolean isKidsProfileFinal = isKidsProfile;
		                    // The previous token is read before setDefaultProfile replaces it; an
		                    // empty token means no profile was active, which picks the auth-layout
		                    // update over the refresh below.
		                    final String oldProfileToken = PassSdkHelper.getDefaultProfileEncodedToken();
		                    if (!isKidsProfileFinal) {
		                    	
		                        //standard profile
		                    	PassSdkHelper.setDefaultProfile(profile, true);          
								try {
									if (TextUtils.isEmpty(oldProfileToken)) {//login frm no profile
										SplashScreenActivity.getInstance().updateAuthLayout(true);
									} else {
										SplashScreenActivity.refreshNeeded = true;
										StrataListFragment.debugFlag = true;
										SplashScreenActivity.getInstance().refreshSpideoStates();										
									}
								} catch (Exception ignored) {}
		                    	
	            				// Putting null in a SharedPreferences editor removes the
	            				// "displayName" key.
	            				App.preferencesEditor.putString("displayName", null).commit();
								
		                		// Posted on the shared handler so reset() can cancel it; reveal
		                		// and finish each have their own try, so finish still runs if
		                		// reveal fails.
		                		handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											SplashScreenActivity.getInstance().revealApp();
										} catch (Exception ignored) {}
										try {
											activity.finish();
										} catch (Exception ignored) {}
									}
								}, 400);
		                    } else {
		                    	//external : canalPlayKids
	                            AppInstallHelper.showStoreDialog(activity, App.resources.getString(R.string.goToExternApp), App.resources.getString(R.string.appIdCplayKids));
		                    }
		                }
	                }
            } catch(Exception ignored){}
        }
    };

    /**
     * Each optional part (name, avatar, kids badge) has its own try, so a profile with missing
     * fields still binds the rest.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TitleImageViewHolder h = (TitleImageViewHolder) holder;

        
        final Profile profile = profiles.get(position);
        
        try {
            h.title.setText(profile.getProfileJson().getString("name"));
        } catch (Exception e) {}

        try {
            // The avatar URL comes from the "url_L" field of the avatar JSON; if that JSON is
            // missing or unreadable the no_profile image is shown, which is what the name-only add
            // entry gets.
            final String avatar = new JSONObject(profile.getAvatar()).getString("url_L");
            int bitmapW = 200;
            int bitmapH = 200;
            String avatarUrl = avatar;

            // Same prefix rule as in ContentAdapter, at a fixed 200x200 size.
            if (!TextUtils.isEmpty(AppStartup.thumborUrl)) {
            	if (AppStartup.addThumborPrefix) {
            		String resolution = bitmapW+"x"+bitmapH;
            		String thumbor = AppStartup.thumborUrl;
            		thumbor = thumbor.replace("{resolutionXY}", resolution);
            		avatarUrl = thumbor +"/"+ avatarUrl.replace("http://", "");
            	}
            }
            Logger.error(avatarUrl+" "+bitmapW+"x"+bitmapH);
            App.imageLoader.a(avatarUrl).a(bitmapW, bitmapH).a(new ColorDrawable(0)).b(new ColorDrawable(0)).a(new CircleTransformation()).b()
            .a(h.image, null);
        } catch (Exception ex) {
        	try {
        		h.image.setImageResource(R.drawable.no_profile);
        	} catch (Exception ex2) {}
        } catch (OutOfMemoryError ex) {
        	// Only an OutOfMemoryError reaches here; it clears the cache and leaves the image as
        	// it was.
        	App.clearImageCache();
        }
        
	    try {
    		// A missing or unreadable "kids" value hides the badge instead of failing the bind.
    		if (profile.getProfileJson().getBoolean("kids")) {
    			h.kids.setVisibility(View.VISIBLE);
			} else {
				h.kids.setVisibility(View.GONE);
			}
	    } catch (Exception e) {
	    	h.kids.setVisibility(View.GONE);
	    }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_adapter_profile, null);

        TitleImageViewHolder vh = new TitleImageViewHolder(v);
        // The tag is how the shared click listener finds this holder again.
        vh.itemView.setTag(vh);
        vh.itemView.setOnClickListener(itemClickListener);
        return vh;
    }

    public ProfileAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public final int getItemCount() {
        return profiles.size();
    }

    /** Replaces the list with the fetched profiles. */
    public final void updateProfile(List<Profile> list) {
        // The change is announced on the empty list first, then the new rows are announced as
        // inserted from position 0.
        profiles.clear();
        notifyDataSetChanged();
        profiles.addAll(list);
        notifyItemRangeInserted(0, list.size());
    }

    /** Appends the "Ajouter un profil" entry, recognised by its name on click. */
    public final void addItemButtonManage() throws JSONException {
        // The entry's JSON holds only a name, so it binds with the no_profile image and no kids
        // badge.
        JSONObject profileJson = new JSONObject();
        profileJson.put("name", "Ajouter un profil");
        profiles.add(new Profile(profileJson));
        notifyItemInserted(profiles.size() - 1);
    }

    public final void deleteItemFromList(int position) {
        // No bounds check: an invalid position throws to the caller.
        profiles.remove(position);
        notifyItemRemoved(position);
    }

    /** Drops the pending delayed work (the reveal and finish after a switch). */
    public final void reset() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

}
