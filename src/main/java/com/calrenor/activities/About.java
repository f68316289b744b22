/*
 * Builds a list of label and value rows for app and server details, shows it through
 * AboutInfoAdapter, and on every resume asks the server for the rest with an AboutTask. The app
 * version, app build and API URL rows are filled in onCreate. The server version, server build and
 * patent rows start empty, and onAboutLoaded fills them by matching each row's label text. The
 * is_from_login extra chooses between client-credential and refresh-token authentication, and it
 * is passed on to Acknowledgements when the link is tapped.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.adapters.AboutInfoAdapter;
import com.calrenor.common.AppPreferences;
import com.calrenor.appstate.TokenManager;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.models.InfoItem;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.global.AboutApp;
import com.calrenor.sdk.apis.v3.global.responses.AboutResponse;
import com.calrenor.tasks.AboutTask;

import java.util.ArrayList;

/**
 * Shows application and server information.
 */
public class About extends BrandedActivity {

	/**
	 * Looked up only after a successful load, so it stays null until onAboutLoaded sees a 200
	 * status.
	 */
	private TextView copyRightView;
	private TextView acknowledgementLink;
	private TextView installationNameView;
	private ListView listView;
	/**
	 * Rows behind the adapter, in display order; onAboutLoaded edits these row objects in place
	 * instead of replacing them.
	 */
	private ArrayList<InfoItem> aboutItems;
	private AboutInfoAdapter aboutAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		// Initialize the toolbar
		final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(getString(R.string.MAIN_MENU_ABOUT).toUpperCase());
		setToolbarEnabled(true);
		setSupportActionBar(toolbar);
		setupToolbar(toolbar);

		// Bind Controls
		listView = (ListView) findViewById(R.id.list_view);

		// The list is filled before the adapter is made, so the adapter starts with all six rows.
		aboutItems = new ArrayList<>();

		// Application Info
		// Application Version
		InfoItem item = new InfoItem(
				getString(R.string.ABOUT_LABEL_APP_VERSION),
				BitmapUtils.getAppVersionName(About.this));
		aboutItems.add(item);

		// Application Build
		item = new InfoItem(getString(R.string.ABOUT_LABEL_APP_BUILD_NO),
				BitmapUtils.getAppVersionCode(About.this) + ".170921.6091fc72");
		aboutItems.add(item);

		// Server Info
		// Version number
		item = new InfoItem(getString(R.string.ABOUT_LABEL_VERSION), "");
		aboutItems.add(item);

		// Server Build
		item = new InfoItem(getString(R.string.ABOUT_LABEL_SERVER_BUILD_NO), "");
		aboutItems.add(item);

		// API URL
		item = new InfoItem(getString(R.string.APP_SETTINGS_ULR_PLACEHOLDER),
				AppSettings2.apiUrl);
		aboutItems.add(item);

		// Patent no
		item = new InfoItem(getString(R.string.ABOUT_LABEL_US_PATENT), "");
		aboutItems.add(item);

		// After rows change, the adapter is redrawn with notifyDataSetChanged.
		aboutAdapter = new AboutInfoAdapter(this, aboutItems);

		listView.setAdapter(aboutAdapter);

		acknowledgementLink = findViewById(R.id.acknowledgement);
		acknowledgementLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(About.this, Acknowledgements.class);
				// The flag defaults to false when absent, so Acknowledgements is told about the
				// login entry only when this screen got it too.
				intent.putExtra("is_from_login",
						getIntent().getBooleanExtra("is_from_login", false));
				startActivity(intent);
			}
		});

		installationNameView = (TextView) findViewById(R.id.tv_installation_name);
		// The installation name is shown only when system settings exist; otherwise the view keeps
		// its layout text.
		if (AppSettings2.getSystemSettings(this) != null) {
			installationNameView.setText(AppSettings2.getSystemSettings(this).getInstallationName());
		}

	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so the server details are fetched again each
		// time.
		super.onResume();
		// Opened from the login page: authenticate with client credentials.
		if (getIntent().getBooleanExtra("is_from_login", false)) {
			loadAboutInfoAsClient();
		} else {
			/* Check the availability of access token */
			loadAboutInfo();
		}
	}

	/**
	 * Load about information after authenticating with client credentials
	 */
	public void loadAboutInfoAsClient() {
		// Uses the client_credentials grant, so no signed-in user is needed.
		TokenManager.getInstance().authenticate(About.this, "client_credentials");
		TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

			@Override
			public void onAuthSuccess(AuthenticationResponse responseEntity) {
				new AboutTask(About.this).execute(new AboutApp());
			}

			@Override
			public void onAuthFailure(AuthenticationResponse responseEntity) {
			}
		});
	}

	/**
	 * Load about information, refreshing the token first if it has expired
	 */
	public void loadAboutInfo() {

		// A missing expires_in setting is read as 0L before it goes to BitmapUtils.isExpired.
		boolean loginExpired = BitmapUtils.isExpired(AppPreferences
				.getLongSetting("expires_in", 0L));

		// If login expired, refresh the token before loading.
		if (loginExpired) {
			TokenManager.getInstance().authenticate(About.this,
					"refresh_token");
			TokenManager.getInstance().setAuthCallback(new TokenManager.AuthCallback() {

				@Override
				public void onAuthSuccess(AuthenticationResponse responseEntity) {

					// Start loading...
					new AboutTask(About.this).execute(new AboutApp());
				}

				@Override
				public void onAuthFailure(AuthenticationResponse responseEntity) {
					// handleUnauthorized comes from BrandedActivity.
					handleUnauthorized(responseEntity);
				}
			});
		} else {
			new AboutTask(About.this).execute(new AboutApp());
		}
	}

	/**
	 * Handles request complete event
	 */
	public void onAboutLoaded(AboutResponse response) {

		// A null response gets the generic COMMON_ERROR_MSG dialog in the else branch.
		if (response != null) {

			if (response.getStatusCode() == 200) {

				// Each row key is compared, ignoring case, with three label strings; the app
				// version, app build and API URL rows match none and keep their values. For
				// example, the row labelled ABOUT_LABEL_US_PATENT receives
				// response.getPatents().getUsPatentNo().
				for (int i = 0; i < aboutItems.size(); i++) {
					if (aboutItems.get(i).getKey()
							.equalsIgnoreCase(getString(R.string.ABOUT_LABEL_VERSION))) {
						aboutItems.get(i).setValue(response.getVersion());
					} else if (aboutItems.get(i).getKey()
							.equalsIgnoreCase(getString(R.string.ABOUT_LABEL_US_PATENT))) {
						aboutItems.get(i).setValue(response.getPatents().getUsPatentNo());
					} else if (aboutItems.get(i).getKey()
							.equalsIgnoreCase(getString(R.string.ABOUT_LABEL_SERVER_BUILD_NO))) {
						aboutItems.get(i).setValue(response.getBuild());
					}
				}
				// The rows were changed in place, so the list view must be told to redraw them.
				aboutAdapter.notifyDataSetChanged();

				copyRightView = (TextView) findViewById(R.id.copy_right);
				if (response.getCopyright() != null)
					copyRightView.setText("© " + response.getCopyright());

			} else {
				// Display error message
				if (response.getMessage() != null)
					DialogHelper.showErrorDialog(About.this,
							response.getMessage());
			}
		} else {
			DialogHelper.showErrorDialog(About.this,
					getString(R.string.COMMON_ERROR_MSG));
		}
	}

}
