package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Représentation interne au SDK des données suivantes :<br>
 * l'objet userData (dans la réponse à l'authentification), les infos stockées dans les préférences (SharedPreferences).
 * 
 */
public class UserData implements Serializable
{
	private static final long serialVersionUID = 2866085519929644323L;

	/**
	 * Bit flags tested against a numeric activation_status. For example, status 24 (8 + 16) counts
	 * as activated by both email and SMS.
	 */
	private static final int ACTIVATED_BY_EMAIL = 8;
	private static final int ACTIVATED_BY_SMS = 16;
	private static final int ACTIVATED_BY_OAUTH2_PARTNER = 32;

	/**
	 * Special status values that are never read as bit masks; see testActivationStatus.
	 */
	private static final int ACTIVE_ACCOUNT_WITH_ALL_DATA = 1;
	private static final int INACTIVE_ACCOUNT_WITH_ALL_DATA = 2;
	private static final int ACTIVE_ACCOUNT_WITHOUT_PASSWORD = 21;
	private static final int ACTIVE_ACCOUNT_WITH_EMAIL_ONLY = 22;

	private final int subscriberId;
	private final String email;
	private final int auth_level;
	private final String activation_status;
	private final String fname;
	private final String lname;
	private final int gender;
	private final String cgaNumber;
	private final String cgaNumberWeb;
	private final String postal_code;
	private final String mobile_phone;
	private final String nickname;
	private final boolean is_optin;
	private final boolean notification_sms;
	private final String isoCountryCode;
	private final String label_Zone;
	private final boolean isSubscriber;
	private final String social_network;

	private final String social_ref;

	private final String access_token;
	private final String macroEligibility;
	private final String microEligibility;
	private final String sasbb_rights;
	private final String epgid;
	private final String epgid_cat5;
	private final String epgid_hybrid;
	private final String epgid_OTT;
	private final String extrainfo;
	private final String vectCode;
	private final String vectCode_OTT;
	private final String cos_subscriber_number;
	private final String zone_time;
	private final String cos_zone;
	private final String partner;
	private final String partnerType;

	public UserData(final JSONObject userDataJSONObject)
	{
		// "accountId" wins over the older "subscriberId" key; -1 when neither is present.
		this.subscriberId = userDataJSONObject.optInt("accountId", userDataJSONObject.optInt("subscriberId", -1));
		this.email = userDataJSONObject.optString("email", null);
		this.auth_level = userDataJSONObject.optInt("auth_level", 0);

		this.activation_status = userDataJSONObject.optString("activation_status", null);

		this.fname = userDataJSONObject.optString("fname", null);
		this.lname = userDataJSONObject.optString("lname", null);
		this.gender = userDataJSONObject.optInt("gender", 1);
		// "personId" wins over the older "cgaNumber" key.
		this.cgaNumber = userDataJSONObject.optString("personId", userDataJSONObject.optString("cgaNumber", null));
		this.cgaNumberWeb = userDataJSONObject.optString("cgaNumberWeb", null);
		this.postal_code = userDataJSONObject.optString("postal_code", null);
		this.mobile_phone = userDataJSONObject.optString("mobile_phone", null);
		this.nickname = userDataJSONObject.optString("nickname", null);
		this.is_optin = userDataJSONObject.optBoolean("is_optin", false);
		this.notification_sms = userDataJSONObject.optBoolean("notification_sms", false);
		this.isoCountryCode = userDataJSONObject.optString("IsoCountryCode", null);
		this.label_Zone = userDataJSONObject.optString("Label_Zone", null);
		this.isSubscriber = userDataJSONObject.optBoolean("isSubscriber", false);
		this.partner = userDataJSONObject.optString("partner", null);
		this.partnerType = userDataJSONObject.optString("partnerType", null);

		this.social_network = userDataJSONObject.optString("social_network", null);
		this.social_ref = userDataJSONObject.optString("social_ref", null);
		this.access_token = userDataJSONObject.optString("access_token", null);
		this.macroEligibility = userDataJSONObject.optString("macroEligibility", null);
		this.microEligibility = userDataJSONObject.optString("microEligibility", null);
		this.sasbb_rights = userDataJSONObject.optString("sasbb_rights", null);
		this.epgid = userDataJSONObject.optString("epgid", null);
		this.epgid_cat5 = userDataJSONObject.optString("epgid_cat5", null);
		this.epgid_hybrid = userDataJSONObject.optString("epgid_hybrid", null);
		this.epgid_OTT = userDataJSONObject.optString("epgid_OTT", null);
		this.extrainfo = userDataJSONObject.optString("extrainfo", null);
		this.vectCode = userDataJSONObject.optString("vectCode", null);
		this.vectCode_OTT = userDataJSONObject.optString("vectCode_OTT", null);
		this.cos_subscriber_number = userDataJSONObject.optString("cos_subscriber_number", null);
		this.zone_time = userDataJSONObject.optString("zone_time", null);
		this.cos_zone = userDataJSONObject.optString("cos_zone", null);
	}

