/*
 * Builds a leanback screen that creates a new profile, or edits and deletes an existing one,
 * depending on whether profile is set when the view is first made. In edit mode the fields are
 * filled from the profile JSON and the form is shown; in create mode the avatar picker opens
 * first, and picking or cancelling leads into the form. Save gathers the name, switches and chosen
 * avatar into a JSON object and sends it through PassSdkHelper. Save and delete then post
 * goBackRunnable on handler with a one-second delay to leave the screen. Flags on the hosting
 * LeanbackProfileActivity are set along the way, and an avatar is only saved once avatarUrls has
 * loaded.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackProfileActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for creating, editing or deleting a profile on leanback devices
 */
@SuppressWarnings("deprecation")
public final class ManageProfileFragment2 extends Fragment
{
    private final String logTag = "LOG_PROFILE_MANAGE";
    /**
     * Inflated once and returned again on later onCreateView calls, so the view fields and their
     * state survive the fragment's view being recreated.
     */
    private View rootView;
    private View manageView;
    private View avatarsLayout;
    private RecyclerView avatarRecyclerView;
    private AvatarAdapter2 avatarAdapter;
    private EditText nameEdit;
    private ImageView avatarImage;
    private View avatarClick;
    /**
     * URL of the avatar currently shown: read from the profile's "url_L" in edit mode, or replaced
     * when the user picks one; used to preselect that entry once the list loads.
     */
    private String avatarUrl;
    private TextView notationText, recoText, kidsText;
    private SwitchCompat recoSwitch, notationSwitch, kidsSwitch;
    private View kidsPicto;
    private Button backButton, saveButton, deleteButton;
    private RelativeLayout kidsLayout;
    private RelativeLayout notationLayout;
    private RelativeLayout recoLayout;
    /**
     * Set to true only in the create-mode branch of onCreateView; it decides between createProfile
     * and updateProfile, adds "vost" on save and keeps the delete button hidden.
     */
    private boolean creatingProfile;
    /**
     * Must be assigned before the view is created in order to edit that profile; if it is left
     * null, onCreateView falls into create mode.
     */
    public Profile profile;

    /**
     * Sorted avatar URLs; the adapter is filled from this same list, so the adapter's
     * selectedPosition indexes into it when saving.
     */
    private final List<String> avatarUrls = new ArrayList<>();

    //region implementation
    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views, listeners and form contents are set up only on the first call; later calls return
        // the cached rootView unchanged.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_leanback_manage_profile, container, false);

            if(rootView != null)
            {
                avatarRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                // Avatars are laid out in a single horizontal row.
                final LinearLayoutManager layoutManager = new LinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false);
                layoutManager.setSmoothScrollbarEnabled(true);
                avatarRecyclerView.setLayoutManager(layoutManager);

                recoText = (TextView) rootView.findViewById(R.id.textReco);
                recoText.setTypeface(CPlayFont.fontItalic);

                notationText = (TextView) rootView.findViewById(R.id.textNotation);
                notationText.setTypeface(CPlayFont.fontItalic);

                kidsText = (TextView) rootView.findViewById(R.id.textKids);
                kidsText.setTypeface(CPlayFont.fontItalic);

                ((TextView) rootView.findViewById(R.id.txtAvatar)).setTypeface(CPlayFont.fontItalic);

                nameEdit = (EditText) rootView.findViewById(R.id.name);
                nameEdit.setTypeface(CPlayFont.fontLight);
                nameEdit.setOnFocusChangeListener(layoutFocusListener);

                avatarImage = (ImageView) rootView.findViewById(android.support.design.R.id.image);

                avatarClick = rootView.findViewById(R.id.imageClick);
                avatarClick.setOnClickListener(avatarClickListener);
                avatarClick.setOnFocusChangeListener(layoutFocusListener);

                recoSwitch = (SwitchCompat) rootView.findViewById(R.id.switchReco);
                notationSwitch = (SwitchCompat) rootView.findViewById(R.id.switchNotation);
                kidsSwitch = (SwitchCompat) rootView.findViewById(R.id.switchKid);
                // Registered before the edit-mode values are applied, so setting the kids switch
                // from the profile below can also trigger the picto fade.
                kidsSwitch.setOnCheckedChangeListener(kidsCheckedListener);

                kidsPicto = rootView.findViewById(R.id.kidsPicto);

