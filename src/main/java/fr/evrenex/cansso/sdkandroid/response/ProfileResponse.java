/*
 * Holds the outcome of a profile API call: a string error code and message, plus a typed payload T
 * that the caller supplies rather than one parsed from the JSON. The static helpers turn the
 * server's response value into one Profile or a list of them, returning null on any failure.
 * Success means the code PR0 or a message starting with Info :. A parse failure in the JSON
 * constructor leaves the fields null and records the exception as the SDK error.
 */
package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stocke le retour d'un appel aux api de profils
 * 
 */
public class ProfileResponse<T> implements ApiResponse
{
	private String mErrorCode;
	private String mErrorMessage;
	private T mResponse;

	private transient Throwable mSdkError = null;

	public ProfileResponse()
	{
	}

	/**
	 * Builds a response that is already successful: code PR0 makes isSuccess true without any
	 * server JSON.
	 */
	public ProfileResponse(final T profileInfo)
	{
		this.mErrorCode = "PR0";
		this.mErrorMessage = "Success";
		this.mResponse = profileInfo;
	}

	/**
	 * Only errorCode and errorMessage are read from strJsonProfile, and absent keys become empty
	 * strings, so isSuccess is then false unless the message starts with Info :. If parsing
	 * throws, profileInfo is not stored and getResponse returns null.
	 */
	public ProfileResponse(final String strJsonProfile, final T profileInfo)
	{
		JSONObject responseJson;

		try
		{
			responseJson = new JSONObject(strJsonProfile);
			mErrorCode = responseJson.optString("errorCode", "");
			mErrorMessage = responseJson.optString("errorMessage", "");

			// Passage de l'objet
			this.mResponse = profileInfo;
		}
		catch (final Exception e)
		{
			setSdkError(e);
		}
	}

	public T getResponse()
	{
		return mResponse;
	}

	public String getErrorCode()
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
		// mSdkError is not consulted here; after a parse failure both code and message are null,
		// so the result is false anyway.
		return "PR0".equals(mErrorCode) || (mErrorMessage != null && mErrorMessage.startsWith("Info :"));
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

	/** Transforme la réponse du serveur en une liste de profiles **/

	public static List<Profile> FormatGetListProfileObject(final String strJson)
	{
		if (strJson != null)
		{
			try
			{
				final List<Profile> profiles = new ArrayList<Profile>();

				final JSONObject responseComplet = new JSONObject(strJson);
				// Without a response key the method logs and returns null rather than an empty
				// list, whereas an empty array yields an empty list.
				if (responseComplet.has("response"))
				{
					// getJSONArray throws JSONException when response is not an array, which lands
					// in the catch and also ends in null.
					final JSONArray response = responseComplet.getJSONArray("response");
					for (int i = 0; i < response.length(); i++)
					{
						final JSONObject profile = response.getJSONObject(i);
						profiles.add(new Profile(profile));
					}
					return profiles;
				}
				else
				{
					SdkLogging.info("PassSdkManager", "Pas de clé response dans l'objet json [" + strJson + "]");
				}

			}
			catch (final JSONException e)
			{
				SdkLogging.error("PassSdkManager", "Erreur en formattant les profiles depuis la réponse [" + strJson + "]:", e);
			}
		}

		return null;

	}

	/** Transforme la réponse du serveur en un objet profile **/
	public static Profile FormatProfileObject(final String strJson)
	{
		if (strJson != null)
		{
			try
			{
				final JSONObject responseComplet = new JSONObject(strJson);
				if (responseComplet.has("response"))
				{
					// optJSONObject gives null when response is not an object; the Profile
					// constructor then throws NullPointerException, which the broad catch logs
					// before null is returned.
					final JSONObject response = responseComplet.optJSONObject("response");
					return new Profile(response);
				}
				else
				{
					return null;
				}

			}
			catch (final Exception e)
			{
				SdkLogging.error("PassSdkManager", "Erreur en formattant le profile depuis la réponse [" + strJson + "]:", e);
			}
		}
		return null;
	}

}
