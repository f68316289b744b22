/*
 * Keeps a Dropbox OAuth2 token in the "CalreNor" shared preferences. Once a token is known, it
 * sets up the shared client in DropBoxClientHolder and asks the DropBox activity to reload its
 * current folder. authenticate prefers a stored token and falls back to the token Auth reports
 * after sign-in. It also records the Dropbox user id whenever it differs from the stored one.
 */
package com.calrenor.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;
import com.calrenor.sdk.activities.DropBox;

public class DropBoxAuthHelper {

	private DropBox activity;

	public DropBoxAuthHelper(DropBox activity) {
		super();
		this.activity = activity;
	}

	private void initClientAndReload(final String ACCESS_TOKEN) {
		DropBoxClientHolder.initClient(ACCESS_TOKEN);
		activity.loadFolder(activity.getCurrentPath());
	}

	/**
	 * Storing null under the key makes hasAccessToken return false and makes the next authenticate
	 * ask Auth for a fresh token.
	 */
	public static void clearAccessToken(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
		prefs.edit().putString("dropbox_access-token", null).apply();
	}

	public boolean hasAccessToken() {
		SharedPreferences prefs = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
		String accessToken = prefs.getString("dropbox_access-token", null);
		if (accessToken != null)
			return true;
		else
			return false;
	}

	public void authenticate() {
		SharedPreferences prefs = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
		String accessToken = prefs.getString("dropbox_access-token", null);
		if (accessToken == null) {
			accessToken = Auth.getOAuth2Token();
			if (accessToken != null) {
				prefs.edit().putString("dropbox_access-token", accessToken).apply();
				initClientAndReload(accessToken);
			}
		} else {
			initClientAndReload(accessToken);
		}

		// The user id is checked even when no token was found, so it is saved whenever Auth
		// reports one that differs from the stored value.
		String uid = Auth.getUid();
		String storedUid = prefs.getString("dropbox_user-id", null);
		if (uid != null && !uid.equals(storedUid)) {
			prefs.edit().putString("dropbox_user-id", uid).apply();
		}
	}
}
