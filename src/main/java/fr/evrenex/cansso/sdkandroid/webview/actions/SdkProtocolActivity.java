/*
 * Returns the intent's "resultCode" extra to the caller as the activity result, then finishes
 * without showing a view.
 */
package fr.evrenex.cansso.sdkandroid.webview.actions;

import android.app.Activity;
import android.os.Bundle;

import fr.evrenex.cansso.sdkandroid.util.SdkLogging;

/**
 * Activité qui renvoie à l'activité appelante le code reçu dans l'extra [resultCode].
 * 
 **/
public class SdkProtocolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Integer.MIN_VALUE marks a missing extra, so a caller that passes that value explicitly
        // also gets 2049 and an error log; any other value, such as 2058, is returned unchanged.
        int errorCode = getIntent().getIntExtra("resultCode", Integer.MIN_VALUE);

        switch (errorCode) {
            case Integer.MIN_VALUE:
                setResult(2049);

                SdkLogging.error("PassWebViewActivity",
                        "L'Intent SdkProtocolActivity a été demandée sans l'extra [resultCode].");
                break;

            default:
                setResult(errorCode);
        }
        finish();
    }
}
