/*
 * Sends a profile update and, when BaseTask reports 200 or 201, tells an EditGeneral caller
 * through onProfileUpdated; other callers get no callback.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.EditGeneral;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.UpdateProfile;

public class UpdateProfileTask extends BaseTask<UpdateProfile, Void, Response> {

    public UpdateProfileTask(Activity activity) {
        super(activity);
        this.setCallName("Update Profile");
    }

    @Override
    protected Response doInBackground(UpdateProfile... params) {
        UpdateProfile request = params[0];
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (success) {
            // The caller type is checked before casting, so starting this from another
            // BrandedActivity runs only BaseTask's handling.
            if (activity instanceof EditGeneral) {
                ((EditGeneral) activity).onProfileUpdated(response);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
