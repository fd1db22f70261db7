package fr.evrenex.cansso.sdkandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.webview.actions.SdkProtocolActivity;

/**
 * Permet d'afficher des AlertDialog communes aux {@link Activity} et {@link Fragment}.
 * 
 */
public class PassAlertDialog {

    /**
     * L'{@link AlertDialog} actuellement affichée, utilisée par les {@link Button} pour dismiss.
     */
    protected static AlertDialog CURRENT_ALERT_DIALOG;

    /**
     * Affiche l'{@link AlertDialog} propre au cas d'un compte inactif.
     * 
     * @param pCaller
     *            l'{@link Activity} qui affiche l'{@link AlertDialog}
     * @param pFragment
     *            l'éventuel {@link Fragment} qui affiche l'{@link AlertDialog}
     * @param pRequestCode
     *            la raison de l'affichage de la webview après l'envoi de l'email d'activation du compte
     */
    public static void showInactiveAccountAlert(final Activity pCaller, final Fragment pFragment,
            final int pRequestCode) {
        // The account e-mail is read at display time and built into the message text.
        String title = "Votre compte n'est pas activé";
        String message = "Lors de votre inscription, un e-mail d'activation de votre compte vous a été envoyé à l'adresse "
                + PassManager.getEmail(pCaller) + ".";

        Button sendActivationButton = sendActivationButton(pCaller, pFragment, pRequestCode);
        Button modifyEmailButton = modifyEmailButton(pCaller, pFragment, pRequestCode);
        // The OK button passes result code 2060 to SdkProtocolActivity, unlike the 2052 used by
        // the other dialogs.
        Button okButton = okButton(pCaller, pFragment, pRequestCode, 2060);
        // The buttons are shown top to bottom in the order of this array.
        Button[] buttonArray = {sendActivationButton, modifyEmailButton, okButton};

        showDialog(pCaller, title, message, buttonArray);
    }

    /**
     * Affiche l'{@link AlertDialog} propre au cas d'un compte bloqué.
     * 
     * @param pCaller
     *            l'{@link Activity} qui affiche l'{@link AlertDialog}
     * @param pFragment
     *            l'éventuel {@link Fragment} qui affiche l'{@link AlertDialog}
     * @param pRequestCode
     *            la raison de l'affichage de la webview après l'appui
     */
    public static void showBlockedAccountAlert(final Activity pCaller, final Fragment pFragment, final int pRequestCode) {
        String title = "Compte bloqué";
        String message = "En raison d'un grand nombre de tentatives erronées, votre compte CANAL est bloqué pour 24 heures.\n"
                + "Pour le débloquer, vous pouvez procéder à la réinitialisation de de votre mot de passe.";
        // The block duration in this text is fixed in the string and not read from any
        // configuration.
        Button[] buttonArray = {okButton(pCaller, pFragment, pRequestCode, 2052)};
        showDialog(pCaller, title, message, buttonArray);
    }

    /**
     * Affiche l'{@link AlertDialog} propre au cas d'une erreur lors de l'envoi de l'e-mail d'activation du compte.
     * 
     * @param pCaller
     *            l'{@link Activity} qui affiche l'{@link AlertDialog}
     * @param pFragment
     *            l'éventuel {@link Fragment} qui affiche l'{@link AlertDialog}
     * @param pRequestCode
     *            la raison de l'affichage de la webview après l'envoi de l'email d'activation du compte
     */
    public static void showSendActivationErrorAlert(final Activity pCaller, final Fragment pFragment,
            final int pRequestCode) {
        String title = "Votre compte n'est pas activé";
        String message = "L'envoi de l'e-mail vous permettant de poursuivre a échoué. Veuillez réessayer ultérieurement.";
        Button[] buttonArray = {okButton(pCaller, pFragment, pRequestCode, 2052)};
        showDialog(pCaller, title, message, buttonArray);
    }

    /**
     * Affiche l'{@link AlertDialog} propre au cas d'une liaison à Facebook réussie par l'utilisateur.
     * 
     * @param pCaller
     *            l'{@link Activity} qui affiche l'{@link AlertDialog}
     * @param pFragment
     *            l'éventuel {@link Fragment} qui affiche l'{@link AlertDialog}
     * @param pRequestCode
     *            la raison de l'affichage de la webview après la liaison de l'utilisateur à son compte Facebook
     */
    public static void showFacebookLinkInfo(final Activity pCaller, final Fragment pFragment, final int pRequestCode) {
        String title = "Information";
        String message = "Votre compte Facebook a bien été associé à votre Compte CANAL.";
        Button[] buttonArray = {okButton(pCaller, pFragment, pRequestCode, 2052)};
        showDialog(pCaller, title, message, buttonArray);
    }

    /**
     * Affiche l'{@link AlertDialog} propre au cas d'une création de compte réussie par l'utilisateur.
     * 
     * @param pCaller
     *            l'{@link Activity} qui affiche l'{@link AlertDialog}
     * @param pFragment
     *            l'éventuel {@link Fragment} qui affiche l'{@link AlertDialog}
     * @param pRequestCode
     *            la raison de l'affichage de la webview après la liaison de l'utilisateur à son compte Facebook
     */
    public static void showFacebookCreateAccountInfo(final Activity pCaller, final Fragment pFragment,
            final int pRequestCode) {
        String title = "Information";
        String message = "Votre Compte CANAL a été créé avec succès.\n" + "Merci d'avoir créé votre compte.\n"
                + "Votre compte Facebook a bien été associé à votre Compte CANAL.";
        Button[] buttonArray = {okButton(pCaller, pFragment, pRequestCode, 2052)};
        showDialog(pCaller, title, message, buttonArray);
    }

