/*
 * Fetches the user profile in the background and, on a 200 response, stores it in AppPreferences
 * and saves the user email under the "user_name" key. This task shows no dialog, and failures get
 * only the base class handling.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.account.Profile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Async Task implementation for request user profile
 *
 * @see Profile
 */
public class ProfileTask extends CommonAsyncTask<Profile, Void, ProfileResponse> {

    private ProgressDialog dialog;
    private Profile request;

    private Activity activity;

    /**
     * Constructor
     *
     * @param activity Context required
     */
    public ProfileTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass()
                .getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ProfileResponse doInBackground(Profile... params) {
        request = params[0];
        // Only the first request is sent, and its result is cast to ProfileResponse.
        return (ProfileResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(ProfileResponse response) {
        super.onPostExecute(response);


        if (response != null && response.getStatusCode() == 200) {
            AppPreferences.saveUserProfile(response, activity);
            // The email from the general section of the profile is stored as the user name.
            AppPreferences.saveString("user_name", response.getGeneral().getUserEmail());
        }
    }
}
