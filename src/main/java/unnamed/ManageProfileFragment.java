/*
 * Edits an existing account profile or creates a new one. onCreateView fills the form from the
 * public profile JSON; if that fails, for example because profile is null, it switches to
 * new-profile mode and opens the avatar picker. The screen toggles between an editor view (name,
 * switches, save and cancel) and an avatar grid that loadAvatars fetches once through PassManager,
 * and picking an avatar returns to the editor through avatarSelectCallback. Save and delete send
 * changes through PassSdkHelper, set flags on the hosting ProfileActivity and leave the screen
 * through backRunnable one second later; onDestroy cancels that exit if it is still pending.
 * Several handlers cast getActivity() without a guard, so the host must be a ProfileActivity.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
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
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.ProfileActivity;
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

public final class ManageProfileFragment extends Fragment {
    private final String LOG_TAG = "LOG_PROFILE_MANAGE";
    /**
     * Created once and then kept; its selectedPosition indexes avatarUrls, which mirrors the
     * adapter's own list after loading.
     */
    private AvatarAdapter avatarAdapter;
    /**
     * Plain url_L values from the avatar API, sorted case-insensitively. Only loadAvatars fills
     * it, so it stays empty until the picker has been opened.
     */
    private final List<String> avatarUrls = new ArrayList<>();
    private View avatarsLayout;
    private TextView deleteButton;
    private View kidsPicto;
    private EditText nameField;
    /**
     * Plain, unprefixed URL of the avatar chosen so far, used by loadAvatars to preselect that
     * entry in the grid.
     */
    private String avatarUrl;
    private Button cancelButton;
    private Button saveButton;
    private View rootView;
    private View manageView;
    private SwitchCompat kidsSwitch;
    private View avatarClickView;
    private SwitchCompat recoSwitch;
    private SwitchCompat notationSwitch;
    private ImageView avatarImage;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Starting column count for the grid, used before updateSpanCount adjusts it to orientation
     * and device type.
     */
    private int spanCount = 2;
    /**
     * Bound to the thread that builds the fragment and used only to post backRunnable; onDestroy
     * clears it.
     */
    final Handler handler = new Handler();
    /**
     * Set by the caller before the view is created; when it is null, the view is built for a new
     * profile.
     */
    public Profile profile;
    /**
     * Becomes true only when filling the form from profile fails; save then creates instead of
     * updating and also sends the vost flag.
     */
    private boolean newProfileMode;
    private final CompoundButton.OnCheckedChangeListener kidsCheckListener =
            (CompoundButton compoundButton, boolean isChecked) -> {
                // Fades the kids pictogram in over 200 ms while the kids switch is on, and fades
                // it out when the switch is off.
                if (isChecked) {
                    ViewAnimator.fadeIn(kidsPicto, 200, 0);
                } else {
                    ViewAnimator.fadeOut(kidsPicto, 200, 0);
                }
            };
    /**
     * Runs when the user picks an avatar in the grid: returns to the editor, remembers the plain
     * URL for preselection, and loads the image into avatarImage.
     */
    private final AvatarAdapter.AvatarSelectListener
            avatarSelectCallback = (String imageUrl) -> {
        showEditorView();
        avatarUrl = imageUrl;
        try {
            App.imageLoader
                    .a(imageUrl)
                    .a(200, 200)
                    .a(new ColorDrawable(Color.TRANSPARENT))
                    .b(new ColorDrawable(Color.TRANSPARENT))
                    .a(new CircleTransformation())
                    .b()
                    .a(avatarImage, null);
        } catch (OutOfMemoryError e) {
            // If loading runs out of memory, the app image cache is cleared instead of crashing,
            // and the shown avatar stays as it was.
            App.clearImageCache();
        }
    };
    /**
     * Marks a selection as pending on the host before going back.
     */
    private final View.OnClickListener cancelClickListener =
            (View view) -> {

                ((ProfileActivity) getActivity()).selectionPending = true;

                getActivity().onBackPressed();
            };
    /**
     * Delayed exit used after save and delete. Exceptions are swallowed because after the 1000 ms
     * delay the fragment may be detached, and getActivity can then return null.
     */
    final Runnable backRunnable = () -> {
        try {
            ((ProfileActivity) getActivity()).selectionPending = true;
            getActivity().onBackPressed();
        } catch (Exception ignored) {

        }
    };
    /**
     * When offline, save only shows a toast; otherwise it builds the profile JSON, sends it and
     * leaves after one second.
     */
    private final View.OnClickListener saveClickListener =
            (View view) -> {
                if (NetworkUtils.isConnected(App.appContext)) {
                    // Disabled so that taps during the one-second wait do not send the request
                    // again; nothing here enables it again.
                    view.setEnabled(false);
                    JSONObject profileJson = new JSONObject();
                    try {
                        String name = nameField.getText().toString();
                        // An empty name field is saved as "Profile".
                        name = TextUtils.isEmpty(name) ? "Profile" : name;
                        profileJson.put("name", name);
                    } catch (JSONException e) {

                    }
                    try {
                        profileJson.put("kids", kidsSwitch.isChecked());
                    } catch (JSONException e) {

                    }
                    try {
                        // adulte is sent as false whatever the switches say.
                        profileJson.put("adulte", false);
                    } catch (JSONException e) {

                    }
                    try {
                        profileJson.put("reco", recoSwitch.isChecked());
                    } catch (JSONException e) {

                    }
                    try {
                        // vost is written only for a new profile, so an update leaves the stored
                        // value alone.
                        if (newProfileMode) {
                            profileJson.put("vost", false);
                        }
                    } catch (JSONException ignored) {

                    }
                    try {
                        profileJson.put("notationFinLecture", notationSwitch.isChecked());
                    } catch (JSONException e) {

                    }
                    try {
                        // The avatar is sent only once the grid has been loaded. If the user never
                        // opened the picker, avatarUrls is empty and the avatar is left out of the
                        // update.
                        if (avatarUrls.size() > 0) {
                            JSONObject avatarUrlObject = new JSONObject();
                            // id is the selected index in the case-insensitively sorted list, not
                            // the numeric key the API returned.
                            avatarUrlObject.put("url_L", avatarUrls.get(avatarAdapter.selectedPosition));
                            // The small URL is derived by text replacement, for example
                            // "a-png-177px.png" becomes "a-png-50px.png"; a URL without that text
                            // is sent unchanged.
                            avatarUrlObject.put("url_S", avatarUrls.get(avatarAdapter.selectedPosition).replace("png-177px", "png-50px"));
                            avatarUrlObject.put("id", avatarAdapter.selectedPosition);
                            profileJson.put("avatar", avatarUrlObject);
                        }
                    } catch (JSONException e) {

                    }
                    // In edit mode profile is non-null here, because newProfileMode stays false
                    // only when reading from profile succeeded in onCreateView.
                    if (newProfileMode) {
                        PassSdkHelper.createProfile(profileJson);
                    } else {
                        PassSdkHelper.updateProfile(profile.getProfileToken(), profileJson);
                    }
                    try {
                        // When no default profile id exists yet, the host is told it may not
                        // finish. Any exception, such as a missing activity, is ignored.
                        if (TextUtils.isEmpty(PassSdkHelper.getDefaultProfileId())) {
                            ((ProfileActivity) getActivity()).canFinish = false;
                        }
                    } catch (Exception ignored) {

                    }
                    try {
                        ((ProfileActivity) getActivity()).shouldSignOut = true;
                    } catch (java.lang.Exception ignored) {

                    }
                    // Going back waits one second; onDestroy removes this callback if the fragment
                    // goes away first.
                    handler.postDelayed(backRunnable, 1000);
                } else {
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.profile_no_network_error), 0);
                }

            };
    private final View.OnClickListener deleteClickListener =
            (View view) -> {
                // Deleting needs a network connection; the dialog title includes the profile's
                // name when it can be read.
                if (NetworkUtils.isConnected(App.appContext)) {
                    Analytics.trackScreen("Mon Compte", "Profils", "Suppression", null);
                    try {
                        showDeleteDialog(profile.getProfileJson().getString("name"));
                    } catch (Exception e) {
                        // Any failure while reading the name, including a null profile, falls back
                        // to a title without a name.
                        showDeleteDialog(null);
                    }
                } else {
                    ToastHelper.showToast(App.appContext, App.resources.getString(R.string.profile_no_network_error), 0);
                }
            };
    /**
     * Opens the avatar grid. It disables the avatar tap so the picker cannot be re-entered, hides
     * the editor controls and the delete button, locks the name field, and loads avatars if none
     * are loaded yet.
     */
    private final View.OnClickListener avatarClickListener =
            (View view) -> {
                avatarClickView.setEnabled(false);
                // Each view's pending animation is cancelled before the view is hidden, so a fade
                // started by showEditorView does not keep running on a hidden view.
                ViewCompat.animate(deleteButton).cancel();
                deleteButton.setVisibility(View.GONE);
                ViewCompat.animate(manageView).cancel();
                manageView.setVisibility(View.GONE);
                ViewCompat.animate(cancelButton).cancel();
                cancelButton.setVisibility(View.GONE);
                ViewCompat.animate(saveButton).cancel();
                saveButton.setVisibility(View.GONE);
                ViewAnimator.fadeIn(avatarsLayout, 250, 0);
                nameField.setEnabled(false);
                loadAvatars();
            };

    /**
     * Builds a light-themed confirmation dialog: the positive button runs ProfileDeleteListener
     * and the negative one runs DialogDismissListener. Any exception, for example with no activity
     * attached, means no dialog is shown.
     */
    private void showDeleteDialog(String profileName) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppThemeDialogLight);
            builder.setCancelable(true);
            if (!TextUtils.isEmpty(profileName)) {
                // Title is the warning text, a space, then the name, for example "<title> Kids".
                builder.setTitle(CPlayFont.applyLightFont(App.resources.getString(R.string.profileWarnDeleteAuthentDialogTitle) + " " + profileName));
            } else {
                builder.setTitle(CPlayFont.applyLightFont(App.resources.getString(R.string.profileWarnDeleteAuthentDialogTitle)));
            }
            builder.setMessage(CPlayFont.applyDefaultFont(App.resources.getString(R.string.profileWarnDeleteAuthentDialogMessage)));
            builder.setPositiveButton(CPlayFont.applyDefaultFont(App.resources.getString(R.string.goon)),
                    new ProfileDeleteListener(ManageProfileFragment.this));
            builder.setNegativeButton(CPlayFont.applyDefaultFont(App.resources.getString(android.R.string.cancel)),
                    new DialogDismissListener(ManageProfileFragment.this));
            builder.create().show();
        } catch (Exception ignored) {

        }
    }

    /**
     * The view is inflated and filled only on the first call. Later calls return the cached
     * rootView as it is, so a profile set after that is not shown.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInsta) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_manage_profile, container, false);
            if (rootView != null) {
                recyclerView = ((RecyclerView) rootView.findViewById(R.id.recyclerView));
                // Starts with spanCount columns (2 by default); updateSpanCount below resets the
                // count for the device.
                layoutManager = new GridLayoutManager(App.appContext, spanCount, GridLayoutManager.VERTICAL, false);
                layoutManager.setSmoothScrollbarEnabled(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setVerticalScrollBarEnabled(true);
                ((TextView) rootView.findViewById(R.id.textReco)).setTypeface(CPlayFont.fontLight);
                ((TextView) rootView.findViewById(R.id.textNotation)).setTypeface(CPlayFont.fontLight);
                ((TextView) rootView.findViewById(R.id.textKids)).setTypeface(CPlayFont.fontLight);
                ((TextView) rootView.findViewById(R.id.txtAvatar)).setTypeface(CPlayFont.fontLight);
                nameField = (EditText) rootView.findViewById(R.id.name);
                nameField.setTypeface(CPlayFont.fontLight);
                avatarImage = (ImageView) rootView.findViewById(R.id.image);
                avatarClickView = rootView.findViewById(R.id.imageClick);
                avatarClickView.setOnClickListener(avatarClickListener);
                recoSwitch = ((SwitchCompat) rootView.findViewById(R.id.switchReco));
                notationSwitch = ((SwitchCompat) rootView.findViewById(R.id.switchNotation));
                kidsSwitch = (SwitchCompat) rootView.findViewById(R.id.switchKid);
                kidsSwitch.setOnCheckedChangeListener(kidsCheckListener);
                kidsPicto = rootView.findViewById(R.id.kidsPicto);
                cancelButton = ((Button) rootView.findViewById(R.id.btn1));
                cancelButton.setTypeface(CPlayFont.fontLight);
                cancelButton.setOnClickListener(cancelClickListener);
                saveButton = ((Button) rootView.findViewById(R.id.btn2));
                saveButton.setTypeface(CPlayFont.fontLight);
                saveButton.setOnClickListener(saveClickListener);
                deleteButton = ((TextView) rootView.findViewById(R.id.delete));
                deleteButton.setTypeface(CPlayFont.fontLight);
                deleteButton.setOnClickListener(deleteClickListener);
                manageView = rootView.findViewById(R.id.manageView);
                avatarsLayout = rootView.findViewById(R.id.avatarsLayout);
                recyclerView.setHasFixedSize(true);
                if (avatarAdapter == null) {
                    avatarAdapter = new AvatarAdapter(avatarSelectCallback, layoutManager);
                }
                recyclerView.setAdapter(avatarAdapter);
                updateSpanCount();
            }
            // Every read below goes through profile. If profile is null, the first access throws a
            // NullPointerException that only the outer catch handles, which switches to
            // new-profile mode. A missing single field throws JSONException and is just skipped.
            try {
                String profileName;
                try {
                    profileName = profile.getProfileJson().getString("name");
                    nameField.setText(profileName);
                } catch (JSONException ignored) {

                }
                try {
                    final String plainImageUrl = profile.getProfileJson().getJSONObject("avatar").getString("url_L");
                    String imageUrl = plainImageUrl;
                    if (!TextUtils.isEmpty(AppStartup.thumborUrl) &&
                            AppStartup.addThumborPrefix) {
                        imageUrl =
                                AppStartup.thumborUrl.replace("{resolutionXY}", "200x200") + "/" +
                                        imageUrl.replace("http://", "");
                    }
                    Logger.error(imageUrl + " 200x200");

                    App.imageLoader
                            .a(imageUrl)
                            .a(200, 200)
                            .a(new ColorDrawable(Color.TRANSPARENT))
                            .b(new ColorDrawable(Color.TRANSPARENT))
                            .a(new CircleTransformation())
                            .b()
                            .a(avatarImage, null);
                    // This stores the plain URL, so a later indexOf in the avatar list, which
                    // holds plain URLs, can find it.
                    avatarUrl = plainImageUrl;
                } catch (JSONException ignored) {

                } catch (OutOfMemoryError e) {
                    App.clearImageCache();
                }
                try {
                    boolean reco = profile.getProfileJson().getBoolean("reco");
                    recoSwitch.setChecked(reco);
                } catch (JSONException ignored) {

                }
                try {
                    boolean notation = profile.getProfileJson().getBoolean("notationFinLecture");
                    notationSwitch.setChecked(notation);
                } catch (JSONException ignored) {

                }
                try {
                    boolean kids = profile.getProfileJson().getBoolean("kids");
                    kidsSwitch.setChecked(kids);
                    if (kids) {
                        kidsPicto.setVisibility(View.VISIBLE);
                    } else {
                        kidsPicto.setVisibility(View.GONE);
                    }
                } catch (JSONException ignored) {

                }
                // Shows the editor only after every field has been filled.
                showEditorView();
            } catch (Exception ignored) {
                deleteButton.setVisibility(View.GONE);
                manageView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                avatarsLayout.setVisibility(View.VISIBLE);
                newProfileMode = true;
                recoSwitch.setChecked(true);
                notationSwitch.setChecked(true);
                loadAvatars();
            }
        }
        return rootView;
    }

    /**
     * Fetches only while the adapter is empty, so opening the picker again reuses the list. On
     * success the callback collects url_L values, sorts them, copies them into the adapter and
     * preselects the current avatar. A null response shows the error as a toast, and a null
     * callback is ignored.
     */
    private void loadAvatars() {
        if (avatarAdapter.getItemCount() <= 0) {
            PassManager.apiGetListAvatarNoCache(App.appContext, new PassCallbackInterface.PassCallBackProfileResponse<JSONObject>() {

                @Override
                public void callback(final ProfileResponse<JSONObject> callback) {
                    Logger.debug("start passCallBackGetListAvatar");
                    if (callback != null) {
                        if (callback.getResponse() != null) {
                            try {
                                JSONObject avatarsObj = callback.getResponse();
                                Iterator<String> keys = avatarsObj.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // Each key must be numeric. Otherwise NumberFormatException
                                    // reaches the catch below, which leaves the adapter unchanged
                                    // and the progress indicator visible; indexInt is only logged.
                                    int indexInt = Integer.valueOf(key);
                                    String avatarsObjUrl_L = avatarsObj.getJSONObject(key).getString("url_L");
                                    Logger.debug("foundAvatarUrl: " + avatarsObjUrl_L + " at index: " + indexInt);
                                    avatarUrls.add(avatarsObjUrl_L);
                                }
                                // Sorting case-insensitively puts "b.png" before "C.png"; the
                                // saved avatar id is a position in this order.
                                Collections.sort(avatarUrls, new Comparator() {
                                    @Override
                                    public int compare(Object obj1, Object obj2) {
                                        String res1 = (String) obj1;
                                        String res2 = (String) obj2;
                                        return res1.compareToIgnoreCase(res2);
                                    }
                                });
                                try {
                                    // The adapter's list is replaced, then an insertion of the new
                                    // count is reported from position 0.
                                    avatarAdapter.avatarUrls.clear();
                                    avatarAdapter.avatarUrls.addAll(avatarUrls);
                                    avatarAdapter.notifyItemRangeInserted(0, avatarUrls.size());
                                } catch (Exception ignored) {

                                }
                                // Preselects the avatar chosen so far, if there is one.
                                if (!TextUtils.isEmpty(avatarUrl)) {
                                    int position = avatarAdapter.indexOf(avatarUrl);
                                    avatarAdapter.selectPosition(position);
                                }
                                recyclerView.setAdapter(avatarAdapter);
                                rootView.findViewById(R.id.progressAvatar).setVisibility(View.GONE);
                            } catch (Exception ignored) {

                            }
                        } else {
                            try {
                                // The toast is posted through runOnUiThread. If the fragment is
                                // detached, getActivity is null, the resulting exception is
                                // swallowed and no message appears.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            ToastHelper.showToast(App.appContext, callback.getErrorMessage(), 0);
                                        } catch (Exception ignored) {

                                        }
                                    }
                                });
                            } catch (Exception ignored) {

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Switches from the grid back to the editor: it re-enables the avatar tap, hides the grid at
     * once, fades in the editor and both buttons, focuses the cancel button and unlocks the name
     * field.
     */
    private void showEditorView() {
        avatarClickView.setEnabled(true);
        ViewCompat.animate(avatarsLayout).cancel();
        avatarsLayout.setVisibility(View.GONE);
        ViewAnimator.fadeIn(manageView, 250, 50);
        ViewAnimator.fadeIn(cancelButton, 250, 50);
        ViewAnimator.fadeIn(saveButton, 250, 50);
        cancelButton.requestFocus();
        nameField.setEnabled(true);
    }

    /**
     * Chooses the column count from orientation and DeviceUtils.deviceType. Types 1/2/3 give 3/5/6
     * columns in landscape and 2/3/4 in portrait, so type 2 in landscape gives 5. Any other type
     * keeps the previous spanCount.
     */
    private void updateSpanCount() {
        if (DeviceUtils.isLandscape(App.appContext)) {
            switch (DeviceUtils.deviceType) {
                case 1:
                    spanCount = 3;
                    break;
                case 2:
                    spanCount = 5;
                    break;
                case 3:
                    spanCount = 6;
                    break;
            }
        } else {
            switch (DeviceUtils.deviceType) {
                case 1:
                    spanCount = 2;
                    break;
                case 2:
                    spanCount = 3;
                    break;
                case 3:
                    spanCount = 4;
                    break;
            }
        }
        layoutManager.setSpanCount(spanCount);
        // Invalidating the item decorations makes the RecyclerView recompute item offsets for the
        // new column count.
        recyclerView.invalidateItemDecorations();
    }

    /**
     * Each time the screen resumes, it marks a selection as pending on the host ProfileActivity.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((ProfileActivity) getActivity()).selectionPending = true;

    }

    @Override
    public void onDestroy() {
        // Drops any pending backRunnable so it cannot run after the fragment is destroyed, then
        // frees the image cache.
        handler.removeCallbacksAndMessages(null);
        App.clearImageCache();
        super.onDestroy();
    }

    /**
     * Recomputes the grid columns after a configuration change such as a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount();
    }

    /**
     * Frees the app image cache when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }
}