                backButton = (Button) rootView.findViewById(R.id.btn1);
                backButton.setTypeface(CPlayFont.fontItalic);
                backButton.setOnClickListener(backClickListener);
                backButton.setOnFocusChangeListener(buttonFocusListener);

                saveButton = (Button) rootView.findViewById(R.id.btn2);
                saveButton.setTypeface(CPlayFont.fontItalic);
                saveButton.setOnClickListener(saveClickListener);
                saveButton.setOnFocusChangeListener(buttonFocusListener);

                deleteButton = (Button) rootView.findViewById(R.id.delete);
                deleteButton.setTypeface(CPlayFont.fontItalic);
                deleteButton.setOnClickListener(deleteClickListener);
                deleteButton.setOnFocusChangeListener(buttonFocusListener);

                kidsLayout = (RelativeLayout) rootView.findViewById(R.id.kidsLayout);
                kidsLayout.setOnFocusChangeListener(layoutFocusListener);
                kidsLayout.setOnClickListener(kidsClickListener);

                notationLayout = (RelativeLayout) rootView.findViewById(R.id.noteLayout);
                notationLayout.setOnFocusChangeListener(layoutFocusListener);
                notationLayout.setOnClickListener(notationClickListener);

                recoLayout = (RelativeLayout) rootView.findViewById(R.id.recoLayout);
                recoLayout.setOnFocusChangeListener(layoutFocusListener);
                recoLayout.setOnClickListener(recoClickListener);

                final Button cancelAvatars = (Button) rootView.findViewById(R.id.btnCancelAvatars);
                cancelAvatars.setTypeface(CPlayFont.fontItalic);
                cancelAvatars.setOnClickListener(cancelAvatarsListener);
                cancelAvatars.setOnFocusChangeListener(buttonFocusListener);

                manageView = rootView.findViewById(R.id.manageView);
                avatarsLayout = rootView.findViewById(R.id.avatarsLayout);

                // The list itself takes no focus; FOCUS_AFTER_DESCENDANTS gives focus to its
                // avatar items first and to the list only if none of them can take it.
                avatarRecyclerView.setHasFixedSize(true);

