/*
 * Pages through pending invitations, one per ViewPager page, and handles the decline menu action
 * according to which screen sent the user here. The registration details and consent flags are
 * copied from intent extras in onCreate and later used to build a Register request. When the
 * source is Registration, declining registers the user. When it is Login or Splash, declining
 * rejects the invitations, and a 200 reject response closes this screen and opens DashBoard. A 201
 * registration response clears the task and opens ActivationRequired with that response.
 */
package com.calrenor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.calrenor.R;
import com.calrenor.adapters.InvitationPagerAdapter;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.invitation.RejectInvitations;
import com.calrenor.sdk.apis.v3.invitation.responses.InvitationResponse;
import com.calrenor.sdk.apis.v3.registration.Register;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;
import com.calrenor.tasks.RegisterTask;
import com.calrenor.tasks.RejectInvitationsTask;

import java.util.ArrayList;

public class AccountInvitation extends BrandedActivity implements
		ViewPager.OnPageChangeListener {

	private InvitationPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Replaced in onCreate by the invitation_list extra, which can be null; only the size check in
	 * onCreate guards against null.
	 */
	private ArrayList<InvitationResponse> invitations = new ArrayList<InvitationResponse>();
	/**
	 * Source screen tag, compared ignoring case with "Registration", "Login" and "Splash"; any
	 * other value, or null, makes decline show a toast only.
	 */
	public String invitationFrom;
	public String email;
	public String nationalId;
	public String userName;
	public String mobileNumber;
	public String jobTitle;
	public String companyName;
	/**
	 * Both consent flags default to false when the extras are missing and are passed unchanged
	 * into Register.
	 */
	private boolean privacyPolicyAccepted;
	private boolean emailPromotionsAccepted;

	public boolean isEmailPromotionsAccepted() {
		return emailPromotionsAccepted;
	}

	public boolean isPrivacyPolicyAccepted() {
		return privacyPolicyAccepted;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_invitation);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// Initialize the toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(getString(R.string.INVITATIONS_PAGE_TITLE)
				.toUpperCase());
		setToolbarEnabled(false);
		setSupportActionBar(toolbar);
		setupToolbar(toolbar);

		// Get the invitation list
		invitations = (ArrayList<InvitationResponse>) getIntent()
				.getSerializableExtra("invitation_list");

		// The bottom layout is hidden for zero or one invitations; a null list leaves it visible.
		if (invitations != null && invitations.size() <= 1) {
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}

		invitationFrom = getIntent().getStringExtra("invitation_from");
		email = getIntent().getStringExtra("email");
		nationalId = getIntent().getStringExtra("national_id");
		userName = getIntent().getStringExtra("user_name");
		mobileNumber = getIntent().getStringExtra("mobile_number");
		jobTitle = getIntent().getStringExtra("job_title");
		companyName = getIntent().getStringExtra("company_name");
		privacyPolicyAccepted = getIntent().getBooleanExtra(
				"isPrivacyPolicyAccepted", false);
		emailPromotionsAccepted = getIntent().getBooleanExtra(
				"isEmailPromotionsAccepted", false);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// The activity is its own page listener, so onPageSelected toggles the arrows.
		viewPager.setOnPageChangeListener(this);

		pagerAdapter = new InvitationPagerAdapter(getFragmentManager(), this,
				invitations);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setCurrentItem(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Handle visibility of left and right arrows
		if (position < 1) {
			findViewById(R.id.left).setVisibility(View.GONE);
			findViewById(R.id.right).setVisibility(View.VISIBLE);
		} else if (position == (invitations.size() - 1)) {
			findViewById(R.id.left).setVisibility(View.VISIBLE);
			findViewById(R.id.right).setVisibility(View.GONE);
		} else {
			findViewById(R.id.left).setVisibility(View.VISIBLE);
			findViewById(R.id.right).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_invitations, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The decline action depends on invitationFrom: Registration goes straight to
		// registration, while Login and Splash reject the invitations first.
		case R.id.decline:
			if (invitationFrom != null
					&& invitationFrom.equalsIgnoreCase("Registration")) {
				registerUser();
			} else if (invitationFrom != null
					&& invitationFrom.equalsIgnoreCase("Login")) {
				rejectInvitations();
			}else if(invitationFrom != null && invitationFrom.equalsIgnoreCase("Splash")){
				rejectInvitations();
			} else {
				Toast.makeText(this, "Where you come from?",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// The decline item counts as handled even when only the toast was shown.
		return true;
	}

	/**
	 * Rejects the pending invitations.
	 */
	public void rejectInvitations() {

		// The expires_in setting defaults to 0L when absent before it goes to
		// BitmapUtils.isExpired.
		boolean loginAbsent = BitmapUtils.isExpired(AppPreferences
				.getLongSetting("expires_in", 0L));

		// If login expired, refresh the token first.
		if (loginAbsent) {
			TokenManager.getInstance().authenticate(AccountInvitation.this,
					"refresh_token");
			TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

				@Override
				public void onAuthSuccess(AuthenticationResponse responseEntity) {

					// Start loading...
					new RejectInvitationsTask(AccountInvitation.this)
							.execute(new RejectInvitations());
				}

				@Override
				public void onAuthFailure(AuthenticationResponse responseEntity) {
					handleUnauthorized(responseEntity);
				}
			});
		} else {
			new RejectInvitationsTask(AccountInvitation.this)
					.execute(new RejectInvitations());
		}
	}

	/**
	 * Handle Reject Response
	 */
	public void onRejectResponse(Response response) {

		// A null response shows a toast and keeps the screen open.
		if (response == null) {
			Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only a 200 status moves on; any other status leaves the screen as it is and shows no
		// message. The activity is finished first, and then the next step is started according to
		// invitationFrom.
		if (response.getStatusCode() == 200) {
			finish();
			if (invitationFrom != null
					&& invitationFrom.equalsIgnoreCase("Registration")) {
				registerUser();
			} else if (invitationFrom != null
					&& invitationFrom.equalsIgnoreCase("Login")) {
				Intent intent = new Intent(AccountInvitation.this,
						DashBoard.class);
				startActivity(intent);
			}else if(invitationFrom != null && invitationFrom.equalsIgnoreCase("Splash")){
				Intent intent = new Intent(AccountInvitation.this,
						DashBoard.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Handle Registration Response
	 */
	public void onRegistrationResponse(RegistrationResponse response) {

		// 201 means the account was created; finishAffinity closes this activity and the ones
		// below it in the task, so Back from ActivationRequired cannot return here.
		if (response.getStatusCode() == 201) {

			androidx.core.app.ActivityCompat.finishAffinity(AccountInvitation.this);
			// Go to Activation required page
			Intent intent = new Intent(AccountInvitation.this,
					ActivationRequired.class);
			// ActivationRequired reads this extra under the same key and casts it back to
			// RegistrationResponse.
			intent.putExtra("registration_response", response);
			startActivity(intent);

		} else {
			// The error dialog's button closes this screen.
			DialogHelper.showErrorDialogWithListener(AccountInvitation.this,
					response.getMessage(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
		}
	}

	/**
	 * Registers a new user
	 */
	public void registerUser() {

		// Check whether the client credentials token has expired
		boolean clientCredentialAbsent = BitmapUtils.isExpired(AppPreferences
				.getLongSetting("client_credential_expires_in", 0L));

		// If expired, authenticate with client credentials first.
		if (clientCredentialAbsent) {
			TokenManager.getInstance().authenticate(AccountInvitation.this,
					"client_credentials");
			TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

				@Override
				public void onAuthSuccess(AuthenticationResponse responseEntity) {
					// The last Register argument is null; this block and the one in the else
					// branch set the same fields, so the two must be kept in step.
					Register register = new Register(email, userName,
							privacyPolicyAccepted, emailPromotionsAccepted, null);
					register.setUserNID(nationalId);
					register.setMobileNumber(mobileNumber);
					register.setJobTitle(jobTitle);
					register.setCompanyName(companyName);
					new RegisterTask(AccountInvitation.this)
							.execute(register);
				}

				@Override
				public void onAuthFailure(AuthenticationResponse responseEntity) {
					handleUnauthorized(responseEntity);
				}
			});
		} else {
                // This builds the same request as the success callback above, used when the client
                // token is still valid.
                Register register = new Register(email, userName,
                        privacyPolicyAccepted, emailPromotionsAccepted, null);
                register.setUserNID(nationalId);
				register.setMobileNumber(mobileNumber);
				register.setJobTitle(jobTitle);
				register.setCompanyName(companyName);
                new RegisterTask(AccountInvitation.this).execute(register);

		}
	}
}
