package fr.evrenex.cansso.sdkandroid.response;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A la réception d'une version, un objet VersionResponse est disponible.<br>
 * L'objet VersionResponse contient les informations sur la version serveur et la version de l'api
 * 
 */
public class VersionResponse implements ApiResponse
{
	private String mVersion;
	private String mEnv;
	private String mServerVersion;

	private Throwable mSdkError = null;

	public VersionResponse()
	{
	}

	public VersionResponse(final String strJson)
	{
		JSONObject version;

		try
		{
			version = new JSONObject(strJson);
			// Version data is read from "info", not from "response" as in the other responses.
			version = version.optJSONObject("info");
			if (version == null)
			{
				version = new JSONObject();
			}

			// optString without a default gives "" for missing keys, so the getters return empty
			// rather than null after a successful parse.
			mEnv = version.optString("env");

			mServerVersion = version.optString("serverVersion");
			mVersion = version.optString("version");
		}
		catch (final JSONException ex)
		{
			SdkLogging.error("PassSdkManager", "Erreur lors de creation de l'objet Version : ", ex);
			// After a parse failure all three fields stay null.
			setSdkError(ex);
		}
	}

	/** Returns the version of the API. **/
	public String getVersion()
	{
		return mVersion;
	}

	/** Returns the environment of the server. **/
	public String getEnv()
	{
		return mEnv;
	}

	/** Returns the version of the server. **/
	public String getServerVersion()
	{
		return mServerVersion;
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
