package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.registration.ForgotPasswordRequest;
import com.calrenor.tasks.ForgotPasswordTask;

/**
 * Forgotten password: the server e-mails a new one, or the password is reset with the security
 * question (PasswordResetActivity). The e-mail comes from Login's user_email extra.
 */
public class ForgotPassword extends BrandedActivity {

    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.FORGOT_PASSWORD_PAGE_TITLE).toUpperCase());
        setToolbarEnabled(true);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);

        emailField = findViewById(R.id.email);
        emailField.setText(getIntent().getStringExtra("user_email"));

        Button sendButton = findViewById(R.id.send_email);
        sendButton.setBackgroundColor(getLevelTwoColor());
        sendButton.setTextColor(getLevelFiveColor());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmailValid()) {
                    sendResetEmail();
                }
            }
        });

        findViewById(R.id.security_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmailValid()) {
                    Intent intent = new Intent(ForgotPassword.this, PasswordResetActivity.class);
                    intent.putExtra("user_email", emailField.getText().toString());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private boolean isEmailValid() {
        emailField.setText(emailField.getText().toString().trim());
        if (!BitmapUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.COMMON_ERROR_MSG_INVALID_EMAIL));
            return false;
        }
        return true;
    }

    /**
     * Sent with the client-credentials token, which is fetched first when it has expired.
     */
    private void sendResetEmail() {
        if (BitmapUtils.isExpired(AppPreferences.getLongSetting("client_credential_expires_in", 0L))) {
            TokenManager.getInstance().requestToken(this, "client_credentials");
            TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    new ForgotPasswordTask(ForgotPassword.this).execute(new ForgotPasswordRequest(emailField.getText().toString()));
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    handleUnauthorized(response);
                }
            });
        } else {
            new ForgotPasswordTask(this).execute(new ForgotPasswordRequest(emailField.getText().toString()));
        }
    }

    public void onForgotPasswordResponse(Response response) {
        showToast(getString(R.string.FORGOT_PASSWORD_PAGE_SUCCESS_MSG));
        finish();
    }
}
