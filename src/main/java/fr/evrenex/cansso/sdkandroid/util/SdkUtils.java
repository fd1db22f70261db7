package fr.evrenex.cansso.sdkandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.RequestCode;
import fr.evrenex.cansso.sdkandroid.protocol.ResultCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import unnamed.GoogleAuthException;
import unnamed.GoogleTokenProvider;
import unnamed.GooglePlayServicesError;
import unnamed.LoginManager;

/**
 * Collection de méthodes utilitaires utilisées par toutes les classes du SDK.
 * 
 */
public class SdkUtils {

	/** Le log tag utilisée par les classes du package util. */
	public static final String TAG = "PassSdkUtils";

	/** Type GSM */
	private static final String TYPE_GSM = "GSM";

	/**
	 * Le store de préférences privé du SDK.
	 */
	private static final String SHARED_PREF_FILENAME = "passSdk.xml";

	/** Erreur non connecté. */
	private static final String TYPE_NOT_CONNECTED = "TYPE_NOT_CONNECTED";

	/** Type wifi */
	private static final String TYPE_WIFI = "WIFI";

	/** Type ethernet */
	private static final String TYPE_ETHERNET = "ETHERNET";

	/**
	 * Transforme un {@link InputStream} en {@link String}, utile pour transformer un body de
	 * réponse HTTP en chaîne de caractères par exemple.
	 * 
	 * @param pInputStream
	 *            le {@link InputStream} à transformer
	 * @return le {@link String} correspondant au {@link InputStream}
	 */
	public static String inputStreamToString(InputStream pInputStream) {
		// Line breaks are dropped, so a multi-line body is joined into one line; the platform
		// default charset is used.
		BufferedReader r = new BufferedReader(new InputStreamReader(pInputStream));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				sb.append(line);
			}
		}
		catch (IOException e) {
			// On a read error the text read so far is returned, not null. The stream is not closed
			// here.
			SdkLogging.error(TAG, "Une erreur s'est produite lors de la lecture d'un InputStream.", e);
		}
		return sb.toString();
	}

	/**
	 * Fournit la clef textuelle sous forme de chaîne de caractères du code de requête donné pour les logs
	 * 
	 * @return la clef correspondant au code de requête donné
	 */
	public static String getRequestCodeStr(int pCodeOfInt) {
		String getIntConstFromCodeStr = getIntConstFromCodeStr(RequestCode.class, pCodeOfInt);
		return getIntConstFromCodeStr == null ? "requestCode=[" + pCodeOfInt + "] non géré" : getIntConstFromCodeStr;
	}

	/**
	 * Fournit la clef textuelle sous forme de chaîne de caractères du code de résultat donné pour les logs.
	 * 
	 * @return la clef correspondant au code de résultat donné
	 */
	public static String getResultCodeStr(int pCodeOfInt) {
		String getIntConstFromCodeStr = getIntConstFromCodeStr(ResultCode.class, pCodeOfInt);
		return getIntConstFromCodeStr == null ? "resultCode=[" + pCodeOfInt + "] non géré" : getIntConstFromCodeStr;
	}

	/**
	 * Fournit la clef textuelle associée à une valeur int dans les classes
	 * {@link ResultCode} et {@link RequestCode}.
	 * 
	 * @param pClass
	 *            la classe et alors {@link ResultCode} ou {@link RequestCode}
	 *            utilisées pour la recherche
	 * @param pCodeOfInt
	 *            le code à rechercher
	 * @return la clef textuelle ou rien s'il n'y a pas de clef
	 */
	private static String getIntConstFromCodeStr(Class<?> pClass, int pCodeOfInt) {
		String valueToReturn = null;

		// Only public static final fields are matched; the first field whose value equals the code
		// wins, so duplicate values resolve to the earlier declared field.
		Field[] declaredFields = pClass.getDeclaredFields();
		for (Field field : declaredFields) {
			final int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && Modifier.isFinal(modifiers)) {
				// c'est bien un Integer
				try {
					// Fields that are not int (or convertible to int) throw here and are skipped
					// silently.
					int fieldInt = field.getInt(null);
					if (fieldInt == pCodeOfInt) {
						valueToReturn = field.getName();
						break;
					}
				}
				catch (Exception e) {

				}
			}
		}
		return valueToReturn;
	}

	// *****************************************************************
	// RESOURCES - Méthodes d'accès aux ressources du SDK.
	// *****************************************************************

	/**
	 * Récupère et renvoie la string donnée.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode a été appelée
	 * @param pResourceName
	 *            le nom de la string à récupérer
	 * @return la valeur de la string ou null si elle n'existe pas
	 */
	public static String getResStr(Context pContext, String pResourceName) {
		Resources resources = pContext.getResources();
		// Resources are looked up by name in the host application's package; an identifier of 0
		// means not found.
		int resourceIdentifier = resources.getIdentifier(pResourceName, "string", pContext.getPackageName());
		String valueToReturn;
		if (resourceIdentifier != 0) {
			valueToReturn = pContext.getResources().getString(resourceIdentifier);
		}
		else {
			SdkLogging.error(TAG, "Impossible de trouver la string [" + pResourceName + "] dans les ressources !");
			valueToReturn = null;
		}
		return valueToReturn;
	}

	/**
	 * Tente d'extraire un entier depuis une string de ressources. Si l'extraction échoue, renvoie la valeur
	 * de
	 * défaut fournie.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode a été appelée
	 * @param pResourceName
	 *            le nom de la string à récupérer
	 * @param pDefaultValue
	 *            la valeur par défaut à retourner en cas d'échec de l'extraction int
	 * @return la valeur de la string sous forme d'int si elle existe, la valeur
	 *         pDefaultValue sinon ou si l'extraction a échouée
	 */
	public static int getResInt(Context pContext, String pResourceName, int pDefaultValue) {

		// Missing resources and non-numeric text both fall back to the default value.
		String resStr = SdkUtils.getResStr(pContext, pResourceName);
		int connectTimeout = pDefaultValue;

		if (resStr != null) {
			try {
				connectTimeout = Integer.parseInt(resStr);
			}
			catch (NumberFormatException e) {
				SdkLogging.error(TAG, "Impossible de transformer en entier la ressource [" + pResourceName + "]=["
						+ resStr + "] : ", e);
			}
		}
		return connectTimeout;
	}

	/**
	 * Récupère une string avec un nom lié à l'environnement courant à partir des ressources. On considère qu'une clé
	 * liée à un environnement particulier contient le mot-clé %ENV%. Comme ce mot-clé est générique, il faut utiliser
	 * cette méthode utilitaire qui remplace %ENV% par la valeur d'environnement du SDK.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode a été appelée
	 * @param pResourceName
	 *            le nom de la string à récupérer
	 * @return la valeur de la string ou null si elle n'existe pas
	 */
	public static String getEnvRelatedResStr(Context pContext, String pResourceName) {
		// For example "url.%ENV%" becomes "url.PREPROD" on a PREPROD config; if that key is
		// missing the PROD key is used instead.
		String actualValueStr = SdkUtils.getResStr(pContext,
				pResourceName.replace("%ENV%", PassManager.getPassSdkConfig().getConfigPlatform().name()));
		if (actualValueStr == null) {
			actualValueStr = SdkUtils.getResStr(pContext, pResourceName.replace("%ENV%", "PROD"));
		}
		return actualValueStr;
	}

	/**
	 * Récupère et renvoie l'array donné.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode a été appelée
	 * @param pResourceName
	 *            le nom de l'array à récupérer
	 * @return la valeur de l'array ou null si elle n'existe pas
	 */
	public static String[] getResStrArray(Context pContext, String pResourceName) {
		Resources resources = pContext.getResources();
		int resourceIdentifier = resources.getIdentifier(pResourceName, "array", pContext.getPackageName());
		String[] valueToReturn = null;
		if (resourceIdentifier != 0) {
			valueToReturn = pContext.getResources().getStringArray(resourceIdentifier);
		}
		else {
			SdkLogging.error(TAG, "Impossible de trouver l'array [" + pResourceName + "] dans les ressources !");
		}
		return valueToReturn;
	}

	/**
	 * Récupère et renvoie l'array donné.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode a été appelée
	 * @param pResourceName
	 *            le nom de l'array à récupérer
	 * @return la valeur de l'array ou array nulle si elle n'existe pas
	 */
	public static int[] getResIntegerArray(Context pContext, String pResourceName) {
		Resources resources = pContext.getResources();
		int resourceIdentifier = resources.getIdentifier(pResourceName, "array", pContext.getPackageName());
		int[] valueToReturn;
		if (resourceIdentifier != 0) {
			valueToReturn = pContext.getResources().getIntArray(resourceIdentifier);
		}
		else {
			SdkLogging.error(TAG, "Impossible de trouver l'array [" + pResourceName + "] dans les ressources !");
			// Unlike getResStrArray, a missing array gives an empty array rather than null.
			valueToReturn = new int[0];
		}
		return valueToReturn;
	}

	// *****************************************************************
	// AUTRES - Méthodes utilitaires diverses
	// *****************************************************************

	/**
	 * Détermine si l'URL pointe vers un domaine Pass. On considère que c'est le cas si c'est une URL relative au
	 * domaine. Ce domaine est fourni en paramètre.
	 * 
	 * @param pDefaultDomain
	 *            le domaine, pour comparaison
	 * @param pURLString
	 *            l'URL à tester, on suppose que c'est une string valide
	 * @return vrai si l'URL pointe vers un domaine Pass
	 */
	public static boolean isPassLink(String pDefaultDomain, String pURLString) {
		boolean isPassLink = false;
		String[] urlArray = pURLString.split("/");
		if (urlArray.length >= 3 && urlArray[2].equals(pDefaultDomain)) {
			isPassLink = true;
		}
		return isPassLink;
	}

	/**
	 * Permet de formater les messages d'erreur et d'information de l'application
	 * étant donné que certains retours à la ligne et autres sont des variables
	 * du type "~br~" et "~slash~".
	 * 
	 * @param pInputValue
	 *            le message d'entrée à formater.
	 * @return le objet Spanned correspondant.
	 */
	public static Spanned formatMessage(String pInputValue) {
		String bracketBR = "~br~";
		String replacementBR = "<br/>";
		String bracketSlash = "~slash~";
		String replacementSlash = "/";
		String space = " ";
		String nonBreakingSpace = "&nbsp;";
		// A space before ':' becomes a non-breaking space so that the colon does not wrap onto its
		// own line.
		String inputValue = pInputValue.replace(bracketBR, replacementBR).replace(bracketSlash, replacementSlash)
				.replace(space + ":", nonBreakingSpace + ":");
		Spanned s = Html.fromHtml(inputValue);

		return s;
	}

	/**
	 * Indicate whether we are online or offline.
	 * 
	 * @param pContext
	 *            The context from which we get the application context
	 * @return boolean
	 */
	public static boolean isOnline(Context pContext) {
		boolean online;
		try {
			ConnectivityManager cm = (ConnectivityManager) pContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null) {
				online = false;
			}
			else {
				if (netInfo.isConnected()) {
					// Compared with ==, which works only because getType returns these very
					// constants.
					if (SdkUtils.getType(pContext) == TYPE_GSM) {
						String mobileConnectionType = SdkUtils.getMobileConnectionType(pContext);
						// A 2G connection, including an unknown network type, counts as offline.
						if (mobileConnectionType.equals("2G")) {
							online = false;
						}
						else {
							online = true;
						}
					}
					else {
						online = true;
					}
				}
				else {
					online = false;
				}
			}
		}
		catch (Exception e) {
			// Any failure, for example a missing permission, counts as offline.
			online = false;
		}
		SdkLogging.warn(TAG, "isOnline: " + online);
		return online;
	}

	/**
	 * Get the conectivity status.
	 * 
	 * @return the conectivity status
	 */
	private static String getType(Context pContext) {

		// 1.) Get connectivity manager.
		ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 2.) Get information of each type.
		NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		// Checked in order ethernet, wifi, mobile; the first connected type wins.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// 3.) Find the connection type by verifying the availability.
		// Ethernet
		if ((ethernet != null) && (ethernet.isAvailable())
				&& (ethernet.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
			return TYPE_ETHERNET;
		}

		//Wifi
		if ((wifi != null) && (wifi.isAvailable())
				&& (wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
			return TYPE_WIFI;
		}

		// Gsm
		if ((mobile != null) && (mobile.isAvailable())
				&& (mobile.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
			return TYPE_GSM;
		}

		return TYPE_NOT_CONNECTED;
	}

	/**
	 * Get Mobile Connection Type.
	 * The connection will be 2G, 3G or 4G
	 * 
	 * @param pContext
	 *            the context
	 * 
	 */
	private static String getMobileConnectionType(Context pContext) {
		// 2G is also the result when the telephony service fails, which makes isOnline report
		// offline.
		String MobileConnectionType = "2G";

		try {

			// Get information of service of network.
			final TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);

			/**
			 * There are three types of connection:
			 * 2 G(EDGE, GPRS),
			 * 3G(HSDPA, HSPA, EVDO, EVDO_0, EVDO_A,
			 * 4G(LTE)
			 */
			switch (telephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					MobileConnectionType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					MobileConnectionType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					MobileConnectionType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					MobileConnectionType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					MobileConnectionType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					MobileConnectionType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_GSM:
					MobileConnectionType = "2G";
					break;
				// EHRPD is counted as 3G even though it is listed among the 2G cases.
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					MobileConnectionType = "3G";
					break;
				// --- 3G
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					MobileConnectionType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					MobileConnectionType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					MobileConnectionType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					MobileConnectionType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					MobileConnectionType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					MobileConnectionType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					MobileConnectionType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					MobileConnectionType = "3G";
					break;
				// --- 4G
				case TelephonyManager.NETWORK_TYPE_LTE:
					MobileConnectionType = "4G";
					break;
				default:
					MobileConnectionType = "4G";

			}
		}
		catch (Exception e) {}
		return MobileConnectionType;
	}

	/**
	 * Récupère le nom de domaine principal à partir d'une url.
	 * 
	 * @param pUrl
	 *            l'url à analyser
	 * @return le domaine
	 */
	public static String getDomain(String pUrl) {
		String domain = null;
		if (pUrl != null && !pUrl.trim().isEmpty()) {
			try {
				String[] splitUrl = pUrl.split("/");
				String urlWithoutScheme = splitUrl[2];
				String[] splitUrlWithoutScheme = urlWithoutScheme.split("\\.");
				int splitUrlWithoutSchemeLength = splitUrlWithoutScheme.length;
				domain = "." + splitUrlWithoutScheme[splitUrlWithoutSchemeLength - 2] + "."
						+ splitUrlWithoutScheme[splitUrlWithoutSchemeLength - 1];
			}
			catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
				SdkLogging.warn(SdkUtils.TAG, "Pas possible d'extraire un domaine de [" + pUrl + "]!");
			}
		}
		return domain;
	}

	// *****************************************************************
	// SHARED PREFERENCES - Méthodes standardisées pour lire et écrire dans les
	// préférences du SDK.
	// *****************************************************************

	/**
	 * Retourne la préférence donnée dans le store de préférences dédié au SDK, ou la valeur par défaut si
	 * elle n'y est pas.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode a été appelée
	 * @param pPreferencePropertyName
	 *            le nom de la préférence à aller chercher
	 * @param pDefaultValue
	 *            la valeur par défaut à retourner si la propriété n'est pas dans les préférences
	 * @return la valeur de la propriété ou la valeur par défaut si la propriété n'existe pas dans
	 *         les préférences
	 */
	public static String getSharedPreference(Context pContext, String pPreferencePropertyName, String pDefaultValue) {
		SharedPreferences preferences = pContext.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
		String preferenceValue = preferences.getString(pPreferencePropertyName, pDefaultValue);
		return preferenceValue;
	}

	/**
	 * Enregistre les préférences passées en paramètre dans le store de préférences dédié au SDK.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode a été appelée
	 * @param pPreferencePropertyName
	 *            le nom de la préférence à aller chercher
	 * @param pPreferenceValue
	 *            la valeur de la préférence (null équivaut à removeSharedPreference)
	 */
	public static void setSharedPreference(Context pContext, String pPreferencePropertyName, String pPreferenceValue) {

		SharedPreferences preferences = pContext.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
		// Putting null as the value removes the key; apply writes asynchronously.
		preferences.edit().putString(pPreferencePropertyName, pPreferenceValue).apply();

	}

	/**
	 * Efface une préférence du store de préférences du SDK.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode a été appelée
	 * @param pPreferencePropertyName
	 *            le nom de la préférence à effacer
	 */
	public static void removeSharedPreference(Context pContext, String pPreferencePropertyName) {
		SharedPreferences preferences = pContext.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
		preferences.edit().remove(pPreferencePropertyName).apply();
	}

	/**
	 * Returns {@code true} if the string is null, 0-length or contains only whitespace.
	 * 
	 * @param str
	 *            the string to be examined
	 * @return {@code true} if str is null, zero length or whitespace only
	 */
	public static boolean isEmptyString(CharSequence str) {
		if (str == null || str.length() == 0)
			return true;
		else {
			int charCount = str.length();
			int i = 0;
			while (i < charCount) {
				if (!Character.isWhitespace(str.charAt(i)))
					break;
				i++;
			}
			// True when every character is whitespace, for example "  \t".
			return (i == charCount)? true : false;
		}
	}

	/**
	 * Fournit la valeur de la version du SDK à afficher dans le champ 'appVersion' des
	 * formulaires du SDK.
	 * 
	 * @return la valeur de la version pour le serveur
	 */
	public static String getVersionForWebviews(Context pContext) {
		// Needs at least "major.minor"; a minor of one digit is padded, so "3.5.1" gives "3.05". A
		// missing resource or no dot throws.
		String[] splitVersionString = getResStr(pContext, "passSdk.VERSION").split("\\.");
		String version = splitVersionString[0];
		String minorVersion = splitVersionString[1];
		if (minorVersion.length() == 1) {
			minorVersion = "0" + minorVersion;
		}
		version += "." + minorVersion;
		return version;
	}

	/**
	 * Met à null les données d'utilisateur connecté.<br/>
	 * Supprime le fichier de cookies.<br/>
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode est appelée
	 * @return vrai si l'user a bien été déconnecté du SDK.
	 */
	public static boolean logoutUserFromSdk(Context pContext) {

		boolean userLogOff = false;
		String[] filePathArray = pContext.fileList();
		for (String filePath : filePathArray) {
			// Logout happens only if the userData.ser file exists; otherwise nothing is cleared
			// and false is returned.
			if ("userData.ser".equals(filePath)) {
				pContext.deleteFile("userData.ser");
				userLogOff = PassManager.setAuthResponse(pContext, null);
				googleLogout(pContext);
				facebookLogout();
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(pContext);
				cookieSyncManager.startSync();
				CookieManager cookieManager = CookieManager.getInstance();
				// Every WebView cookie is removed, not just the SDK's own, between starting and
				// stopping the sync.
				cookieManager.removeAllCookie();
				cookieSyncManager.stopSync();
				break;
			}
		}
		return userLogOff;
	}

	/**
	 * Déconecte l'utilisateur connecté de Facebook.
	 */
	private static void facebookLogout() {

		//Suppression de la session FB actuelle
		if (LoginManager.getInstance() != null) {
			LoginManager.getInstance().logOut();
		}
		else {
			SdkLogging.error("PassSdkManager", "facebookLogout: Impossible d'instancier le login manager");
		}
	}

	/**
	 * Déconecte l'utilisateur connecté de gplus.
	 * 
	 * @param pContext
	 *            le contexte dans lequel la méthode est appelée
	 */
	private static void googleLogout(Context pContext) {
		String accessToken = PassManager.getAccess_token(pContext);
		// The token is revoked only for accounts whose social network is "GP", compared
		// case-insensitively.
		if (accessToken != null && "GP".equalsIgnoreCase(PassManager.getSocial_network(pContext))) {
			// Google Plus Account.
			try {
				//Suppression de la connexion à Google + côté client
				GoogleTokenProvider.clearToken(pContext, accessToken);
			}
			catch (GooglePlayServicesError e) {
				SdkLogging.error("PassSdkManager", "GooglePlayServices n'est pas disponible: ", e);
			}
			catch (GoogleAuthException e) {
				SdkLogging.error("PassSdkManager", "Erreur d'authentification à Google: ", e);
			}
			catch (IOException e) {
				SdkLogging.error("PassSdkManager",
						"Une erreur non prévue s'est produite pendant la déconnexion à Google: ", e);
			}
		}
	}

	/**
	 * Retourne le timeout configuré par l'app.
	 * 
	 * @param pContext
	 *            le context
	 * @return le timeout
	 */
	public static String getTimeout(Context pContext) {
		String timeout = getResStr(pContext, "passSdk.connectTimeout");
		// Returned as text, in seconds, with the same default of 20 used by getConnection.
		return timeout != null ? timeout : "20";
	}
}
