/*
 * Fetches the authentication profiles assigned to the user in the background, with no dialog of
 * its own, and stores them in AppPreferences when the status is 200. Failures get only the base
 * class logging and dialogs.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.v3.global.GetAuthProfiles;
import com.calrenor.sdk.apis.v3.global.responses.AuthProfileListResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Async Task implementation for request GoSign assigned authentication profiles
 *
 * @see GetAuthProfiles
 */
public class GetAuthProfileTask extends CommonAsyncTask<GetAuthProfiles, Void, AuthProfileListResponse> {

    private GetAuthProfiles request;
    /**
     * Holds the same activity that is passed to the base constructor.
     */
    private Activity activity;

    /**
     * Constructor
     *
     * @param activity Context required
     */
    public GetAuthProfileTask(Activity activity) {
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
    protected AuthProfileListResponse doInBackground(GetAuthProfiles... params) {
        request = params[0];
        // Only the first request is sent, and its result is cast to AuthProfileListResponse.
        return (AuthProfileListResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AuthProfileListResponse response) {
        super.onPostExecute(response);
        // Only a 200 is stored. A 201 passes the base class check but is not saved.
        if (response != null && response.getStatusCode() == 200) {
            AppPreferences.saveAuthProfiles(response, activity);
        }
    }
}
