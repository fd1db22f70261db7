/*
 * Sends player stream logs to a remote endpoint and reports the parsed reply. The constructor
 * fixes the URL, script info, app id, token and listener, and builds an HttpRequester with a
 * socket factory from CplayJni. Each sendLog wraps the stream id and log strings, with the
 * device's Android ID, in a nested JSON body and passes it to that requester together with
 * responseListener. On a reply, the status and count are read and handed to the ResultListener.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.sysavex.canalplay.prod.external.CplayJni;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class PingLogger {
    private final Context context;
    private final String logTag = "LOG_PINGLOG";
    final ResultListener listener;
    private final int appId;
    private final String scriptInfo;
    private final String token;
    private final String url;

    private final HttpRequester httpClient;

    /**
     * Callback for every sendLog request. Status and Count are read separately from
     * RestCallResult, and each stays -1000 when its field is missing or not an integer; e.g.
     * {"RestCallResult":{"Status":"0"}} gives onResult(0, -1000). A null or non-JSON body reaches
     * no listener.
     */
    private final HttpRequester.ResponseCallback responseListener = new HttpRequester.ResponseCallback() {
        @Override
        public final void onSuccess(int responseCode, byte[] responseBytes) {
            if (responseBytes != null) {
                Logger.debug("== pplDispatch ==> " + responseCode + " - " + new String(responseBytes));
                int statusCode = -1000;
                int statsCount = -1000;

                try {
                    JSONObject json = new JSONObject(new String(responseBytes));
                    try {
                        statusCode = Integer.valueOf(json.getJSONObject("RestCallResult").getString("Status"));
                    } catch (Exception ex) {
                    }
                    try {
                        statsCount = Integer.valueOf(json.getJSONObject("RestCallResult").getJSONObject("Output").getString("Count"));
                    } catch (Exception ex) {
                    }
                    if (PingLogger.this.listener != null) {
                        PingLogger.this.listener.onResult(statusCode, statsCount);
                    }
                } catch (Exception ex) {
                }
            }
        }
        @Override
        public final void onFailure(int responseCode, byte[] responseBytes) {
            if (responseBytes != null) {
                new StringBuilder("== pplDispatch ==> onFailed ").append(responseCode).append(" - ").append(new String(responseBytes));
            }
        }
    };

    public PingLogger(Context context, String urlbase, String scriptInfo, int appId, String token, ResultListener resultListener) {
        this.context = context;
        this.url = urlbase;
        this.httpClient = new HttpRequester(CplayJni.createTlsSocketFactory());
        this.appId = appId;
        this.scriptInfo = scriptInfo;
        this.token = token;
        this.listener = resultListener;
    }

    public final void sendLog(String streamId, String logVideoStats, String logErrorEntries) {
        Logger.debug("==================== pplDispatch ====================");
        // Header sent with each log, declaring the JSON body built below.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/json");

        try {
            // Inner object with identity and log data; DeviceKey is this device's Settings.Secure
            // android_id.
            JSONObject json = new JSONObject();
            json.put("Token", this.token);
            json.put("DeviceKey", Settings.Secure.getString(this.context.getContentResolver(), "android_id"));
            json.put("AppId", this.appId);
            json.put("StreamId", streamId);
            json.put("LogVideoStats", logVideoStats);
            json.put("LogErrorEntries", logErrorEntries);

            // RestCallMethod wraps ScriptInfo and InDatas, and the fields above sit inside
            // InDatas.
            JSONObject json2 = new JSONObject();
            json2.put("ScriptInfo", this.scriptInfo);
            json2.put("InDatas", json);

            JSONObject json3 = new JSONObject();
            json3.put("RestCallMethod", json2);

            Logger.debug("== pplDispatch url ==> " + this.url);

            // The reply arrives in responseListener. An error while building the JSON means
            // nothing is sent and no listener is called.
            this.httpClient.request(false, this.url, json3.toString().getBytes(), headerMap, 3, responseListener);
        } catch (Exception ex) {
        }
    }

    /**
     * Receives the parsed Status and Count, with -1000 for either one that could not be read.
     */
    public interface ResultListener extends EventListener {
        void onResult(int result, int count);
    }
}
