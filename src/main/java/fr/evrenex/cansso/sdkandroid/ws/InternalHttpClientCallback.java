package fr.evrenex.cansso.sdkandroid.ws;

/**
 * Implementations must accept a null response with a null error, as sent after non-200 replies.
 */
public interface InternalHttpClientCallback {

    /**
     * 
     * Methode asynchrone utilisé pour renvoyer le résultat de la requête HTTP
     * 
     * @param response Texte réponse suite à a requête
     * @param error Exception si une erreur apparait
     */
    void handleResult(String response, Exception error);
}