	/** Returns the access token. **/
	public String getAccess_token()
	{
		return access_token;
	}

	public String getActivation_status()
	{
		return activation_status;
	}

	/**
	 * True if any of the email, SMS or OAuth2-partner activation bits applies.
	 */
	public boolean isActived()
	{
		return isActivedEmail() || isActivedSms() || testActivationStatus(ACTIVATED_BY_OAUTH2_PARTNER);
	}

	public boolean isActivedEmail()
	{
		return testActivationStatus(ACTIVATED_BY_EMAIL);
	}

	public boolean isActivedSms()
	{
		return testActivationStatus(ACTIVATED_BY_SMS);
	}

	/**
	 * Returns the level of authentication.<br>
	 * <br>
	 * <table cellspadding="10" border="1">
	 * <tr>
	 * <th >Niveau d'authentification</th>
	 * <th >Valeur</th>
	 * </tr>
	 * <tr>
	 * <td>Authentification faible</td>
	 * <td>1</td>
	 * </tr>
	 * <tr>
	 * <td>Authentification moyenne</td>
	 * <td>2</td>
	 * </tr>
	 * <tr>
	 * <td>Authentification forte</td>
	 * <td>3</td>
	 * </tr>
	 * </table>
	 * 
	 * @return Integer//
	 */
	public int getAuth_level()
	{
		return auth_level;
	}

	/**
	 * Numéro de la {@link CgaNumber} de l'abonné FREE.
	 * 
	 * @deprecated : remplacé par {@link #getPersonId()}
	 **/
	@Deprecated
	public String getCgaNumber()
	{
		return cgaNumber;
	}

	/** Numero CGA du Personinfo **/
	public String getPersonId()
	{
		return getCgaNumber();
	}

	/** CGANumber de webFree pour les user webfree **/
	public String getCgaNumberWeb()
	{
		return cgaNumberWeb;
	}

	/** Email renseigné de l'abonné FREE. **/
	public String getEmail()
	{
		return email;
	}

	/** Information de l'état de la ligne d'un abonné FREE. **/

	public String getExtrainfo()
	{
		return extrainfo;
	}

	/** Informations personnel sur l'abonné FREE. **/

	public String getFname()
	{
		return fname;
	}

	/** Informations personnel sur l'abonné FREE. **/

	public int getGender()
	{
		return gender;
	}

	/** Indique si l'abonné FREE est opt-in. **/
	public boolean is_optin()
	{
		return is_optin;
	}

	/** Informations personnel sur l'abonné FREE. **/

	public String getLname()
	{
		return lname;
	}

	/** Code Macro Eligibilité. **/
	public String getMacroEligibility()
	{
		return macroEligibility;
	}

	/** Code micro eligibilité **/
	public String getMicroEligibility()
	{
		return microEligibility;
	}

