/*
 * Routes a launch from a shortcut or widget to the matching screen and then closes itself. The
 * intent's action is saved in the session store first. If a session has started, the action is
 * read back and matched case-insensitively against four action names. With no session the splash
 * screen opens instead.
 */
package com.calrenor.activities;

import android.content.Intent;
import android.os.Bundle;

import com.calrenor.AppSettings2;
import com.calrenor.R;
import com.calrenor.appstate.AccountManager;
import com.calrenor.sdk.apis.v2.responses.DocumentStatisticsResponse;
import com.calrenor.sdk.helper.SessionStore;

/**
 * Controller reached from the Shortcut & Widget items. Finishes once the request is handled.
 */
public class ShortcutAndWidgetHandlerActivity extends NavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action is stored before the session check, so it remains in the session store even
		// when the splash screen is opened.
		if (getIntent() != null && getIntent().getAction() != null)
			SessionStore.getInstance().put("Action", getIntent().getAction());

		if (AppSettings2.isSessionStarted()) {

			// The action is read back from the store rather than the intent, so an intent without
			// an action reuses whatever action was stored before.
			String action = (String) SessionStore.getInstance().get("Action");
			if (action != null) {
				if (action.equalsIgnoreCase("ACTION_NEW_WORKFLOW")) {
					// A new-workflow action only applies branding colours here and opens no
					// screen.
					applyBrandingColors();

				} else if (action.equalsIgnoreCase("ACTION_PENDING")) {
					DocumentStatisticsResponse stats = AppSettings2.getDocumentStatistics((this));
					Intent documentList = new Intent(this, PackageListing.class);
					documentList.putExtra("document_type", "pending");
					documentList.putExtra("localised_type", getString(R.string.DOCUMENT_LIST_FILTER_PENDING));
					documentList.putExtra("document_statistics", stats);
					startActivity(documentList);
				} else if (action.equalsIgnoreCase("ACTION_AUTHORISATION_REQUESTS")) {
					AccountManager.getInstance().configureRas(ShortcutAndWidgetHandlerActivity.this);
				} else if (action.equalsIgnoreCase("ACTION_NOTIFICATIONS")) {
                    DocumentStatisticsResponse stats = AppSettings2.getDocumentStatistics((this));
                    Intent pl = new Intent(this, NotificationList.class);
                    pl.putExtra("document_statistics", stats);
                    startActivity(pl);
                }
			}

			// finish runs after every action, including unmatched ones, so this activity never
			// stays on screen.
			finish();
		} else {
			Intent splash = new Intent(this, Splash.class);
			startActivity(splash);

			finish();
		}

	}

	// ********************************************************************************
	// OVERRIDES
	// ********************************************************************************
	@Override
	public void initNavigationMenu() {
		// NO NAVIGATION HERE
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
