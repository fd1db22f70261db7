package fr.evrenex.cansso.sdkandroid.ws;

import android.content.Context;
import android.os.AsyncTask;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

import java.lang.ref.WeakReference;

public class HttpTask extends AsyncTask<String, Void, String> {

    public static final String TAG = "HttpTask";

    private InternalHttpClientCallback mCallback;
    private WeakReference<Context> mContext = null;
    private Exception mError = null;

    public HttpTask(Context context, InternalHttpClientCallback callback) {
        mCallback = callback;
        mContext = new WeakReference<Context>(context);
    }

    @Override
    protected String doInBackground(String... values) {
        // Expects method, url, body and timeout in seconds, in that order; the timeout is
        // multiplied to milliseconds, e.g. "30" gives 30000.
        if (values.length != 4) {
            throw new IllegalArgumentException("Le nombre d'arguments n'est pas correct. HttpTask "
                    + "doit être appelé avec 4 arguments.");
        }

        String method = values[0];
        String url = values[1];
        String postData = values[2];
        int timeOut = Integer.parseInt(values[3]) * 1000;

        String response = null;
        try {
            // The context may already be collected, so null can reach the connection helper.
            response = ClientWs.requestWebService(mContext.get(), method, url, postData, true, timeOut);
            SdkLogging.debug(TAG, "Response:" + (response != null ? response.length() + " caracteres" : null));
        } catch (Exception e) {
            SdkLogging.error(TAG, "Erreur lors de la requête WS url=[" + url + "]: ", e);
            // On error the exception is kept and passed to the callback from onPostExecute.
            mError = e;
        }
        return response;
    }

    // Prend en paramètre la chaîne retournée par doInBackground()
    // exécuté sur l'UI thread
    @Override
    protected void onPostExecute(String response) {
        // Also reached after a failure, with response null and the stored error.
        mCallback.handleResult(response, mError);
    }
}
