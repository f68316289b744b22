/*
 * Confirms a new registration and lets the user ask for the activation email again. The username
 * and service plan come from the RegistrationResponse that AccountInvitation puts under
 * "registration_response". Both the resend button and the resend link call resendActivation, which
 * gets a client-credentials token first when the stored one has expired. Back leads to Home, and
 * the toolbar's up button leads to Login.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.R;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.registration.Reactivation;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;
import com.calrenor.tasks.ReactivationTask;

public class ActivationRequired extends BrandedActivity {

	/**
	 * This field must be present in the intent, because onCreate reads its fields without a null
	 * check.
	 */
	private RegistrationResponse registrationResponse;
	
	
	@Override
	public void onBackPressed() {
		// After the default back handling, this screen is finished and Home is started explicitly.
		super.onBackPressed();
		finish();
		startActivity(new Intent(ActivationRequired.this, Home.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation_required);

		overridePendingTransition(
              android.R.anim.fade_in, android.R.anim.fade_out);

		// Initialize the toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(getString(R.string.ACTIVATION_PAGE_TITLE)
				.toUpperCase());
		setToolbarEnabled(true);
        setSupportActionBar(toolbar);
        setupToolbar(toolbar);
		
		registrationResponse = (RegistrationResponse) getIntent().getSerializableExtra("registration_response");
		
		((TextView)findViewById(R.id.user_name)).setText(registrationResponse.getUserName());
		((TextView)findViewById(R.id.service_plan)).setText(registrationResponse.getServicePlan());
		
		Button resendEmail = (Button) findViewById(R.id.resend_email);
		// The button takes the brand's level-one colour from BrandedActivity.
		resendEmail.setBackgroundColor(getLevelOneColor());
		
		resendEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resendActivation();
			}
		});
		
		TextView resendEmailLink = (TextView) findViewById(R.id.resend_email_link);
		resendEmailLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resendActivation();
			}
		});
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button goes to Login, while the back key goes to Home.
            case android.R.id.home:
                finish();
                startActivity(new Intent(ActivationRequired.this, Login.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 *  Resends the activation request
	 */
	public void resendActivation() {

		//Check whether the client credentials token has expired
		boolean clientCredentialAbsent = BitmapUtils
				.isExpired(AppPreferences.getLongSetting(
						"client_credential_expires_in", 0L));

		//If expired, authenticate with client credentials first.
		if (clientCredentialAbsent) {

			TokenManager.getInstance().authenticate(ActivationRequired.this,
					"client_credentials");
			TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

				@Override
				public void onAuthSuccess(AuthenticationResponse responseEntity) {
					// The email address comes from the registration response, not from any field
					// the user typed.
					Reactivation reactivation = new Reactivation(
							registrationResponse.getUserEmail());
					new ReactivationTask(ActivationRequired.this)
							.execute(reactivation);
				}

				@Override
				public void onAuthFailure(AuthenticationResponse responseEntity) {
					handleUnauthorized(responseEntity);
				}
			});
		} else {
			Reactivation reactivation = new Reactivation(
					registrationResponse.getUserEmail());
		    new ReactivationTask(ActivationRequired.this)
					.execute(reactivation);
		}
	}
	
	/**
	 * Handles Resend response
	 * @param response the resend result, may be null
	 */
	public void onResendResponse(Response response){
		// Only a 200 status shows the success toast; a null response or any other status is
		// silent.
		if(response!=null){
			if(response.getStatusCode()==200){
				Toast.makeText(ActivationRequired.this, getString(R.string.ACTIVATION_PAGE_RESEND_EMAIL_SUCCESS_MSG), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