	/** Mobile phone of the subscriber. **/
	public String getMobile_phone()
	{
		return mobile_phone;
	}

	/** Nickname if the subscriber. **/
	public String getNickname()
	{
		return nickname;
	}

	/** Option for notification via sms. **/
	public boolean isNotification_sms()
	{
		return notification_sms;
	}

	/** Postal code of the subscriber : Example: 75013 **/
	public String getPostal_code()
	{
		return postal_code;
	}

	/** Droits SASBB **/
	public String getSasbb_rights()
	{
		return sasbb_rights;
	}

	public String getSocial_network()
	{
		return social_network;
	}

	public String getSocial_ref()
	{
		return social_ref;
	}

	/** Identifiant unique d'un utilisateur sur le portail free mobile **/
	public int getSubscriberId()
	{
		return subscriberId;
	}

	/** Identifiant de l'account (nouveau nom : Identifiant unique d'un utilisateur sur le portail free mobile) **/
	public int getAccountId()
	{
		return getSubscriberId();
	}

	/** Vect code information **/
	public String getVectCode()
	{
		return vectCode;
	}

	/** EPGID CAT5 **/
	public String getEpgid_cat5()
	{
		return epgid_cat5;
	}

	/** Retourne l'EPGID pour le OTT/FREE APPS V2 **/
	public String getEpgid_OTT()
	{
		return epgid_OTT;
	}

	public String getEpgid()
	{
		return epgid;
	}

	public String getEpgid_hybrid()
	{
		return epgid_hybrid;
	}

	public String getVectCode_OTT()
	{
		return vectCode_OTT;
	}

	/** Retourne l'iso code du pays de l'abonné cos **/
	public String getIsoCountryCode()
	{
		return isoCountryCode;
	}

	/** Retourne le label de la zone de l'abonné **/
	public String getLabel_Zone()
	{
		return label_Zone;
	}

	/** Retourne le numero Abonné Cos **/
	public String getCos_subscriber_number()
	{
		return cos_subscriber_number;
	}

	/** Retourne le fuseau horaire de la zone de l'abonné **/
	public String getZone_time()
	{
		return zone_time;
	}

	/** Retourne le cos_zone **/
	public String getCos_zone()
	{
		return cos_zone;
	}

	public boolean isSubscriber()
	{
		return isSubscriber;
	}

	public String getPartner()
	{
		return partner;
	}

	public String getPartnerType()
	{
		return partnerType;
	}

	/**
	 * Rules: a null status counts as activated by email only. Status 1 counts as email only.
	 * Statuses 2, 21 and 22 match no bit. Any other number is tested as a mask, so status 40
	 * matches 8 and 32 but not 16. A non-numeric status is logged and matches nothing.
	 */
	protected boolean testActivationStatus(final int bitLevel)
	{
		boolean result = false;
		if (activation_status == null)
		{
			// The ACTIVE_ACCOUNT_WITH_ALL_DATA test here only matters if a caller passes 1 as
			// bitLevel; the public methods pass 8, 16 or 32.
			result = bitLevel == ACTIVATED_BY_EMAIL || bitLevel == ACTIVE_ACCOUNT_WITH_ALL_DATA;
		}
		else
		{
			try
			{
				final int status = Integer.parseInt(activation_status);

				switch (status)
				{
					case ACTIVE_ACCOUNT_WITH_ALL_DATA:
						result = bitLevel == ACTIVATED_BY_EMAIL;
						break;

					case ACTIVE_ACCOUNT_WITHOUT_PASSWORD:
					case INACTIVE_ACCOUNT_WITH_ALL_DATA:
					case ACTIVE_ACCOUNT_WITH_EMAIL_ONLY:
						break;

					default:
						result = ((status & bitLevel) == bitLevel);

				}
			}
			catch (final NumberFormatException e)
			{
				SdkLogging.error("PassSdkManager", "L'activation_status n'est pas un entier: [" + activation_status + "]");
			}

		}
		return result;
	}

}
