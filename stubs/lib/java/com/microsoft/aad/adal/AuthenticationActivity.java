/*
 * Stands in for com.microsoft.aad.adal.AuthenticationActivity of Microsoft ADAL: instead of the
 * Microsoft sign-in web page, one field for the account (pre-filled with the login hint) and a
 * sign-in button. Needs its <activity> in the manifest.
 */
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText account = new EditText(this);
        account.setHint("Email or phone");
        account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        account.setText(getIntent().getStringExtra(AuthenticationContext.EXTRA_ACCOUNT));
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            if (account.getText().length() > 0) {
                setResult(RESULT_OK, new Intent().putExtra(AuthenticationContext.EXTRA_ACCOUNT, account.getText().toString()));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(signIn);
        setContentView(layout);
    }
}
