/*
 * Sends a reactivation request and, after BaseTask's status handling, reports success to the
 * caller. Failures get only BaseTask's dialogs or 401 handling.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.R;
import com.calrenor.activities.ActivationRequired;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.registration.Reactivation;

public class ReactivationTask extends BaseTask<Reactivation, Void, Response> {
    private Reactivation request;

    public ReactivationTask(Activity activity) {
        super(activity);
        this.setCallName("Reactivation");
    }

    @Override
    protected Response doInBackground(Reactivation... params) {
        request = params[0];
        return request.send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // ActivationRequired gets the response; any other screen (Login) only a confirmation.
        if (success) {
            if (activity instanceof ActivationRequired) {
                ((ActivationRequired) activity).onResendResponse(response);
            } else {
                // showMessage is on BrandedActivity, which BaseTask requires of every caller, so
                // screens other than ActivationRequired can show the resend confirmation without a
                // cast.
                activity.showMessage(activity.getString(R.string.ACTIVATION_PAGE_RESEND_EMAIL_SUCCESS_MSG));
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
