/*
 * Shows the account's profiles in a grid, with buttons to edit profiles, log out and leave the
 * screen. onResume asks the SDK for the profile list when a pass token exists. ProfilesCallback
 * and ProfilesUpdateTask then fill the adapter on the UI thread, reading the package-private
 * adapter, rootView, editMode and errorRunnable. The edit button toggles editMode, swapping texts
 * and visible controls and removing or re-adding the adapter's manage entry. The column count
 * follows orientation and device type and is recomputed on creation, on resume and on
 * configuration change.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sysavex.canalplay.SplashScreenActivity;
import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.activities.BaseActivity;
import com.sysavex.canalplay.prod.activities.ProfileActivity;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

import fr.evrenex.cansso.sdkandroid.PassManager;

/**
 * Fragment d'affichage de la liste de profils
 *
 */
public final class ProfilesFragment extends Fragment {

    public Button editButton;

    View rootView;

    /**
     * Column count of the grid; it keeps its previous value for device types other than 1 to 3.
     */
    private int spanCount = 2;

    private RecyclerView profilesList;

    ProfileAdapter adapter;

    private GridLayoutManager layoutManager;

    private TextView welcomeText;

    private TextView logoutText;

    private Button addButton;

    /**
     * True while a profile is being picked for modification. Only editClickListener flips it;
     * ProfilesUpdateTask reads it to decide whether to append the manage entry.
     */
    boolean editMode;

    /**
     * Holds the delayed finish posted by dismissClickListener.
     */
    private final Handler handler = new Handler();

