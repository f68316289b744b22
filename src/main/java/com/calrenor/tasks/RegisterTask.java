/*
 * Sends a registration request and, on a 200 or 201, passes the response to the caller's
 * onRegistrationResponse. The caller must be an AccountInvitation or a Registration screen, since
 * every other type is cast to Registration.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.AccountInvitation;
import com.calrenor.activities.Registration;
import com.calrenor.sdk.apis.v3.registration.Register;
import com.calrenor.sdk.apis.v3.registration.responses.RegistrationResponse;

public class RegisterTask extends BaseTask<Register, Void, RegistrationResponse> {
    private Register request;

    public RegisterTask(Activity activity) {
        super(activity);
        this.setCallName("Register");
    }

    @Override
    protected RegistrationResponse doInBackground(Register... params) {
        request = params[0];
        return (RegistrationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(RegistrationResponse response) {
        super.onPostExecute(response);
        if (success) {
            // Failures reach neither screen, so registration errors surface only through
            // BaseTask's dialogs or 401 handling.
            if (activity instanceof AccountInvitation) {
                ((AccountInvitation) activity).onRegistrationResponse(response);
            } else {
                ((Registration) activity).onRegistrationResponse(response);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
