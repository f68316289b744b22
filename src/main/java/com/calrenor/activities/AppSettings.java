/*
 * Lets the user view and change the server API URL. The check button sends the entered URL to
 * CheckServerUrlTask. Save authenticates against the entered URL with client credentials, then
 * starts system-settings, branding and about tasks. saveSettings stores the URL in AppSettings2.
 * When the URL differs from the old one, it clears the biometric flag, the session's Action entry
 * and the access token, and refreshes widgets and shortcuts. It returns RESULT_OK with
 * "settings_saved". urlChanged is set in the save handler and read later in saveSettings, so the
 * save tap must come before saveSettings.
 */
package com.calrenor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.drawer.FeatureManager;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.branding.AdminBranding;
import com.calrenor.sdk.apis.v3.global.AboutApp;
import com.calrenor.sdk.apis.v3.global.CheckServerUrl;
import com.calrenor.sdk.apis.v3.global.SystemSettings;
import com.calrenor.sdk.helper.SessionStore;
import com.calrenor.tasks.AboutTask;
import com.calrenor.tasks.BrandingTask;
import com.calrenor.tasks.CheckServerUrlTask;
import com.calrenor.tasks.SystemSettingsTask;

public class AppSettings extends BrandedActivity {

	private EditText urlField;
	private ProgressDialog progressDialog;
	/**
	 * Worked out again on each save tap by comparing the stored URL with the trimmed text.
	 */
	private boolean urlChanged;
	private Button checkUrlButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		// Initialize the toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(getString(R.string.APP_SETTINGS_TITLE).toUpperCase());
		setSupportActionBar(toolbar);
		setupToolbar(toolbar);

		urlField = (EditText) findViewById(R.id.url);

		urlField.setText(AppSettings2.apiUrl);
		// Moves the cursor to the end of the prefilled URL.
		urlField.setSelection(urlField.getText().length());

		checkUrlButton = (Button) findViewById(R.id.check_url);
		checkUrlButton.setBackgroundColor(getLevelOneColor());
		checkUrlButton.setTextColor(getLevelFiveColor());

		checkUrlButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The emptiness check uses the untrimmed text, so input of only spaces passes and
				// is sent trimmed to an empty string.
				if (urlField.getText().toString().isEmpty()) {
					urlField.setError(getString(R.string.APP_SETTINGS_ERROR_INVALID_ULR));
				} else {
					BitmapUtils.hideKeyboard(AppSettings.this);
					CheckServerUrl checkServerUrl = new CheckServerUrl(urlField
							.getText().toString().trim());
					// THREAD_POOL_EXECUTOR runs this check in parallel, not on AsyncTask's default
					// serial executor.
					new CheckServerUrlTask(AppSettings.this).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, checkServerUrl);
				}
			}
		});

		initViews();
	}

	public void initViews() {

	}

	/**
	 * Create options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_app_settings, menu);

		// The save item is hidden when FeatureManager reports that settings are not editable.
		if (!FeatureManager.getInstance().isSettingsEditable()) {
			menu.findItem(R.id.save).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.save:

			urlChanged = false;
			// The comparison ignores case, so a URL that differs from the stored one only in
			// letter case counts as unchanged.
			if (!AppSettings2.apiUrl.equalsIgnoreCase(urlField.getText()
					.toString().trim())) {
				urlChanged = true;
			}

			if (urlField.getText().toString().isEmpty()) {
				urlField.setError(getString(R.string.APP_SETTINGS_ULR_PLACEHOLDER));
			} else {
				authenticateAndFetch();
			}

			// Save returns false even though it started work.
			return false;

		case android.R.id.home:

			finish();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a change to AppSettings2.urlChangeable takes effect when the
		// user comes back.
		if (AppSettings2.urlChangeable) {
			urlField.setFocusable(true);
		} else {
			urlField.setFocusable(false);
		}
	}

	/**
	 * Authenticate and fetch details
	 */
	public void authenticateAndFetch() {
		// Show progress
		progressDialog = ProgressDialog.show(AppSettings.this, "",
				getString(R.string.COMMON_LOADER_LABEL_LOAD));

		// Authenticate against the entered URL and fetch details
		TokenManager.getInstance().authenticateWithUrl(AppSettings.this, urlField.getText().toString().trim(),
				"client_credentials");
		TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

			@Override
			public void onAuthSuccess(AuthenticationResponse responseEntity) {

				// All three requests run silently: errors are off for each of them, and progress
				// is off for the settings and about tasks.
				SystemSettingsTask systemSettings = new SystemSettingsTask(
						AppSettings.this);
				systemSettings.setShowProgress(false);
				systemSettings.setShowErrors(false);
				systemSettings.execute(new SystemSettings());

				BrandingTask brandingTask = new BrandingTask(AppSettings.this);
				brandingTask.setShowErrors(false);
				brandingTask.execute(new AdminBranding());

                AboutTask brandingAbout = new AboutTask(AppSettings.this);
                brandingAbout.setShowProgress(false);
                brandingAbout.setShowErrors(false);
                brandingAbout.execute(new AboutApp());
			}

			@Override
			public void onAuthFailure(AuthenticationResponse responseEntity) {
				// A null response shows the generic error. A response with a description shows
				// that description. A non-null response with no description only closes the
				// progress dialog.
				dismissProgress();
				if (responseEntity == null) {
					DialogHelper.showErrorDialog(AppSettings.this,
							getString(R.string.COMMON_ERROR_MSG));
				}
				if (responseEntity != null
						&& responseEntity.getErrorDescription() != null) {
					DialogHelper.showErrorDialog(AppSettings.this,
							responseEntity.getErrorDescription());
				}
			}
		});
	}

	/**
	 * Save application settings
	 */
	public void saveSettings() {

		dismissProgress();

		// Assign and save user preference
		AppSettings2.apiUrl = urlField.getText().toString().trim();

		if (urlChanged) {
			// A new server makes the old biometric login, session action and access token invalid,
			// so they are reset before settings are saved.
			AppSettings2.biometricLogin = false;
			AppSettings2.setBooleanPreference(AppSettings.this,
					"is_biometric_showns", false);
			AppSettings2.saveSettings(AppSettings.this);
			SessionStore.getInstance().remove("Action");
			AppPreferences.saveEncryptedString("access_token", "");
			updateAppWidgets();
			removeAppShortcuts();
		}

		// Notify settings are saved
		Intent intent = new Intent();
		// The caller can read settings_saved from the OK result.
		intent.putExtra("settings_saved", true);
		setResult(Activity.RESULT_OK, intent);
		finish();

	}

	/**
	 * Dismiss progress
	 */
	private void dismissProgress() {
		// The dialog is dismissed only while the activity is alive and the dialog is showing.
		if (!AppSettings.this.isFinishing() && !isDestroyed()
				&& progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Handles if server URL check is success
	 * 
	 * @param response the check result
	 */
	public void onUrlCheckSuccess(Response response) {
		// A successful check shows a message and does not save the URL.
		showMessage(getString(R.string.APP_SETTINGS_URL_SUCCESS_STATUS_MSG));
	}
}
