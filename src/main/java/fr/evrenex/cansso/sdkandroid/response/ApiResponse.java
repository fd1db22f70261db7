package fr.evrenex.cansso.sdkandroid.response;

/**
 * Common contract for responses that can carry an error raised inside the SDK, separate from any
 * error code sent by the server.
 */
public interface ApiResponse
{
	/** Récupérer un éventuelle erreur interne au SDK (qui ne vient donc pas du serveur). **/
	public Throwable getSdkError();

	public void setSdkError(Throwable sdkError);

}
