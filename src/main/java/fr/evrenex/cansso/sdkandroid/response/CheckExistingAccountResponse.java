package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A la réception d'une vérification d'existence de compte, un objet CheckExistingAccountResponse est disponible.<br>
 * Il indique si le compte existe déjà, ainsi que l'éventuelle erreur renvoyée par le serveur.
 * 
 */
public class CheckExistingAccountResponse implements ApiResponse
{
	private boolean mExistingAccount;
	private int mErrorCode;
	private String mErrorMessage;

	/**
	 * Not transient, unlike in AuthResponse; this class is not Serializable anyway.
	 */
	private Throwable mSdkError = null;

	public CheckExistingAccountResponse()
	{
	}

	public CheckExistingAccountResponse(final String jsonExistingAccountResponse)
	{
		JSONObject existingAccount;

		try
		{
			existingAccount = new JSONObject(jsonExistingAccountResponse);
			existingAccount = existingAccount.optJSONObject("response");
			// A missing "response" object gives errorCode -1 and existingAccount false.
			if (existingAccount == null)
			{
				existingAccount = new JSONObject();
			}

			mErrorCode = existingAccount.optInt("errorCode", -1);
			mErrorMessage = existingAccount.optString("errorMessage", "");
			// optBoolean without a default gives false when the key is missing or not a boolean.
			mExistingAccount = existingAccount.optBoolean("existingAccount");
		}
		catch (final JSONException ex)
		{
			SdkLogging.error("PassSdkManager", "Erreur lors de creation de l'objet ExistingAccount : ", ex);
			setSdkError(ex);
		}
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public String getErrorMessage()
	{
		return mErrorMessage;
	}

	public boolean getExistingAccount()
	{
		return mExistingAccount;
	}

	/** Permet de dire si la réponse est en succès. **/
	public boolean isSuccess()
	{
		return mErrorCode == 0;
	}

	/** Récupérer un éventuelle erreur interne au SDK (qui ne vient donc pas du serveur). **/
	public Throwable getSdkError()
	{
		return mSdkError;
	}

	public void setSdkError(final Throwable sdkError)
	{
		this.mSdkError = sdkError;
	}

}