                if(avatarAdapter == null)
                {
                    // Created once and reused, so avatars already loaded stay in the adapter and
                    // loadAvatars skips the network call.
                    avatarAdapter = new AvatarAdapter2(avatarSelectListener);
                }
                avatarRecyclerView.setAdapter(avatarAdapter);
                avatarRecyclerView.setFocusable(false);
                avatarRecyclerView.setFocusableInTouchMode(false);
                avatarRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                // Focus starts in the name field, with the cursor placed after any text already
                // there.
                nameEdit.requestFocus();
                nameEdit.setSelection(nameEdit.getText().length());
            }

            // The cast sits inside try: if the activity is null or of another type, the flag is
            // skipped instead of crashing.
            try
            {
                ((LeanbackProfileActivity) getActivity()).backClickPending = true;
            }
            catch(Exception ignored)
            {
            }

            // The mode is chosen by exceptions. Each JSON read has its own JSONException catch, so
            // a missing key only skips that field. When profile is null, the NullPointerException
            // from profile.getProfileJson() is not a JSONException, so it escapes to the outer
            // catch and the create-mode branch runs instead.
            try
            {
                /*
                 * Edit mode
                 */
                try
                {
                    final String name = profile.getProfileJson().getString("name");

                    nameEdit.setText(name);
                }
                catch(JSONException ignored)
                {
                }
                try
                {
                    // The large avatar URL is nested under the "avatar" object, as in
                    // {"avatar":{"url_L":...}}.
                    final String avatarUrl = profile.getProfileJson().getJSONObject("avatar").getString("url_L");
                    try
                    {
                        // If this call throws OutOfMemoryError, the image cache is cleared and the
                        // URL is still stored below, so it can be preselected later.
                        App.imageLoader.a(avatarUrl).a(200, 200).a(new ColorDrawable(Color.TRANSPARENT)).b(new ColorDrawable(Color.TRANSPARENT)).a(new CircleTransformation()).b().a(avatarImage, null);
                    }
                    catch(OutOfMemoryError e)
                    {
                        App.clearImageCache();
                    }
                    this.avatarUrl = avatarUrl;
                }
                catch(JSONException ignored)
                {
                }
                try
                {
                    final boolean checked = profile.getProfileJson().getBoolean("reco");
                    recoSwitch.setChecked(checked);
                }
                catch(JSONException ignored)
                {
                }
                try
                {
                    final boolean checked = profile.getProfileJson().getBoolean("notationFinLecture");
                    notationSwitch.setChecked(checked);
                }
                catch(JSONException ignored)
                {
                }
                try
                {
                    final boolean checked = profile.getProfileJson().getBoolean("kids");
                    kidsSwitch.setChecked(checked);

                    // Visibility is also set directly, so the picto matches the saved value even
                    // when setChecked caused no change event.
                    if(checked)
                    {
                        kidsPicto.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        kidsPicto.setVisibility(View.GONE);
                    }
                }
                catch(JSONException ignored)
                {
                }

                /*
                 * show manage view
                 */
                showManageView();
            }
            catch(Exception reg)
            {
                /*
                 * Register mode
                 */
                deleteButton.setVisibility(View.GONE);
                // Create mode: only the avatar picker is visible at first; the form and buttons
                // appear through showManageView once an avatar is picked or the picker is
                // cancelled.
                manageView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                avatarsLayout.setVisibility(View.VISIBLE);
                creatingProfile = true;
                // New profiles start with the reco and notation switches on and kids off.
                recoSwitch.setChecked(true);
                notationSwitch.setChecked(true);
                /*
                 * load avatars
                 */
                loadAvatars();
            }
        }
        return rootView;
    }

    /**
     * Fetches the avatar list without cache and fills the adapter; it returns at once when the
     * adapter already holds items, so the list is fetched only until it has loaded.
     */
    private void loadAvatars()
    {
        if(avatarAdapter.getItemCount() > 0)
        {
            return;
        }
        // The response is a JSON object keyed by numeric strings, each value holding an avatar
        // object with a "url_L" entry.
        PassManager.apiGetListAvatarNoCache(App.appContext, new PassCallbackInterface.PassCallBackProfileResponse<JSONObject>()
        {
            @Override
            public void callback(final ProfileResponse<JSONObject> result)
            {
                Logger.debug("start passCallBackGetListAvatar");
                if(result != null)
                {
                    if(result.getResponse() != null)
                    {
                        try
                        {
                            final JSONObject avatars = result.getResponse();
                            final Iterator<String> iterator = avatars.keys();
                            while(iterator.hasNext())
                            {
                                final String key = iterator.next();
                                // Integer.valueOf throws on a non-numeric key, which lands in the
                                // catch below and abandons the whole update, leaving the progress
                                // indicator visible; the index is only logged.
                                final int index = Integer.valueOf(key);
                                final String url = avatars.getJSONObject(key).getString("url_L");
                                Logger.debug("foundAvatarUrl: " + url + " at index: " + index);

                                avatarUrls.add(url);
                            }

                            // Order comes from a case-insensitive URL comparison rather than from
                            // key iteration order; for example "b.png" sorts before "C.png".
                            Collections.sort(avatarUrls, new Comparator()
                            {
                                @Override
                                public int compare(Object object1, Object object2)
                                {
                                    return ((String) object1).compareToIgnoreCase((String) object2);
                                }
                            });

                            /*
                             * update
                             */
                            try
                            {
                                // The adapter items are replaced with the sorted list, so its
                                // positions match avatarUrls; the insert notification covers
                                // positions 0 to size-1.
                                avatarAdapter.items.clear();
                                avatarAdapter.items.addAll(avatarUrls);
                                avatarAdapter.notifyItemRangeInserted(0, avatarUrls.size());
                            }
                            catch(Exception ignored)
                            {
                            }
                            // Only when an avatar URL is known, as in edit mode or after a pick,
                            // does its entry in the list get marked as selected.
                            if(!TextUtils.isEmpty(avatarUrl))
                            {
                                int position = avatarAdapter.indexOf(avatarUrl);
                                avatarAdapter.setSelectedPosition(position);
                            }
                            // Setting the adapter again makes the list rebind with the new items
                            // and selection.
                            avatarRecyclerView.setAdapter(avatarAdapter);
                            rootView.findViewById(R.id.progressAvatar).setVisibility(View.GONE);
                        }
                        catch(Exception ignored)
                        {
                        }
                    }
                    else
                    {
                        // With no response body, the server's error message is shown as a short
                        // toast posted to the UI thread; the outer try covers getActivity()
                        // returning null once the fragment is detached.
                        try
                        {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        ToastHelper.showToast(App.appContext, result.getErrorMessage(), Toast.LENGTH_SHORT);
                                    }
                                    catch(Exception ignored)
                                    {
                                    }
                                }
                            });
                        }
                        catch(Exception ignored)
                        {
                        }
                    }

                }
            }
        });
    }

    /**
     * Leaves the avatar picker for the form. Pending animations are cancelled first so that a
     * running fade cannot override the visibility set here. The form and buttons then fade in, and
     * the name field regains focus and is enabled again. The activity's manageMode flag, which
     * avatarClickListener sets, is cleared.
     */
    public void showManageView()
    {
        avatarClick.setEnabled(true);
        ViewCompat.animate(avatarsLayout).cancel();
        ViewCompat.animate(backButton).cancel();
        ViewCompat.animate(saveButton).cancel();
        ViewCompat.animate(avatarsLayout).cancel();
        ViewCompat.animate(deleteButton).cancel();
        avatarsLayout.setVisibility(View.GONE);

        ViewAnimator.fadeIn(manageView, 250, 50);
        ViewAnimator.fadeIn(backButton, 250, 50);
        ViewAnimator.fadeIn(saveButton, 250, 50);

        // Delete only applies to an existing profile, so in create mode the button stays gone.
        if(!creatingProfile)
        {
            ViewAnimator.fadeIn(deleteButton, 250, 50);
        }
        else
        {
            deleteButton.setVisibility(View.GONE);
        }

        nameEdit.requestFocus();
        nameEdit.setSelection(nameEdit.getText().length());
        nameEdit.setEnabled(true);

        ((LeanbackProfileActivity) getActivity()).manageMode = false;
    }

    /**
     * Clicking a whole settings row forwards the click to its switch, which toggles it as a direct
     * click would; for the kids row this also fires kidsCheckedListener.
     */
    private final View.OnClickListener kidsClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            kidsSwitch.performClick();
        }
    };

    private final View.OnClickListener notationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            notationSwitch.performClick();
        }
    };

    private final View.OnClickListener recoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            recoSwitch.performClick();
        }
    };

    /**
     * Cancel in the avatar picker returns to the form without changing the chosen avatar.
     */
    private final View.OnClickListener cancelAvatarsListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            showManageView();
        }
    };

    /**
     * Picking an avatar returns to the form, remembers its URL for preselection, and hands the URL
     * with avatarImage to the image loader; on OutOfMemoryError only the image cache is cleared.
     */
    private final AvatarAdapter2.OnAvatarClickListener avatarSelectListener = new AvatarAdapter2.OnAvatarClickListener()
    {
        @Override
        public void onAvatarClick(String avatarUrl)
        {
            showManageView();

            ManageProfileFragment2.this.avatarUrl = avatarUrl;

            try
            {
                App.imageLoader.a(avatarUrl).a(200, 200).a(new ColorDrawable(Color.TRANSPARENT)).b(new ColorDrawable(Color.TRANSPARENT)).a(new CircleTransformation()).b().a(avatarImage, null);
            }
            catch(OutOfMemoryError e)
            {
                App.clearImageCache();
            }
        }
    };

    /**
     * The back button runs the same runnable that save and delete post with a delay, but runs it
     * at once.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            goBackRunnable.run();
        }
    };
    /**
     * Created along with the fragment, so posts go to the looper of the thread that created it;
     * all pending posts are dropped in onDestroy.
     */
    final Handler handler = new Handler();
    /**
     * Sets backClickPending on the activity, then triggers its back press; both steps share one
     * try, so a missing or other-typed activity skips them.
     */
    final Runnable goBackRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                ((LeanbackProfileActivity) getActivity()).backClickPending = true;
                getActivity().onBackPressed();
            }
            catch(Exception ignored)
            {
            }
        }
    };
    /**
     * Save proceeds only with a network connection; otherwise a no-network toast is shown and
     * nothing is sent.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(NetworkUtils.isConnected(App.appContext))
            {
                final JSONObject json = new JSONObject();

                try
                {
                    // An empty name is saved as "Profile"; whitespace-only text is not empty for
                    // TextUtils.isEmpty, so it is saved as typed.
                    String name = nameEdit.getText().toString();
                    if(TextUtils.isEmpty(name))
                    {
                        name = "Profile";
                    }
                    json.put("name", name);
                }
                catch(JSONException ignored)
                {
                }

                try
                {
                    json.put("kids", kidsSwitch.isChecked());
                }
                catch(JSONException ignored)
                {
                }

                try
                {
                    // "adulte" is written as false on every save, whatever the UI state.
                    json.put("adulte", false);
                }
                catch(JSONException ignored)
                {
                }

                try
                {
                    json.put("reco", recoSwitch.isChecked());
                }
                catch(JSONException ignored)
                {
                }

                try
                {
                    // "vost" is added only in create mode, set to false.
                    if(creatingProfile)
                    {
                        json.put("vost", false);
                    }
                }
                catch(JSONException ignored)
                {
                }

                try
                {
                    json.put("notationFinLecture", notationSwitch.isChecked());
                }
                catch(JSONException ignored)
                {
                }

                try
                {
                    // The avatar is sent only once the avatar list has loaded; in edit mode
                    // without opening the picker, the JSON has no "avatar" key.
                    if(avatarUrls.size() > 0)
                    {
                        final JSONObject avatar = new JSONObject();
                        try
                        {
                            // If selectedPosition is outside avatarUrls, get throws and the first
                            // avatar is used instead; "id" still records selectedPosition as it
                            // was.
                            avatar.put("url_L", avatarUrls.get(avatarAdapter.selectedPosition));
                            // The small URL comes from the large one by text replacement, for
                            // example "x-png-177px.png" becomes "x-png-50px.png"; a URL without
                            // that text is sent unchanged.
                            avatar.put("url_S", avatarUrls.get(avatarAdapter.selectedPosition).replace("png-177px", "png-50px"));
                        }
                        catch(Exception e)
                        {
                            avatar.put("url_L", avatarUrls.get(0));
                            avatar.put("url_S", avatarUrls.get(0).replace("png-177px", "png-50px"));
                        }
                        avatar.put("id", avatarAdapter.selectedPosition);
                        json.put("avatar", avatar);
                    }
                }
                catch(JSONException ignored)
                {
                }

                // Disabled before sending, so a second press cannot start another create or update
                // during the one-second wait.
                saveButton.setEnabled(false);
                if(creatingProfile)
                {
                    PassSdkHelper.createProfile(json);
                }
                else
                {
                    PassSdkHelper.updateProfile(profile.getProfileToken(), json);
                }

                try
                {
                    // When there is no default profile id (null or empty both count), the activity
                    // is told it may not finish.
                    if(TextUtils.isEmpty(PassSdkHelper.getDefaultProfileId()))
                    {
                        ((LeanbackProfileActivity) getActivity()).canFinish = false;
                    }
                }
                catch(Exception ignored)
                {
                }

                try
                {
                    ((LeanbackProfileActivity) getActivity()).returnToSplash = true;
                }
                catch(Exception ignored)
                {
                }

                // Leaves the screen one second after the request is started; onDestroy removes
                // this post if the fragment goes away first.
                handler.postDelayed(goBackRunnable, 1000L);
            }
            else
            {
                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.profile_no_network_error), Toast.LENGTH_SHORT);
            }
        }
    };

    private final View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The network is checked first; the analytics screen is then recorded before the
            // dialog opens, so it is tracked even if the user cancels.
            if(NetworkUtils.isConnected(App.appContext))
            {
                Analytics.trackScreen("Mon Compte", "Profils", "Suppression", null);

                // Reading the name throws when profile is null or has no "name"; the fallback
                // dialog below is then shown, the same but without the name in its title.
                try
                {
                    final String name = profile.getProfileJson().getString("name");
                    try
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppThemeDialogLight);
                        builder.setCancelable(true);
                        // A non-empty name is appended after a space, so title "T" and name "Kids"
                        // give "T Kids".
                        if(!TextUtils.isEmpty(name))
                        {
                            builder.setTitle(CPlayFont.applyLightFont(App.resources.getString(R.string.profileWarnDeleteAuthentDialogTitle) + " " + name));
                        }
                        else
                        {
                            builder.setTitle(CPlayFont.applyLightFont(App.resources.getString(R.string.profileWarnDeleteAuthentDialogTitle)));
                        }
                        builder.setMessage(CPlayFont.applyDefaultFont(App.resources.getString(R.string.profileWarnDeleteAuthentDialogMessage)));
                        // Confirm deletes through DeleteProfileListener; cancel only dismisses the
                        // dialog through CancelDeleteListener.
                        builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.goon)), new DeleteProfileListener(ManageProfileFragment2.this));
                        builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new CancelDeleteListener(ManageProfileFragment2.this));

                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    catch(Exception ignored)
                    {
                    }
                }
                catch(Exception bugBandAid)
                {
                    try
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppThemeDialogLight);
                        builder.setCancelable(true);
                        builder.setTitle(CPlayFont.applyLightFont(App.resources.getString(R.string.profileWarnDeleteAuthentDialogTitle)));
                        builder.setMessage(CPlayFont.applyDefaultFont(App.resources.getString(R.string.profileWarnDeleteAuthentDialogMessage)));
                        builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.goon)), new DeleteProfileListener(ManageProfileFragment2.this));
                        builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)), new CancelDeleteListener(ManageProfileFragment2.this));

                        final AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    catch(Exception ignored)
                    {
                    }
                }
            }
            else
            {
                ToastHelper.showToast(App.appContext, App.resources.getString(R.string.profile_no_network_error), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Opens the avatar picker. Each running animation is cancelled before its view is hidden, so a
     * fade in progress cannot make it visible again. The picker then fades in and the name field
     * is disabled. The activity's manageMode flag is set, and loadAvatars fetches the list if it
     * has not loaded yet.
     */
    private final View.OnClickListener avatarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            avatarClick.setEnabled(false);
            ViewCompat.animate(avatarsLayout).cancel();
            ViewCompat.animate(deleteButton).cancel();
            deleteButton.setVisibility(View.GONE);
            ViewCompat.animate(manageView).cancel();
            manageView.setVisibility(View.GONE);
            ViewCompat.animate(backButton).cancel();
            backButton.setVisibility(View.GONE);
            ViewCompat.animate(saveButton).cancel();
            saveButton.setVisibility(View.GONE);
            ViewAnimator.fadeIn(avatarsLayout, 250, 0);
            nameEdit.setEnabled(false);

            try
            {
                ((LeanbackProfileActivity) getActivity()).manageMode = true;
            }
            catch(Exception ignored)
            {
            }

            loadAvatars();
        }
    };

    /**
     * Fades the kids picto in when the switch turns on and out when it turns off.
     */
    private final CompoundButton.OnCheckedChangeListener kidsCheckedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            if(isChecked)
            {
                ViewAnimator.fadeIn(kidsPicto, 200, 0);
            }
            else
            {
                ViewAnimator.fadeOut(kidsPicto, 200, 0);
            }
        }
    };

    /**
     * On focus, a button is passed to ViewAnimator.scaleTo from 1 to 1.11 and its text takes the
     * primary inverse color; on blur both steps are reversed.
     */
    private final View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if(hasFocus)
            {
                ViewAnimator.scaleTo(v, 1f, 1.11f);
                if(v instanceof TextView)
                {
                    ((TextView) v).setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                }
            }
            else
            {
                ViewAnimator.scaleTo(v, 1.11f, 1f);
                if(v instanceof TextView)
                {
                    ((TextView) v).setTextColor(App.resources.getColor(R.color.cTextColorSecondaryInverse));
                }
            }
        }
    };

    /**
     * Used for the name field, the avatar and the three setting rows, all of which get the focus
     * scaling. Only the setting rows also recolor their label, because the name field and the
     * avatar match none of the comparisons.
     */
    private final View.OnFocusChangeListener layoutFocusListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if(hasFocus)
            {
                ViewAnimator.scaleTo(v, 1f, 1.11f);
                if(v == kidsLayout)
                {
                    kidsText.setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                }
                else if(v == recoLayout)
                {
                    recoText.setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                }
                if(v == notationLayout)
                {
                    notationText.setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                }
            }
            else
            {
                ViewAnimator.scaleTo(v, 1.11f, 1f);
                if(v == kidsLayout)
                {
                    kidsText.setTextColor(App.resources.getColor(R.color.cTextColorSecondaryInverse));
                }
                else if(v == recoLayout)
                {
                    recoText.setTextColor(App.resources.getColor(R.color.cTextColorSecondaryInverse));
                }
                if(v == notationLayout)
                {
                    notationText.setTextColor(App.resources.getColor(R.color.cTextColorSecondaryInverse));
                }
            }
        }
    };

    @Override
    public void onResume()
    {
        super.onResume();
        ((LeanbackProfileActivity) getActivity()).backClickPending = true;
    }

    @Override
    public void onDestroy()
    {
        // Drops any pending goBackRunnable so it cannot run against a destroyed fragment, then
        // clears the image cache.
        handler.removeCallbacksAndMessages(null);
        App.clearImageCache();
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Frees the image cache when the system reports low memory.
        App.clearImageCache();
    }

    //endregion
}
