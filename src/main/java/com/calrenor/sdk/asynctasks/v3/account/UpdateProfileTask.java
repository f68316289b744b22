/*
 * Sends a profile update behind a loading dialog and, on success, copies the sent mobile number
 * into the profile cached in AppPreferences. Success is decided by the base class, so 200, 201 and
 * non-Response results all count. The request kept in doInBackground supplies the number
 * afterwards.
 */
package com.calrenor.sdk.asynctasks.v3.account;

import android.app.Activity;
import android.app.ProgressDialog;

import com.calrenor.common.AppPreferences;
import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.BitmapUtils;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateProfile;
import com.calrenor.sdk.apis.v3.account.responses.ProfileResponse;
import com.calrenor.sdk.asynctasks.CommonAsyncTask;

/**
 * Async Task implementation for update profile
 *
 * @see UpdateProfile
 */
public class UpdateProfileTask extends CommonAsyncTask<UpdateProfile, Void, Response> {

    private ProgressDialog dialog;
    private UpdateProfile request;

    private Activity activity;

    public UpdateProfileTask(Activity activity) {
        super(activity);
        this.activity = activity;
        setLogMsg(BitmapUtils.formatTaskName(getClass()
                .getSimpleName()));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loadingMessage));
    }

    @Override
    protected Response doInBackground(UpdateProfile... params) {
        // Stored so that onPostExecute can read the mobile number that was sent.
        request = params[0];
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The dialog opened in onPreExecute is closed whatever the outcome.
        dialog.dismiss();

        if (isProcessWillContinue) {
            //Now we have success, updating preference
            ProfileResponse profileResponse = AppPreferences.getUserProfile(activity);
            profileResponse.getGeneral().setMobileNumber(request.getMobile());
            AppPreferences.saveUserProfile(profileResponse, activity);
        }
    }
}