    /**
     * Affiche une {@link AlertDialog} non annulable avec les paramètres donnés. L'{@link AlertDialog} est modifiée
     * dynamiquement pour contenir les {@link Button} donnés.
     * 
     * @param pCaller
     *            l'{@link Activity} appelante
     * @param pTitle
     *            le titre de l'{@link AlertDialog}
     * @param pMessage
     *            le texte de l'{@link AlertDialog}
     * @param pButtons
     *            les {@link Button} à rajouter à l'{@link AlertDialog}
     */
    private static void showDialog(Activity pCaller, String pTitle, String pMessage, Button[] pButtons) {
        // AlertDialog.Builder initializer
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(pCaller).setTitle(pTitle).setMessage(pMessage)
                .setCancelable(false);

        // on rajoute des boutons à la vue
        LinearLayout linearLayout = new LinearLayout(pCaller);
        // The view is set before the buttons are added; this is fine because the layout is the
        // same object filled in below.
        alertDialogBuilder.setView(linearLayout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        for (Button button : pButtons) {
            linearLayout.addView(button);
        }

        // l'alertdialog est affichée
        CURRENT_ALERT_DIALOG = alertDialogBuilder.show();
    }

    /**
     * Instancie un nouveau {@link Button} formaté "OK".
     * 
     * @param pCallerActivity
     *            l'{@link Activity} utilisant la méthode
     * @param pCallerFragment
     *            l'éventuel {@link Fragment} possédant l'{@link Activity} appelante
     * @param pRequestCode
     *            la raison de l'affichage de la webview après l'appui
     * @param pResultCode
     *            code de résultat de la webview
     * @return un nouveau {@link Button} formaté "OK"
     */
    private static Button okButton(final Activity pCallerActivity, final Fragment pCallerFragment,
            final int pRequestCode, final int pResultCode) {
        // intervention en cas d'appel depuis l'utilisateur
        String buttonText = "OK";
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View pView) {
                // Every button dismisses through the static field, so it must already have been
                // set by showDialog before any click.
                CURRENT_ALERT_DIALOG.dismiss();
                Intent intent = new Intent(pCallerActivity, SdkProtocolActivity.class);
                intent.putExtra("resultCode", pResultCode);
                // When a Fragment is given, the result returns to that Fragment's onActivityResult
                // rather than to the Activity.
                if (pCallerFragment != null) {
                    // The request code is passed on unchanged so that the caller can match the
                    // result to the request.
                    pCallerFragment.startActivityForResult(intent, pRequestCode);
                }
                else {
                    pCallerActivity.startActivityForResult(intent, pRequestCode);
                }
            }
        };

        return makeButton(buttonText, pCallerActivity, listener);
    }

    /**
     * Instancie un nouveau {@link Button} formaté "Modifier l'adresse e-mail".
     * 
     * @param pCallerActivity
     *            l'{@link Activity} utilisant la méthode
     * @param pCallerFragment
     *            l'éventuel {@link Fragment} possédant l'{@link Activity} appelante
     * @param pRequestCode
     *            la raison de l'affichage de la webview après l'appui
     * @return un nouveau {@link Button} formaté "Modifier l'adresse e-mail"
     */
    private static Button modifyEmailButton(final Activity pCallerActivity, final Fragment pCallerFragment,
            final int pRequestCode) {
        // intervention en cas d'appel depuis l'utilisateur
        String buttonText = "Modifier l'adresse e-mail";
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View pView) {
                CURRENT_ALERT_DIALOG.dismiss();
                // The change-email flow receives the same Fragment and request code, so its result
                // reaches the same place as the OK button.
                PassManager.displayChangeEmailView(pCallerActivity, pCallerFragment, pRequestCode);
            }
        };

        return makeButton(buttonText, pCallerActivity, listener);
    }

    /**
     * Instancie un nouveau {@link Button} formaté "Renvoyer l'e-mail".
     * 
     * @param pCallerActivity
     *            l'{@link Activity} utilisant la méthode
     * @param pCallerFragment
     *            l'éventuel {@link Fragment} possédant l'{@link Activity} appelante
     * @param pRequestCode
     *            la raison de l'affichage de la webview après l'appui
     * @return un nouveau {@link Button} formaté "Renvoyer l'e-mail"
     */
    private static Button sendActivationButton(final Activity pCallerActivity, final Fragment pCallerFragment,
            final int pRequestCode) {
        // intervention en cas d'appel depuis l'utilisateur
        String buttonText = "Renvoyer l'e-mail";
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View pView) {
                CURRENT_ALERT_DIALOG.dismiss();
                PassManager.displaySendActivation(pCallerActivity, pCallerFragment, pRequestCode);
            }
        };

        return makeButton(buttonText, pCallerActivity, listener);
    }

    /**
     * Instancie un nouveau {@link Button} à partir des paramètres donnés.
     * 
     * @param pButtonText
     *            le texte du {@link Button}
     * @param pCaller
     *            l'{@link Activity} appelante
     * @param pListener
     *            le {@link View.OnClickListener}
     * @return un nouveau {@link Button}
     */
    private static Button makeButton(String pButtonText, Activity pCaller, View.OnClickListener pListener) {
        // Buttons are tied to the calling Activity and added to a single dialog; a button cannot
        // be reused in another layout.
        Button button = new Button(pCaller);
        button.setText(pButtonText);
        button.setOnClickListener(pListener);
        return button;
    }
}
