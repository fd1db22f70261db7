package fr.evrenex.cansso.sdkandroid.webview.actions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.PassSdkConfig;
import fr.evrenex.cansso.sdkandroid.google.GoogleConnectTask;
import fr.evrenex.cansso.sdkandroid.protocol.Partner;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.util.ConnectionUtils;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;
import fr.evrenex.cansso.sdkandroid.webview.HttpTaskWebView;
import fr.evrenex.cansso.sdkandroid.webview.PassWebView;
import fr.evrenex.cansso.sdkandroid.webview.WebViewDefinition;
import fr.evrenex.cansso.sdkandroid.ws.PassApiClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.CallbackManager;
import unnamed.CallbackManagerImpl;
import unnamed.CredentialsClient;
import unnamed.FacebookCallback;
import unnamed.FacebookException;
import unnamed.FacebookSdkState;
import unnamed.GoogleSignInResult;
import unnamed.LoginCallbackAdapter;
import unnamed.LoginManager;
import unnamed.LoginResult;
import unnamed.SmartLockApiClient;
import unnamed.Validate;

/**
 * Subclasses get the whole flow from onCreate; the class is also the connection-failure listener
 * for the sign-in client built in googleConnect, registered through enableAutoManage.
 */
public abstract class AbstractWebViewActivity extends FragmentActivity implements
                                                                       SmartLockApiClient.ConnectionFailedListener {

	// _____________________________ ATTRIBUTS _____________________________

	public static final String
			TAG = "PassWebViewActivity";
	/**
	 * Request code given to the Play Services error dialog when googleConnect finds the services
	 * unavailable.
	 */
	public static final int
			RECOVER_FROM_PLAY_SERVICES_ERROR = 60614;
	/**
	 * Request code shared by the sign-in intent and the intent sender started from
	 * onConnectionFailed, so both outcomes reach the RC_SIGN_IN branch of onActivityResult.
	 */
	private static final int
			RC_SIGN_IN = 60615;
	/**
	 * Cookie name to value pairs collected from Set-Cookie headers; static, so shared by every
	 * instance until onDestroy of an instance that created a web view resets it to null.
	 */
	private static Map<String, String>
			sCookies = null;

	// Ajout d'un handler pour l'execution de scripts JS depuis le SDK
	private final Handler
			mHandler = new Handler();
	/**
	 * Last dialog opened by showDialog; overrideUrl dismisses it before handling the next link,
	 * including a link fired by one of its own buttons.
	 */
	private AlertDialog
			mAlertDialog = null;
	/**
	 * Updated for each URL requested, redirect hops included, so loadWebview resolves relative
	 * links in the HTML against the address that actually served it.
	 */
	private String mUrl = null;

	/**
	 * Replaced by a new instance on every startWebView and loadWebview call, and null after
	 * onDestroy.
	 */
	private PassWebView mWebView = null;

	private ProgressDialog
			mProgressDialog = null;

	// Garde en mémoire la saisie utilisateur
	private String mEmailInputValue = "";

	// FACEBOOK
	private CallbackManager
			mPassSdkFacebookCallBackManager = new CallbackManagerImpl();

	// GOOGLE
	private SmartLockApiClient
			mGoogleApiClient;

	// _____________________________ METHODES _____________________________

	/**
	 * Implémentation du listener d'échec de connexion Google
	 */
	@Override public void onConnectionFailed(ConnectionResult result) {
		new StringBuilder("GoogleApiClient connection failed: ").append(result.toString());
		// Two paths: when result.a() is false an error dialog is shown and nothing else happens;
		// when true, the intent sender taken from the result is started under RC_SIGN_IN, and a
		// SendIntentException falls back to reconnecting mGoogleApiClient.
		if (!result.a()) {
			GooglePlayServicesUtil.getErrorDialog(result.c, this, 0)
									   .show();
			return;
		}
		try {
			if (result.a()) {
				startIntentSenderForResult(result.d
												   .getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
			}
		} catch (IntentSender.SendIntentException e) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Méthode qui est appelé une fois le chargement de la page webview est
	 * terminée. On supprime le loader
	 */
	public void onPageFinished() {

		// On affiche la webview pendant 1.5s afin de l'afficher au premier
		// rendu
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override public final void run() {
				dismissLoader();
			}
		};
		// Fires once after 1500 ms on the Timer's own thread, which is why dismissLoader posts its
		// work back to the UI thread.
		timer.schedule(task, 1500);
	}

	/**
	 * loadWebview - Charge la Webview.
	 *
	 * @param strResponse le contenu HTML à charger ou un code erreur
	 */
	public void loadWebview(String strResponse) {
		// These two strings match what requestWebView returns for HTTP 400 and for other failing
		// statuses; both dialogs carry one button whose closeWebView action ends the activity with
		// 2052 through overrideUrl.
		if ("500".equals(strResponse)) {
			showDialog("Erreur système", "Une erreur inattendue s'est produite."
					+ "\nIl se peut que l'application rencontre des difficultés", "OK:closeWebView");
		} else if ("400".equals(strResponse)) {
			showDialog(
					"Erreur de connexion", "Une connexion internet est nécessaire " +
					"pour accèder à l'application", "OK:closeWebView");
		} else {
			// Any other string is taken as page HTML; a fresh PassWebView replaces the one
			// startWebView set, with mUrl as base URL for relative links.
			mWebView = new PassWebView(this);
			mWebView.loadDataWithBaseURL(mUrl, strResponse, "text/html", "UTF-8", null);
			setContentView(mWebView);
		}
	}

	public WebViewDefinition getWebViewDefinition() {
		// Returns null when the launching intent has no "webview" extra; onCreate uses the result
		// directly, so callers must supply it.
		return (WebViewDefinition) getIntent().getSerializableExtra("webview");
	}

	/**
	 * Affichage du loader pop in.
	 */
	public void displayLoader() {
		// Skipped once the activity is finishing, so no dialog is created for an activity that is
		// closing.
		if (!this.isFinishing()) {
			try {
				runOnUiThread(new Runnable() {

					@Override public void run() {
						// Each call creates a new dialog and overwrites mProgressDialog, so only
						// the latest one can be reached by dismissLoader.
						mProgressDialog =
								ProgressDialog.show(AbstractWebViewActivity.this, "", "Connexion");
						mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override public boolean onKey(
									DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean b = false;
								// Back on the loader closes it and runs onBackPressed, which ends
								// the activity with 2054; other keys return false and keep their
								// default handling.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									onBackPressed();
									b = true;
								}
								return b;
							}
						});
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Suppression du loader
	 */
	public void dismissLoader() {
		try {
			runOnUiThread(new Runnable() {

				@Override public void run() {
					// The null and isShowing checks turn repeated or early calls into no-ops, as
					// happens when onPause, onDestroy and the page timer all call it.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * overrideUrl - Sur interception d'une URL par la web view.
	 *
	 * @param aUrl l'URL
	 */
	public void overrideUrl(String aUrl) {

		// On supprime la popup d'alerte si il y en a une quand on intercepte une nouvelle URL
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}

		// on décode l'URL interceptée
		String action = aUrl;
		try {
			// The decoded copy serves only logging and alert parsing; every link test below runs
			// on the raw URL.
			action = URLDecoder.decode(aUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		SdkLogging.debug(TAG, "Intercepted URL : [" + action + "]");

		// Names are tested in order and the first match wins. Branches ending in finish close this
		// activity; the others open a screen, dialog or browser on top and leave it in place.
		if (aUrl.startsWith("pass://")) {
			if (SdkUtils.isPassLink("closeWebView", aUrl)) {
				// When the caller is another instance of this class, its onActivityResult treats
				// 2053 like a back press and keeps its page, while codes such as 2052 and 2059 are
				// forwarded and close it too.
				setResult(2052);
				finish();
			} else if (SdkUtils.isPassLink("backWebView", aUrl)) {
				setResult(2053);
				finish();
			} else if (SdkUtils.isPassLink("unavailableSys", aUrl)) {
				showDialog("Erreur système",
						"Une erreur inattendue s'est produite.\nIl se peut que "
						+ "l'application rencontre des difficultés", "OK:closeWebView");
			} else if (SdkUtils.isPassLink("alert", aUrl)) {
				String[] trame = action.split("\\/");
				String[] splittedBody = action.split("\\/b/");

				// At least five slash parts and a /b/ separator are needed; anything shorter is
				// only logged.
				if (trame.length > 4 && splittedBody.length > 1) {
					showDialog(trame[3], trame[4], splittedBody[1]);
				} else {
					SdkLogging.error(TAG, "Alert reçue du serveur d'authentification" +
										  " mais format incorrect : [" + aUrl + "].");
				}
			} else if (SdkUtils.isPassLink("inactiveAccount", aUrl)) {
				setResult(2059);
				finish();
			} else if (SdkUtils.isPassLink("lostPassword", aUrl)) {
				// The last email typed in the page, kept by setEmailInputValue, pre-fills the
				// lost-password screen, and this activity stays open below it.
				PassManager.displayLostPasswordView(this, null, getCodeActivity(), mEmailInputValue);
			} else if (SdkUtils.isPassLink("sendActivation", aUrl)) {
				Intent sendActivationIntent = new Intent(
						this, SendActivation.class);
				// The extra set to 2052 matches the value startWebView checks before posting the
				// stored email as the request body; finishing right after means no result comes
				// back to this instance.
				sendActivationIntent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				sendActivationIntent.putExtra("p@ssSdkInternRequiredParam_321",
						2052);
				startActivityForResult(sendActivationIntent, getCodeActivity());
				finish();
			} else if (SdkUtils.isPassLink("logout", aUrl)) {
				// Déconnexion de l'utilisateur
				PassManager.logoutUserFromApp(this, getCodeActivity());
				finish();
			} else if (SdkUtils.isPassLink("registration", aUrl)) {
				// Lancement inscription
				if (PassManager.getPassSdkConfig().getConfigAppType() == PassSdkConfig.AppType.D8) {
					// The configured app type picks one of three registration screens, falling
					// back to the two-step screen.
					PassManager.displayOneStepRegistrationView(this, null, getCodeActivity());
				} else if (
						PassManager.getPassSdkConfig()
								   .getConfigAppType() == PassSdkConfig.AppType.MYCANAL_FRANCE_V2) {
					PassManager.displayNewRegistrationView(this, null, getCodeActivity());
				} else {
					PassManager.displayRegistrationView(this, null, getCodeActivity());
				}
			} else if (SdkUtils.isPassLink("oneStepRegistration", aUrl)) {
				// Lancement inscription One Step
				PassManager.displayOneStepRegistrationView(this, null, getCodeActivity());
			} else if (SdkUtils.isPassLink("twoStepsRegistration", aUrl)) {
				// Lancement inscription Two Steps
				PassManager.displayRegistrationView(this, null, getCodeActivity());
			} else if (SdkUtils.isPassLink("newRegistration", aUrl)) {
				// Lancement inscription New Registration
				PassManager.displayNewRegistrationView(this, null, getCodeActivity());
			} else if (SdkUtils.isPassLink("changeEmail", aUrl)) {
				// lancement changement d'email
				PassManager.displayChangeEmailView(this, null, getCodeActivity());
				finish();
			} else if (SdkUtils.isPassLink("facebookConnect", aUrl)) {
				// lancement Facebook Connect
				if (FacebookSdkState.isInitialized()) {
					// Without an initialized Facebook SDK the link is only logged and nothing
					// opens.
					facebookConnect();
				} else {
					SdkLogging.error(TAG, "facebookConnect: Le SDK Facebook n'est pas initialise");
				}
			} else if (SdkUtils.isPassLink("googleConnect", aUrl)) {
				// lancement Google Connect
				googleConnect();
			} else if (SdkUtils.isPassLink("freeConnect", aUrl)) {
				// lancement FreeConnect
				PassManager.displayOauth2WebView(this, null, Partner.FREE, getCodeActivity());
			} else if (SdkUtils.isPassLink("smsActivation", aUrl)) {
				PassManager.displayActivationView(this, null, getCodeActivity());
			} else if (SdkUtils.isPassLink("browser", aUrl)) {
				String urlBrowser = aUrl.substring(15);

				// afficher les fichiers pdf dans google docs
				if (urlBrowser.endsWith(".pdf")) {
					// PDF targets are wrapped in an embedded document viewer address with the
					// original URL appended.
					urlBrowser =
							"https://docs.google.com/gview?embedded=true&url=" + 
							urlBrowser;
				}

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlBrowser)));
			}
		} else if (aUrl.startsWith(PassManager.getPassSdkConfig()
											  .getConfigAppType()
											  .getBaseUrl(this))) {
			// Links under the configured base URL are fetched again inside this activity; any
			// other non-pass URL matches no branch and is ignored.
			startWebView(aUrl);
		}
	}

	public String getSkin() {
		// Returns null when no "skin" extra was given.
		return getIntent().getStringExtra("skin");
	}

	public void showDialog(String p_strTitle, String p_strMessage, String p_strButtons) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(p_strTitle);

		// set dialog message
		final Spanned spannedMsg = SdkUtils.formatMessage(p_strMessage);
		alertDialogBuilder.setMessage(spannedMsg);
		SdkLogging.debug(TAG,"Alert : Title=[" + p_strTitle + "], Action=[" + spannedMsg +  "]");

		final LinearLayout llButtons = new LinearLayout(this);
		llButtons.setOrientation(LinearLayout.VERTICAL);

		// The dialog is created before the loop so each button's listener can cancel it; the
		// buttons go in a vertical layout set as the dialog's view instead of the builder's
		// standard buttons.
		final AlertDialog dialog = alertDialogBuilder.create();
		boolean validate = false;

		// Each entry must contain a colon, since index 1 is read unchecked;
		// "OK:closeWebView/Cancel:none" yields two buttons.
		for (String button : p_strButtons.split("\\/")) {
			String[] buttonSplit = button.split("\\:");
			String btnText = buttonSplit[0];
			final String action = buttonSplit[1];

			SdkLogging.debug(TAG, "New Button : Text=[" + btnText + "], Action=[" + action + "]");
			Button btn = new Button(this);
			btn.setText(btnText);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v) {
					if ("none".equals(action)) {
						dialog.cancel();
					} else {
						AbstractWebViewActivity.this.overrideUrl(
								"pass://" + action);
					}
				}
			});
			llButtons.addView(btn);
			validate = true;
		}
		if (validate) {
			dialog.setView(llButtons);
		}
		// Kept so overrideUrl can dismiss it when the next link arrives.
		mAlertDialog = dialog;
		mAlertDialog.show();
	}

	/**
	 * startWebView.
	 */
	protected void startWebView(String urlAdd) {
		SdkLogging.info(TAG, "Ouverture de la WebView [" + urlAdd + "]...");
		// Offline launches end at once with result 2051 without building a view.
		if (SdkUtils.isOnline(this)) {
			try {
				// The view is set before the fetch so the loader has a window; loadWebview later
				// swaps in another PassWebView holding the HTML.
				mWebView = new PassWebView(this);

				setContentView(mWebView);
				displayLoader();
				String str = "";
				// Only intents carrying the internal extra with value 2052, as the sendActivation
				// link sets, get a body of the URL-encoded stored email; requestWebView turns any
				// non-empty body into a POST.
				if (getIntent().getIntExtra("p@ssSdkInternRequiredParam_321", 0)
						== 2052) {
					str = "email=" + URLEncoder.encode(PassManager.getEmail(this), "UTF-8");
				}
				SdkLogging.info(TAG, "Loading view : " + urlAdd);
				new HttpTaskWebView(this).execute(urlAdd, str);
			} catch (Exception e) {
				
				// Failures here are only logged and the activity stays open.
				SdkLogging.error(TAG, "Erreur lors du démarrage de la webview : ",e);
			}
		} else {
			setResult(2051);
			finish();
		}
	}

	/**
	 * requestWebView.
	 *
	 * @param p_strUrl    : url
	 * @param p_strParams : paramètres
	 *
	 * @return la réponse http
	 */
	public String requestWebView(String p_strUrl, String p_strParams) {
		String response;
		try {
			// Each call opens the connection with the stored cookies and the PASS identifier
			// cookie, and records the URL in mUrl.
			HttpURLConnection conn = getHttpUrlConnection(p_strUrl);

			// l'activite appelante a indique la methode a utiliser
			Intent intent = getIntent();
			// A method named by the caller's intent applies first, but a non-empty body below
			// forces POST.
			String methodRequest = intent.getStringExtra("methodRequest");
			if (methodRequest != null) {
				conn.setRequestMethod(methodRequest);
			}

			// s'il y a des params (contenu du body) alors on fait un POST
			if ((p_strParams != null) && !p_strParams.isEmpty()) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Length", Integer.toString(p_strParams.length()));

				// Envoi de la requête en body.
				OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
				out.write(p_strParams);
				out.flush();
			}

			// on execute l'appel HTTP et on extrait la réponse de la connection
			HttpURLConnection conn2 = handleRedirects(conn);
			switch (conn2.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					InputStream in = new BufferedInputStream(conn2.getInputStream());
					response = SdkUtils.inputStreamToString(in);
					in.close();
					// Cookies from the final response are merged into sCookies for later requests
					// made by this class.
					extractSetCookieHeader(conn2);

					List<String> tmp = conn2.getHeaderFields().get("Set-Cookie");
					if (tmp != null && tmp.size() > 0) {
						// The same Set-Cookie values are also pushed into the WebView's
						// CookieManager under the environment's auth URL, so requests the page
						// makes itself carry them.
						String domainName =
								SdkUtils.getEnvRelatedResStr(this, "passSdk.auth_url.%ENV%");
						SdkLogging.debug(
								TAG, "Positionnement des cookies: " + tmp + " sur le domaine [" +
									 domainName + "]. SDK [" + Build.VERSION.SDK_INT + "]");

						// Before Lollipop a CookieSyncManager instance must exist before syncing;
						// from Lollipop on, CookieManager.flush persists the cookies instead.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							CookieSyncManager.createInstance(this);
						}
						final CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.setAcceptCookie(true);
						for (String string : tmp) {
							cookieManager.setCookie(domainName, string);
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							flushCookiesLollipop();
						} else {
							CookieSyncManager.getInstance().sync();
						}
					}
					conn2.disconnect();
					break;

				// Only 400 becomes "400"; every other non-200 status, including a redirect left
				// unfollowed, becomes "500", which loadWebview shows as a system error.
				case HttpURLConnection.HTTP_BAD_REQUEST:
					response = "400";
					break;

				default:
					response = "500";
					break;
			}
		} catch (Exception e) {
			SdkLogging.error(TAG, "Erreur lors du requestWebView : ",e);
			
			// Any exception, including a null connection left by a failed open, ends the activity
			// with 2051 and returns null.
			setResult(2051);
			finish();
			response = null;
		}
		return response;
	}

	/**
	 * flushCookiesLollipop.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void flushCookiesLollipop() {
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.flush();
	}

	/**
	 * Ajoute les cookies connus dans la requête.
	 *
	 * @param aConnection : la connexion HTTP.
	 */
	private void setCookieHeaderValue(HttpURLConnection aConnection) {

		// Builds one Cookie header: stored sid=abc and lang=fr plus a PASS id of 42 give "sid=abc;
		// lang=fr; p_pass_token=42", in the map's iteration order.
		StringBuilder sb = new StringBuilder();
		if (sCookies != null) {
			for (Map.Entry<String, String> cookie : sCookies.entrySet()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(cookie.getKey()).append("=").append(cookie.getValue());
			}
		}
		// Ajout du cookie p_pass_token si un identifiant PASS est connu
		if (PassManager.getPassId(this) != null) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append("p_pass_token=").append(PassManager.getPassId(this));

		}
		// No header is set when there is neither a stored cookie nor a PASS id.
		if (sb.length() > 0) {
			// ajout des cookies
			aConnection.setRequestProperty("Cookie", sb.toString());
		}
	}

	/**
	 * getHttpUrlConnection.
	 *
	 * @param p_strUrl l'URL de la requête HTTP.
	 *
	 * @return HttpURLConnection connection.
	 */
	private HttpURLConnection getHttpUrlConnection(String p_strUrl) {
		// The normal path sends cookies; only redirect hops that fail isSameHost pass false.
		return getHttpUrlConnection(p_strUrl, true);
	}

	/**
	 * Ouvre une connexion HTTP, avec ou sans les cookies connus.
	 */
	private HttpURLConnection getHttpUrlConnection(String p_strUrl, boolean withCookies) {

		// 1- on ouvre une connection http
		HttpURLConnection connection = null;
		try {
			// Set before opening, so even a failed open leaves mUrl at the new address.
			mUrl = p_strUrl;  // on memorise l'url de la derniere requete HTTP
			connection = ConnectionUtils.getConnection(this, mUrl);

			// 2- on ajoute les cookies demandés par le serveur
			if (withCookies) {
				setCookieHeaderValue(connection);
			}
		} catch (IOException e) {
			SdkLogging.error(TAG, "Erreur lors de l'ouverture de la " +
						   "connection vers URL=[" + mUrl + "] : ",e);
			
		}
		// Null when opening fails, and the caller's first use of it then throws.
		return connection;
	}

	/**
	 * Extrait les cookies de la réponse de connexion.
	 *
	 * @param conn HttpURLConnection connection.
	 */
	private void extractSetCookieHeader(HttpURLConnection conn) {

		// Only the name=value head of each Set-Cookie line is kept, attributes after the first
		// semicolon are dropped: "sid=abc; Path=/" gives i=3 and end=7, so sid maps to abc, while
		// "lang=fr" has no semicolon, so end becomes its length 7 and lang maps to fr.
		List<String> tmp = conn.getHeaderFields().get("Set-Cookie");
		if (tmp != null && tmp.size() > 0) {
			
			Map<String, String> currentCookies = new HashMap<String, String>();
			if (tmp != null) {
				for (String c : tmp) {
					int i = c.indexOf('=');
					// un cookie sans attribut n'a pas de ';'
					int end = c.indexOf(';');
					if (end < 0) {
						end = c.length();
					}
					currentCookies.put(c.substring(0, i).trim(), c.substring(i + 1, end).trim());
				}
			}
			SdkLogging.debug(TAG, "Les cookies suivant ont été extraits: " + currentCookies);
			// New values overwrite older ones of the same name; entries are never removed one by
			// one, only all at once when onDestroy resets the map.
			if (sCookies == null) {
				sCookies = currentCookies;
			} else {
				sCookies.putAll(currentCookies);
			}
		}
	}

	/**
	 * handleRedirects.
	 *
	 * @param connection HttpURLConnection connection.
	 *
	 * @return HttpURLConnection connection.
	 */
	private HttpURLConnection handleRedirects(HttpURLConnection connection) {
		try {

			// Reading the status sends the request, so a body written by requestWebView goes out
			// with this first call.
			int statusCode = connection.getResponseCode();
			SdkLogging.debug(TAG, "HTTP statusCode : " + statusCode);

			// gestion des redirections HTTP
			switch (statusCode) {
				case HttpURLConnection.HTTP_MOVED_PERM:
				case HttpURLConnection.HTTP_MOVED_TEMP:
					// The location is made absolute against the current URL so relative redirects
					// work, and cookies set by the redirect response are stored before the
					// connection closes.
					String location = connection.getHeaderField("Location");
					boolean sameHost = isSameHost(connection.getURL(), location);
					if (location != null) {
						location = new URL(connection.getURL(), location).toString();
					}
					extractSetCookieHeader(connection);
					connection.disconnect();

					// utiliser la redirection
					SdkLogging.info(TAG, "Redirect to [" + location + "].");
					// Recurses on a new plain request, with cookies only when sameHost holds, so a
					// body or custom method is not repeated; the final hop's connection is what
					// returns.
					connection = handleRedirects(getHttpUrlConnection(location, sameHost));
					break;
				default:
					break;
			}
		} catch (IOException e) {
			// On IOException the connection reached so far is returned unchanged.
			SdkLogging.error(TAG, "Erreur lors de la gestion des redirections : " +
							   e.getClass().getSimpleName());
		}
		return connection;
	}

	/**
	 * Indique si la redirection reste sur le même hôte sans passer de https à http.
	 */
	private static boolean isSameHost(URL origin, String location) {
		// From an https origin, a relative location such as /next keeps scheme and host and
		// returns true; an absolute http location on the same host fails the protocol test; an
		// http origin moving to https on the same host passes; a different host always returns
		// false.
		if (origin == null || location == null) {
			return false;
		}
		try {
			URL target = new URL(origin, location);
			boolean protocolOk = target.getProtocol().equalsIgnoreCase(origin.getProtocol())
					|| "https".equalsIgnoreCase(target.getProtocol());
			return protocolOk && target.getHost().equalsIgnoreCase(origin.getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Creates a new instance of PassWebViewActivity.
	 *
	 * @param savedInstanceState
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before any content view is set, and startWebView below calls
		// setContentView, so this order is required.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// récupération de l'URL à charger pour la WebView
		Uri data = getWebViewDefinition().getUrl(this);

		// A null or empty URI ends the activity with result 2049 without loading anything.
		if(data != null && !Uri.EMPTY.equals(data)) {
			mUrl = data.toString();
			startWebView(mUrl);
		} else {
			setResult(2049);
			finish();
		}
	}

	/**
	 * onDestroy.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		// The static cookie map is reset only when this instance had created a web view; the JS
		// interface and clients are detached from the view before it is dropped.
		if (mWebView != null) {
			sCookies = null;
			mWebView.removeJavascriptInterface("Android");
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			mWebView.removeAllViews();
		}

		// On supprime completement le loader lorsque la webview est détruite
		dismissLoader();


		mWebView = null;
	}

	/**
	 * onDetachedFromWindow.
	 */
	@Override public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mWebView != null) {
			mWebView.destroy();
		}
	}

	@Override protected void onPause() {
		// Removes the loader whenever the activity leaves the foreground, so no dialog stays
		// attached to a paused window.
		dismissLoader();

		super.onPause();
	}

	/**
	 * Bouton retour.
	 */
	@Override public void onBackPressed() {
		// 2054 is set before the default back handling finishes the activity; a caller of this
		// class absorbs 2053 and 2054 instead of forwarding them.
		setResult(2054);
		try {
			runOnUiThread(new Runnable() {

				@Override public void run() {
					AbstractWebViewActivity.super.onBackPressed();
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Ecoute le résultat d'une activités FACEBOOK LES AUTRES CONNEXIONS 3* (google, freeconnect) sont
	 * gérées dans les cas par cas
	 */
	@Override public void onActivityResult(
			final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mPassSdkFacebookCallBackManager != null) {
			// Every result goes to the Facebook callback manager first, which hands the login
			// request code to the adapter registered in facebookConnect.
			mPassSdkFacebookCallBackManager.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == RC_SIGN_IN) {
			// Cas de la connexion Google
			GoogleSignInResult result = CredentialsClient.SIGN_IN_CLIENT.getSignInResultFromIntent(data);
			// The extracted Google result is passed on, and only a successful one starts
			// GoogleConnectTask.
			startGoogleSignIn(result);

		} else {
			if (FacebookSdkState.isInitialized() &&
				 FacebookSdkState.isFacebookRequestCode(requestCode)) {
				// Le facebook request code est pris en compte le callbackManager.onActivityResult
			} else {
				if (SdkLogging.isLoggingEnabled(Log.INFO)) {
					SdkLogging.info(TAG, "Fin de l'activité [" +
											  SdkUtils.getRequestCodeStr(requestCode) +
											  "] avec le code [" +
							SdkUtils.getResultCodeStr(resultCode) +
											  "]");
				}
				// Results of child screens: a cancel or a back result keeps this page open; any
				// other code, e.g. RESULT_OK, is passed up unchanged and this activity finishes
				// too.
				switch (resultCode) {

					case Activity.RESULT_CANCELED:
						// aucune action particuliere : l'utilisateur est toujours sur la page de loggage
						break;
					case 2053:
					case 2054:
						SdkLogging.info(TAG, "Clic sur le bouton retour");

						break;
						default:
							setResult(resultCode);
							finish();
							break;
				}
			}
		}
	}

	/**
	 * Retourne le code d'une activité depuis l'intent.
	 *
	 * @return code de l'activité.
	 */
	protected final int getCodeActivity() {
		Intent i = getIntent();
		// The request code the caller passed as "requestCode", or 2068 when absent; screens opened
		// from overrideUrl reuse it.
		return (int) i.getIntExtra("requestCode", 2068);
	}

	/**
	 * Execution de la commande JS.
	 *
	 * @param script : la commande JS à exécuter
	 */
	public void evalJs(final String script) {
		// mHandler belongs to the thread that built the activity, so scripts run there, wrapped as
		// an immediately invoked function: "x=1;" loads javascript:(function(){x=1;})(). mWebView
		// must be non-null when the post runs.
		mHandler.post(new Runnable() {

			@Override public void run() {
				mWebView.loadUrl("javascript:(function(){" + script + "})()");
			}
		});
	}

	/**
	 * Affecte une valeur à mEmailInputValue.
	 *
	 * @param text
	 */
	public void setEmailInputValue(String text) {
		// Null values are ignored, so the last non-null email stays available for the lostPassword
		// link.
		if (text != null) {
			mEmailInputValue = text;
		}
	}

	/**
	 * Gestion de la partie connexion de Facebook. *
	 */
	private void facebookConnect() {

		displayLoader();
		SdkLogging.info(TAG, "start facebook connect");
		// Read permissions come from the string array resource passSdk_facebook_readPermissions.
		List<String> permissions = Arrays.asList(SdkUtils.getResStrArray(this, "passSdk_facebook_readPermissions"));
		SdkLogging.info(TAG, "Permissions supplémentaires : " + permissions);

		final LoginManager manager = LoginManager.getInstance();

		if (manager != null) {
			CallbackManager callbackManager = mPassSdkFacebookCallBackManager;
			FacebookCallback<LoginResult> callback =
					new FacebookCallback<LoginResult>() {

						@Override public void onSuccess(LoginResult loginResult) {
							displayLoader();

							SdkLogging.info(TAG, "LoginButton FacebookCallback onSuccess : " +
																		 "FB Session opened. Permissions : " + loginResult.accessToken.b);

							if (loginResult.accessToken != null) {
								SdkLogging.info(TAG, "Access Token: " + loginResult.accessToken);
								startFacebookConnect(loginResult);
							}
						}

						@Override public void onCancel() {
							SdkLogging.info(TAG, "LoginButton FacebookCallback onCancel : La session Facebook " +
							                                        "a été fermée");
						}

						@Override public void onError(FacebookException error) {
							SdkLogging.info(TAG, "LoginButton FacebookCallback onError: " + error.getMessage());
							// A login error ends the activity with 2448, the same code used when
							// the server rejects the Facebook token.
							setResult(2448);
							finish();
						}
					};

			// enregistrement du callback de login auprès du callbackManager
			if (!(callbackManager instanceof CallbackManagerImpl)) {
				throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
			}
			CallbackManagerImpl callbackManagerImpl = (CallbackManagerImpl) callbackManager;
			int loginRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
			LoginCallbackAdapter adapter = new LoginCallbackAdapter(manager, callback);
			Validate.notNull(adapter, "callback");
			callbackManagerImpl.callbacks.put(loginRequestCode, adapter);

			// Starts the Facebook login flow, whose result comes back through onActivityResult.
			manager.logInWithReadPermissions(this, permissions);
		} else {
			SdkLogging.error(TAG, "Impossible d'instancier le login manager");
		}
	}

	/**
	 * Authentification sur le webservice PASS en utilisant un session facebook.
	 *
	 * @param login
	 */
	private void startFacebookConnect(LoginResult login) {

		// The string read from the access token, if any, is what goes to the server; an empty or
		// null value skips the call entirely, and debug output masks it as ***.
		final String accessToken = (login.accessToken != null) ? login.accessToken.d : null;

		SdkLogging.debug(TAG, "facebook: session=[" + mPassSdkFacebookCallBackManager.toString() + "], " +
				   "accessToken=[" + (accessToken != null ? "***" : null) + "].");
		if (!SdkUtils.isEmptyString(accessToken)) {
			PassApiClient.accessTokenLoginPartner(this, PassManager.getPassSdkConfig(), "FB",
					accessToken, new PassCallbackInterface.PassCallBackLoginPartner() {

						@Override public void callback(AuthResponse authResponse) {
							dismissLoader();
							// Success with error code 9 ends with 2059, the code the
							// inactiveAccount link also sets; other successes give RESULT_OK and
							// failures 2448.
							if (authResponse.isSuccess()) {
								if (authResponse
											.getErrorCode() == 9) {
									setResult(2059);
								} else {
									setResult(Activity.RESULT_OK);
								}
							} else {
								setResult(2448);
							}
							AbstractWebViewActivity.this.finish();
						}
					});
		}
	}



	/**
	 * Gestion de la partie connexion de Google.
	 */
	private void googleConnect() {

		// ajoute la possibilité de la popup google play service.
		SdkLogging.info(TAG, "start google connect");

		int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Any status other than SUCCESS shows the services error dialog and no sign-in starts.
		if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
			// Google Play Services is not available (message si on le souhaite)
			GooglePlayServicesUtil.getErrorDialog(
					googlePlayServicesAvailable, this, RECOVER_FROM_PLAY_SERVICES_ERROR).show();
		} else {

			// options de connexion Google
			GoogleSignInOptions.a signinBuilder =
					new GoogleSignInOptions.a(GoogleSignInOptions.d);
			signinBuilder.a.add(GoogleSignInOptions.b);
			GoogleSignInOptions.a options = signinBuilder.b();

			// enableAutoManage with this activity as listener routes connection failures to
			// onConnectionFailed, which reconnects through this same mGoogleApiClient.
			mGoogleApiClient = new SmartLockApiClient.ApiClientBuilder(	this)
					.addApi(CredentialsClient.SIGN_IN_API, options.c())
					.enableAutoManage(this, this)
					.build();

			Intent signInIntent =
					CredentialsClient.SIGN_IN_CLIENT.getSignInIntent(mGoogleApiClient);
			// The outcome arrives in onActivityResult under RC_SIGN_IN.
			startActivityForResult(signInIntent, RC_SIGN_IN);
		}
	}

	/**
	 * Connection au webservice par google info envoyées par google : email +
	 * nom + prénom + google plus id
	 *
	 * @param result
	 */
	private void startGoogleSignIn(GoogleSignInResult result) {
		// A null or unsuccessful result is dropped without setting a result or closing the
		// activity.
		if ((result != null) && result.status
															.isSuccess()) {
			new GoogleConnectTask(this, result)
									.execute(new Void[] {});
		}
	}

	/**
	 * Fin de la connexion Google : ferme l'activité avec le code donné.
	 *
	 * @param result
	 */
	public void endGoogleConnect(int result) {
		// suppression du dialog
		dismissLoader();
		// The given code becomes this activity's result unchanged.
		setResult(result);
		finish();
	}


}
