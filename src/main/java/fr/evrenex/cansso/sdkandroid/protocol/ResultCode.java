package fr.evrenex.cansso.sdkandroid.protocol;

/**
 * Codes de retours.<br>
 * 
 */
public class ResultCode
{
	/** Erreur Inconnue du SDK Ex: dans le processus d'authentification : impossible d'appeler le callback **/
	public static final int SDK_ERROR = 2049;

	/** Système indisponible. ex: erreur de connectivité, timeout http **/
	public static final int UNAVAILABLE_SYSTEM = 2050;

	/** Msg d'erreur de connexion indisponible remonté en json par le sdk **/
	public static final int CANT_CONNECT_TO_SERVER = 2051;

	/**
	 * Result codes share the 2049+ numeric range with RequestCode, so a value can only be read
	 * knowing whether it is a request or a result code.
	 */
	public static final int CLOSE_WEBVIEW = 2052;

	public static final int BACK_WEBVIEW = 2053;

	public static final int BACK_KEY_PRESSED = 2054;

	public static final int AUTHENTICATION_OK = 2058;

	public static final int SUBSCRIBER_ACCESS_CONTROL_OK = 2068;

	/**
	 * Values are not sequential, and 2059 sits between other groups; look up each constant by
	 * name, never by arithmetic on neighbours.
	 */
	public static final int ACTIVATION_ALERT_OK = 2060;

	// Retour du getUserInformation
	public static final int INACTIVE_ACCOUNT = 2059;

	public static final int LOST_PASSWORD_OK = 2078;

	public static final int SEND_ACTIVATION_OK = 2088;

	// Retour du register
	public static final int REGISTRATION_OK = 2098;
	public static final int PASSWORD_CHANGE_OK = 2108;
	public static final int CHANGE_EMAIL_OK = 2118;
	public static final int GET_RIGHTS_OK = 2129;
	public static final int GET_RIGHTS_ON_ERROR = 2130;
	public static final int REFUSE_ACTIVATION_SMS = 2128;

	// Retour de l'authentification
	public static final int NOT_INACTIVE_ACCOUNT = 2249;
	public static final int USER_IS_UNKNOWN = 2250;
	public final static int AUTH_LEVEL_NOT_SUFFICIENT = 2248;

	/** Retour de SdkProtocol : deconnexion **/
	public static final int LOGOUT_SUCCESS = 2258;
	public static final int LOGOUT_NO_IDENTITY = 2259;

	// Reponse facebook connect
	public static final int FACEBOOK_CONNECT_ERROR = 2448;
	/**
	 * -1 is the same value as Android's Activity.RESULT_OK, unlike every other code here.
	 */
	public static final int FACEBOOK_CONNECT_OK = -1;

	// Réponse google connect
	public static final int GOOGLE_CONNECT_OK = 2458;
	public static final int GOOGLE_CONNECT_ERROR = 2459;

	// Réponse OAuth2 connect
	public static final int OAUTH2_CONNECT_OK = 2548;
	public static final int OAUTH2_CONNECT_ERROR = 2549;

}
