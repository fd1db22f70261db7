// Stand-in for the services library's save prompt (the resolution of a new credential's save, not served here): "Oui" saves the credential and answers RESULT_OK, "Non" (or back) saves nothing and answers RESULT_CANCELED.
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;

public final class CredentialSavePrompt extends Activity implements View.OnClickListener {
    static final String EXTRA_CREDENTIAL = "com.google.android.gms.credentials.Credential";

    private Button yes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Smart Lock");
        TextView message = new TextView(this);
        message.setText("Enregistrer le compte " + ((Credential) getIntent().getParcelableExtra(EXTRA_CREDENTIAL)).b + " dans Smart Lock ?");
        Button no = new Button(this);
        no.setText("Non");
        no.setOnClickListener(this);
        yes = new Button(this);
        yes.setText("Oui");
        yes.setOnClickListener(this);
        // Buttons take the focus, so the remote's D-pad moves between them and its OK answers.
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(no);
        buttons.addView(yes);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(message);
        layout.addView(buttons);
        setContentView(layout);
    }

    @Override
    public void onClick(View button) {
        if (button == yes) {
            CredentialsServiceClient.keep((Credential) getIntent().getParcelableExtra(EXTRA_CREDENTIAL));
            setResult(RESULT_OK);
        }
        // "Non" leaves the result at RESULT_CANCELED, as back does.
        finish();
    }
}
