package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.util.ConnectionUtils;
import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Scanner;

public class ClientWs {

    /**
     * Fonction pour lancer une requête http auprès des Web Services Pass
     * 
     * @param context Contexte
     * @param method Méthode POST/GET
     * @param url Url du Ws
     * @param params Paramètres associés
     * @param retry Si True,relance la requête en cas de problème
     * @param timeOut Timeout de connexion (en ms)
     * @return Reponse du webService
     * 
     */
    public static String requestWebService(Context context, final String method, final String url,
            final String params, final boolean retry, final int timeOut) throws SocketTimeoutException, IOException {
        String response = null;
        HttpURLConnection connection = null;
        try {
            // Ouverture de la connexion
            connection = ConnectionUtils.getConnection(context, url);

            // Reglage des parametres de la requete
            connection.setRequestMethod(method);

            // Lancement de la requete
            if ((null != params) && !(params.isEmpty())) {

                // On signale que la requête possède un "body"
                connection.setDoOutput(true);
                // The length is in bytes of the platform charset, the one the writer encodes with.
                connection.setFixedLengthStreamingMode(params.getBytes().length);
                BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
                OutputStreamWriter outWriter = new OutputStreamWriter(out);
                outWriter.write(params);
                outWriter.flush();
                outWriter.close();
            }

            // Execution de la requete
            int statusCode = connection.getResponseCode();

            // On ne lit la réponse qu'en cas de succès
            if (statusCode != 200) {
                SdkLogging.debug("PassApiClient", "http error statusCode:" + statusCode);
                return response;
            }
            // Creation d'un buffer pour enregistrer la reponse
            InputStream in = new BufferedInputStream(connection.getInputStream());
            response = getResponseText(in);
            in.close();
        } catch (EOFException e) {
            // Probleme de connexion client
            // On fait un retry si besoin
            if (retry) {
                // Retries at most once, since the nested call passes retry false; a second
                // EOFException propagates.
                response = requestWebService(context, method, url, params, false, timeOut);
                return response;
            }
            throw e;
        } catch (SocketTimeoutException socketTimeoutException) {
            SdkLogging.warn("PassApiClient", "Pas de connexion internet : ", socketTimeoutException);
            throw socketTimeoutException;
        } finally {
            // Fermeture de la connexion
            if (null != connection) {
                connection.disconnect();
            }
        }

        return response;
    }

    /**
     * Retourne le résultat d'un webservice PASS
     * 
     * @param in Inputstream contenant la réponse
     * 
     */
    private static String getResponseText(InputStream in) {
        Scanner scanner = new Scanner(in);
        // The \A delimiter makes next() return the whole stream as one token; an empty body throws
        // NoSuchElementException.
        String text = scanner.useDelimiter("\\A").next();
        scanner.close();
        return text;
    }
}
