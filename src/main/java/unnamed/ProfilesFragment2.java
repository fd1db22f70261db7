/*
 * Shows the profile selection screen with edit, logout and account buttons. onResume asks
 * PassManager for the profile list through ProfileListCallback, and ProfileListUpdate fills the
 * shared adapter on the UI thread. The controls stay disabled until a list arrives, and then
 * enableControlsRunnable turns them back on. Edit mode is toggled through updateEditModeRunnable,
 * which swaps the texts and buttons and removes or re-adds the trailing "Ajouter un profil"
 * placeholder. The package-private fields editMode, handler, adapter, rootView, errorRunnable and
 * enableControlsRunnable are read directly by those two helper classes.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackMonCompte;
import com.sysavex.canalplay.prod.activitiesleanback.LeanbackProfileActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.response.Profile;

import org.json.JSONObject;

public final class ProfilesFragment2 extends Fragment {

    /**
     * Flipped only by updateEditModeRunnable. ProfileListUpdate reads it to decide whether to
     * append the placeholder.
     */
    boolean editMode;
    /**
     * Bound to the looper of the thread that creates the fragment, and used for every delayed step
     * on this screen.
     */
    final Handler handler = new Handler();
    ProfileAdapter2 adapter;
    View rootView;
    private RecyclerView profilesList;
    private TextView welcomeText, logoutButton;
    private Button accountButton;
    // Toggles the profile edit mode
    public Button editButton;

    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is inflated once and kept, so later onCreateView calls reuse the same
        // views and adapter instead of rebuilding them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_leanback_profiles, container, false);

            if (rootView != null) {
                profilesList = (RecyclerView) rootView.findViewById(R.id.recyclerView);

                LinearLayoutManager layoutManager = new LinearLayoutManager(App.appContext, LinearLayoutManager.HORIZONTAL, false);
                layoutManager.setSmoothScrollbarEnabled(true);
                profilesList.setLayoutManager(layoutManager);

                messageView = (TextView) rootView.findViewById(R.id.message);
                messageView.setTypeface(CPlayFont.fontItalic);

                profilesList.setHasFixedSize(true);
                adapter = new ProfileAdapter2(getActivity());
                profilesList.setAdapter(adapter);

                // The list itself takes no focus. With FOCUS_AFTER_DESCENDANTS, requestFocus on it
                // gives focus to a profile cell first.
                profilesList.setFocusable(false);
                profilesList.setFocusableInTouchMode(false);
                profilesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

                welcomeText = (TextView) rootView.findViewById(R.id.txtBienvenue);
                welcomeText.setTypeface(CPlayFont.fontItalic);
                welcomeText.setText("Bienvenue " + PassManager.getFname(App.appContext));

                editButton = (Button) rootView.findViewById(R.id.btn1);
                editButton.setTypeface(CPlayFont.fontItalic);
                editButton.setOnClickListener(editClickListener);
                editButton.setOnFocusChangeListener(focusListener);
                if (RemoteConfiguration.isProfileManagementEnabled()) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }

                logoutButton = (TextView) rootView.findViewById(R.id.btn2);
                logoutButton.setTypeface(CPlayFont.fontItalic);
                logoutButton.setOnClickListener(logoutClickListener);
                logoutButton.setOnFocusChangeListener(focusListener);

                accountButton = (Button) rootView.findViewById(R.id.btn3);
                accountButton.setTypeface(CPlayFont.fontItalic);
                accountButton.setOnClickListener(accountClickListener);
                accountButton.setOnFocusChangeListener(focusListener);

                // Logout is offered only to subscribed users.
                if (!PassSdkHelper.isSubscribed()) {
                    logoutButton.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken())) {
                    accountButton.setVisibility(View.GONE);
                }

                // Sets the account button's visibility from the activity's canFinish flag. When
                // that flag is true, this makes the button visible even if it was hidden on the
                // line above.
                updateAccountButton();
            }
        }
        profilesList.requestFocus();

        // Disabled on every call, and re-enabled only once a list is shown, either by
        // ProfileListUpdate or by onResume when the adapter already has items.
        disableControls();

        // Screen tracking
        Analytics.trackScreen("Mon Compte", "Profils", null, null);

        return rootView;
    }

    /**
     * Also cancels any running scale animation and resets elevation to 1, so no button stays
     * enlarged while disabled.
     */
    private void disableControls() {
        editButton.setEnabled(false);
        logoutButton.setEnabled(false);
        accountButton.setEnabled(false);
        ViewCompat.animate(editButton).cancel();
        ViewCompat.animate(logoutButton).cancel();
        ViewCompat.animate(accountButton).cancel();
        ViewCompat.setElevation(editButton, 1f);
        ViewCompat.setElevation(logoutButton, 1f);
        ViewCompat.setElevation(accountButton, 1f);
        profilesList.setEnabled(false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        try {
            // Reload profile list
            if (!TextUtils.isEmpty(PassManager.getPassToken(App.appContext))) {
                // The list is reloaded only with a non-empty pass token. Without one, the controls
                // stay disabled unless the adapter already holds items.
                PassManager.apiGetListProfileNoCache(App.appContext, new ProfileListCallback(this));
            }
        } catch (Exception e) {
            // A thrown request shows the error toast and leaves the screen through onBackPressed.
            errorRunnable.run();
        }

        disableControls();
        // On a return visit the adapter still holds the earlier list, so the controls are enabled
        // right away instead of waiting for the reload.
        if (adapter != null && adapter.getItemCount() > 0) {
            handler.post(enableControlsRunnable);
        }

        updateAccountButton();
    }

    final Runnable enableControlsRunnable = new Runnable() {
        @Override
        public void run() {
            editButton.setEnabled(true);
            logoutButton.setEnabled(true);
            accountButton.setEnabled(true);
            profilesList.setEnabled(true);
            profilesList.requestFocus();
        }
    };
    private final View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(getActivity(), LeanbackMonCompte.class));
            } catch (Exception ignore) {
            }
            // The Activity is finished one second after the account screen starts. onDestroy runs
            // removeCallbacksAndMessages on the handler with finishRunnable as its token.
            handler.postDelayed(finishRunnable, 1000);
        }
    };
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                getActivity().finish();
            } catch (Exception ignore) {
            }
        }
    };
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The mode switch waits 200 ms after the click.
            handler.postDelayed(updateEditModeRunnable, 200);
        }
    };
    /**
     * Hides every view, then shows the set for the new mode. Each branch tests editMode before the
     * toggle near the end of this runnable.
     */
    private final Runnable updateEditModeRunnable = new Runnable() {
        @Override
        public void run() {
            ViewCompat.animate(welcomeText).cancel();
            ViewCompat.animate(accountButton).cancel();
            ViewCompat.animate(logoutButton).cancel();
            ViewCompat.animate(editButton).cancel();
            ViewCompat.animate(messageView).cancel();
            ViewCompat.animate(profilesList).cancel();
            welcomeText.setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
            accountButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            profilesList.setVisibility(View.GONE);

            Analytics.trackScreen("Mon Compte", "Profils", "Modif", null);
            if (!editMode) {
                welcomeText.setText("Selectionner le profil à modifier");
                editButton.setText("Annuler");
                ViewAnimator.fadeIn(editButton, 250, 50);
                logoutButton.setVisibility(View.GONE);
                accountButton.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);

                try {
                    // Remove last (add profile)
                    int lastIndex = adapter.getItemCount() - 1;
                    // Entering edit mode drops the last item, which is taken to be the
                    // placeholder. For example, 3 profiles plus the placeholder give 4 items, and
                    // index 3 is removed.
                    adapter.profiles.remove(lastIndex);
                    adapter.notifyItemRemoved(lastIndex);
                } catch (Exception ignore) {
                }

                adapter.editMode = true;
            } else {
                welcomeText.setText("Bienvenue");
                editButton.setText("Modifier mes profils");
                ViewAnimator.fadeIn(logoutButton, 250, 50);
                ViewAnimator.fadeIn(messageView, 250, 50);

                // Leaving edit mode shows the account button again only when the default profile
                // has an encoded token, and then defers to canFinish.
                if (!TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken())) {
                    updateAccountButton();
                } else {
                    accountButton.setVisibility(View.GONE);
                }

                // The placeholder is re-added only when profile management is enabled, which
                // matches the condition in ProfileListUpdate.
                if (RemoteConfiguration.isProfileManagementEnabled()) {
                    editButton.setVisibility(View.GONE);
                    ViewAnimator.fadeIn(editButton, 250, 50);
                    // Screen tracking
                    Analytics.trackScreen("Mon Compte", "Profils", "Ajout", null);
                    try {
                        JSONObject profileJson = new JSONObject();
                        profileJson.put("name", "Ajouter un profil");
                        Profile profile = new Profile(profileJson);
                        adapter.profiles.add(profile);
                        // Notifies the position the entry was inserted at, the last index. For
                        // example, with 3 profiles the entry lands at index 3 and position 3 is
                        // reported.
                        adapter.notifyItemInserted(adapter.profiles.size() - 1);
                    } catch (Exception ignore) {
                    }
                } else {
                    editButton.setVisibility(View.GONE);
                }

                adapter.editMode = false;
            }

            // The flag flips after both branches have run, so each branch above saw the old mode.
            editMode = !editMode;

            ViewAnimator.fadeIn(welcomeText, 250, 50);
            ViewAnimator.fadeIn(profilesList, 250, 50);

            // Controls are locked during the transition and re-enabled 300 ms later.
            disableControls();

            handler.postDelayed(enableControlsRunnable, 300);
        }
    };
    private final View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountFragment.logout(ProfilesFragment2.this.getActivity(), true);
            // Screen tracking
            Analytics.trackScreen("Mon Compte", "Profils", "Déconnection", null);
        }
    };
    /**
     * A focused control scales from 1 to 1.11 and takes the primary inverse text color. Losing
     * focus scales it back to 1 and restores the secondary color.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                ViewAnimator.scaleTo(v, 1f, 1.11f);
                if (v instanceof TextView || v instanceof Button) {
                    ((TextView) v).setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
                }
            } else {
                ViewAnimator.scaleTo(v, 1.11f, 1f);
                if (v instanceof TextView || v instanceof Button) {
                    ((TextView) v).setTextColor(App.resources.getColor(R.color.cTextColorSecondaryInverse));
                }
            }
        }
    };
    private TextView messageView;
    /**
     * Posted by ProfileListCallback on a failed or empty result, and run directly by onResume when
     * the request throws.
     */
    final Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            ToastHelper.showToast(App.appContext, "Une erreur s'est produite", Toast.LENGTH_SHORT);
            ProfilesFragment2.this.getActivity().onBackPressed();
        }
    };

    /**
     * A host that is not a LeanbackProfileActivity, or no host at all, throws. The exception is
     * swallowed and the visibility stays as it was.
     */
    private void updateAccountButton() {
        try {
            if (!((LeanbackProfileActivity) getActivity()).canFinish) {
                accountButton.setVisibility(View.GONE);
            } else {
                accountButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(finishRunnable);
        if (this.adapter != null) {
            try {
                // A null token removes every pending callback and message on the adapter's
                // handler.
                this.adapter.handler.removeCallbacksAndMessages(null);
            } catch (Exception ignore) {
            }
        }
        // The image cache is cleared both on destroy and on low memory.
        App.clearImageCache();
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }

}
