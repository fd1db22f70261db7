package fr.evrenex.cansso.sdkandroid.protocol;

/**
 * Codes envoyée dans l'intent pour indiquer quelle api lancer.
 * 
 */
public class RequestCode
{

	/** Appels des api sollicités de l'ancien sdk (WebViews,...) **/
	public static final int SDK_PROTOCOL = 2068;

	/** Appel à l'api d'authentification **/
	public static final int AUTHENTICATION = 2049;

	/** Appel à l'api de contrôle d'accès abonné **/
	public static final int SUBSCRIBER_ACCESS_CONTROL = 2050;

	/** Appel à l'api d'envoi de la demande d'oubli de mot de passe **/
	public static final int LOST_PASSWORD = 2051;

	/** Appel à l'api d'envoi de la demande d'activation du compte **/
	public static final int SEND_ACTIVATION = 2052;

	/** Appel à l'api de création d'un compte utilisateur **/
	public static final int REGISTRATION = 2053;

	/** Appel à l'api de changement de mot de passe **/
	public static final int EDIT_PASSWORD = 2054;

	/** Appel à l'api de changement d'identifiant utilisateur (p.i. l'email) **/
	public static final int EDIT_EMAIL = 2055;

	/** Appel à l'api de connect facebook **/
	public static final int FACEBOOK_CONNECT = 2056;

	/** Appel à l'api de création d'un compte client en une étape **/
	public static final int ONE_STEP_REGISTRATION = 2057;

	/** Authentification asynchrone (Client out service) **/
	public static final int AUTHENTICATION_COS = 2058;

	/** Déconnexion utilisateur **/
	public static final int LOGOUT = 2069;
}