    // ---------------------------------------------------------------------------------------------
    // Listeners
    /**
     * Listener du bouton de sortie : ferme l'écran après un délai.
     */
    private final View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            // Failures while switching to the account screen or resetting the suggest icon are
            // swallowed, so the delayed finish below is still scheduled.
            try {
                SplashScreenActivity.getInstance().showMyAccount();
                ViewCompat.animate(BaseActivity.suggestIcon).cancel();
                BaseActivity.suggestIcon.setAlpha(1.0f);
                BaseActivity.suggestIcon.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            // The host activity finishes one second later.
            handler.postDelayed(finishActivityTask, 1000);
        }
    };

    /**
     * Finishes the activity containing this fragment
     */
    private final Runnable finishActivityTask = new Runnable() {
        @Override
        public final void run() {
            // getActivity() is null once the fragment is detached; the exception is then
            // swallowed.
            try {
                getActivity().finish();
            } catch (Exception e) {

            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Listeners
    /**
     * Listener du bouton "Modifier mes profils".
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {

            // Pending animations are cancelled and every control is hidden first, so each branch
            // below starts from the same state before fading in what it needs.
            ViewCompat.animate(welcomeText).cancel();
            ViewCompat.animate(addButton).cancel();
            ViewCompat.animate(logoutText).cancel();
            ViewCompat.animate(editButton).cancel();
            ViewCompat.animate(profilesList).cancel();

            welcomeText.setVisibility(View.GONE);
            logoutText.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            profilesList.setVisibility(View.GONE);

            Analytics.trackScreen("Mon Compte", "Profils", "Modif", null);

            // The branches test the state before the toggle at the end, so false here means
            // entering edit mode.
            if (!editMode) {
                welcomeText.setText("Selectionner le profil à modifier");
                editButton.setText("Annuler");
                ViewAnimator.fadeIn(editButton, 250, 50);
                logoutText.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                try {
                    // Drops the last adapter item; when management is enabled, this is the entry
                    // addItemButtonManage appended after the profiles. A failure, such as on an
                    // empty list, is ignored.
                    adapter.deleteItemFromList(adapter.getItemCount() - 1);
                } catch (Exception e) {

                }
                adapter.manageMode = true;

            } else {
                welcomeText.setText("Bienvenue");
                editButton.setText("Modifier mes profils");
                ViewAnimator.fadeIn(logoutText, 250, 50);
                // The add button stays hidden without a default profile token; otherwise
                // updateAddButtonVisibility decides from the host activity.
                if (TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken())) {
                    addButton.setVisibility(View.GONE);
                }
                else {
                    updateAddButtonVisibility();
                }
                // The manage entry is appended again only when remote configuration enables
                // profile management; otherwise the edit button stays hidden.
                if (RemoteConfiguration.isProfileManagementEnabled()) {
                    editButton.setVisibility(View.GONE);
                    ViewAnimator.fadeIn(editButton, 250, 50);
                    Analytics.trackScreen("Mon Compte", "Profils", "Ajout", null);
                    try {
                        adapter.addItemButtonManage();
                    } catch (Exception e) {

                    }
                }
                else {
                    editButton.setVisibility(View.GONE);
                }
                adapter.manageMode = false;
            }

            // Flipped after both branches, so the next tap takes the other one.
            editMode = !editMode;

            ViewAnimator.fadeIn(welcomeText, 250, 50);
            ViewAnimator.fadeIn(profilesList, 250, 50);
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Listeners
    /**
     * Listener du bouton "Se déconnecter".
     */
    private final View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            AccountFragment.logout(getActivity(), true);
            Analytics.trackScreen("Mon Compte", "Profils", "Déconnection", null);
        }
    };

    /**
     * Affiche un message d'erreur et quitte l'écran.
     */
    final Runnable errorRunnable = new Runnable() {
        // Run on the UI thread by ProfilesCallback for an error or an empty list, and directly by
        // onResume when the request throws.
        @Override
        public final void run() {
            ToastHelper.showToast(App.appContext, "Une erreur s'est produite", Toast.LENGTH_SHORT);
            getActivity().onBackPressed();
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Lifecycle

    /**
     * Créé la View du fragment.<br>
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // The inflated view is cached, so returning to this fragment reuses the same views,
        // adapter and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profiles, container, false);

            if (rootView != null) {
                // configuration de la RecyclerView
                // stocker l'instance dans un attribut d'instance pour éviter les findViewById(R.id.recyclerview) à chaque fois
                profilesList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
                layoutManager = new GridLayoutManager(App.appContext, spanCount, GridLayoutManager.VERTICAL, false);
                // mettre la RecyclerView en smooth mode
                layoutManager.setSmoothScrollbarEnabled(true);
                profilesList.setLayoutManager(layoutManager);
                profilesList.setVerticalScrollBarEnabled(true);
                profilesList.setHasFixedSize(true);
                // Must follow setLayoutManager, since updateSpanCount calls setSpanCount on
                // layoutManager and touches profilesList.
                updateSpanCount();

                adapter = new ProfileAdapter(getActivity());
                profilesList.setAdapter(adapter);

                welcomeText = (TextView) rootView.findViewById(R.id.txtBienvenue);
                welcomeText.setTypeface(CPlayFont.fontLight);
                editButton = (Button) rootView.findViewById(R.id.btn1);
                editButton.setTypeface(CPlayFont.fontLight);

                editButton.setOnClickListener(editClickListener);
                // The edit button appears only when remote configuration enables profile
                // management.
                if (RemoteConfiguration.isProfileManagementEnabled()){
                    editButton.setVisibility(View.VISIBLE);
                }
                else {
                    editButton.setVisibility(View.GONE);
                }
                logoutText = (TextView) rootView.findViewById(R.id.btn2);
                logoutText.setTypeface(CPlayFont.fontLight);
                logoutText.setOnClickListener(logoutClickListener);

                addButton = (Button) rootView.findViewById(R.id.btn3);
                addButton.setTypeface(CPlayFont.fontLight);
                addButton.setOnClickListener(dismissClickListener);
                // Logout is hidden for users who are not subscribed.
                if (!PassSdkHelper.isSubscribed()) {
                    logoutText.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(PassSdkHelper.getDefaultProfileEncodedToken())) {
                    addButton.setVisibility(View.GONE);
                }

                updateAddButtonVisibility();
            }
        }

        Analytics.trackScreen("Mon Compte", "Profils", null, null);

        return rootView;
    }

    private void updateSpanCount() {

        // For device type 2 this gives 5 columns in landscape and 3 in portrait; type 1 gives 3 or
        // 2, and type 3 gives 6 or 4.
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
                default:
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
                default:
                    break;
            }
        }

        layoutManager.setSpanCount(spanCount);
        // Item decorations depend on the column count, so they are recomputed.
        profilesList.invalidateItemDecorations();
    }

    // ---------------------------------------------------------------------------------------------
    // Lifecycle

    /**
     * onResume.<br>
     * <p/>
     * Met à jour la grille et recharge la liste des profils.
     */
    @Override
    public final void onResume() {
        super.onResume();

        updateSpanCount();

        try {
            // Without a pass token no request is made, and the list keeps its current content.
            if (!TextUtils.isEmpty(PassManager.getPassToken(App.appContext))) {
                // Results arrive asynchronously through ProfilesCallback, which posts the adapter
                // update back to the UI thread.
                PassManager.apiGetListProfileNoCache(App.appContext, new ProfilesCallback(this));
            }
        } catch (Exception e) {
            // A synchronous failure shows the error toast and leaves the screen.
            errorRunnable.run();
        }

        //si aucun profil n'est selectionné, on masque le bouton pour sortir d'ecran
        updateAddButtonVisibility();
    }

    /**
     * Affiche le bouton de sortie seulement si l'activité peut être fermée.
     */
    private void updateAddButtonVisibility(){
        // Only a ProfileActivity host has canFinish. Any other host, or a call before the views
        // exist, throws and is ignored, leaving the button unchanged.
        try {
            final ProfileActivity profileActivity = (ProfileActivity)getActivity();
            if(!profileActivity.canFinish){
                addButton.setVisibility(View.GONE);
            }
            else {
                ViewAnimator.fadeIn(addButton,250,0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Detruire le fragment.<br>
     * <p/>
     * <UL>
     * <LI>Nettoyage du handler</LI>
     * <LI>Vide le cache d'images</LI>
     * <LI>Appel de la méthode parente</LI>
     * </UL>
     */
    @Override
    public final void onDestroy() {

        handler.removeCallbacksAndMessages(finishActivityTask);

        if (adapter != null) {
            adapter.reset();
        }

        App.clearImageCache();
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------------
    // View

    /**
     * Le système appelle cette méthode de callback lorsque la configuration de l'appareil change.
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An orientation change alters the column count.
        updateSpanCount();
    }

    /**
     * Vidage du cache d'images.
     */
    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        App.clearImageCache();
    }
}
