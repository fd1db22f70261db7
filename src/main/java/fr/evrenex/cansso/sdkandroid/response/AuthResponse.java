package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A la réception d'une authenication, un objet AuthResponse est disponible.<br>
 * L'objet AuthResponse contient les informations envoyées par le serveur lors de l'authentification (et qui auront
 * préalablement été parsées -du JSON- vers des objets Java).
 * 
 */
public class AuthResponse implements ApiResponse, Serializable
{
	private static final long serialVersionUID = -2548643722527273790L;

	private String mPassId;
	private UserData mUserData;
	private String mPassToken;
	private int mErrorCode;
	private String mErrorMessage;

	/**
	 * Transient, so the SDK error is lost when the response is serialized; only the server fields
	 * survive.
	 */
	private transient Throwable mSdkError = null;

	public AuthResponse()
	{
	}

	/**
	 * On a JSONException only the SDK error is set, and the fields keep their Java defaults (error
	 * code 0, null strings, null user data). Callers should check getSdkError() before reading the
	 * other fields.
	 */
	public AuthResponse(final String strJsonAuth)
	{
		JSONObject auth;
		JSONObject userData;

		try
		{
			auth = new JSONObject(strJsonAuth);
			auth = auth.optJSONObject("response");
			// A missing "response" object is parsed as empty, which gives errorCode -1, so such a
			// reply never counts as a success by code.
			if (auth == null)
			{
				auth = new JSONObject();
			}

			mErrorCode = auth.optInt("errorCode", -1);
			mErrorMessage = auth.optString("errorMessage", "");

			mPassId = auth.optString("passId", "");
			mPassToken = auth.optString("passToken", "");

			userData = auth.optJSONObject("userData");
			// Missing "userData" still yields a non-null UserData, with every field at its
			// default.
			if (userData == null)
			{
				userData = new JSONObject();
			}
			mUserData = new UserData(userData);
		}
		catch (final JSONException ex)
		{
			setSdkError(ex);
		}
	}

	/** Utilisé par le SDK **/
	public AuthResponse(final String passId, final String token, final UserData userData)
	{
		// Built locally by the SDK, so it is a success with code 0 and an empty message.
		this.mErrorCode = 0;
		this.mErrorMessage = "";
		this.mPassId = passId;
		this.mPassToken = token;
		this.mUserData = userData;
	}

	public String getPassId()
	{
		return mPassId;
	}

	public String getPassToken()
	{
		return mPassToken;
	}

	public UserData getUserData()
	{
		return mUserData;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}

	/** Permet de dire si la réponse est en succès. **/
	public boolean isSuccess()
	{
		// A non-zero code still counts as success when the server message starts with "Info :"; a
		// response carrying an SDK error never does.
		return mSdkError == null && (mErrorCode == 0 || (mErrorMessage != null && mErrorMessage.startsWith("Info :")));
	}

	/** Permet de dire si la réponse est une client out service **/
	public boolean isCos()
	{
		// A token with no passId marks a client out-of-service session.
		return SdkUtils.isEmptyString(mPassId) && !SdkUtils.isEmptyString(mPassToken);
	}

	/** Récupérer un éventuelle erreur interne au SDK (qui ne vient donc pas du serveur). **/
	@Override
	public Throwable getSdkError()
	{
		return mSdkError;
	}

	@Override
	public void setSdkError(final Throwable sdkError)
	{
		this.mSdkError = sdkError;
	}
}
