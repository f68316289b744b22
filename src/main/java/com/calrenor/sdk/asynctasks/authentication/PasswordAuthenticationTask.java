/*
 * Sends a login request in the background while a loading dialog is shown, then either moves the
 * PackageSigner activity on to requesting an OTP or shows an error. It extends AsyncTask directly,
 * so it gets none of CommonAsyncTask's status handling or logging and does its own. Both 200 and
 * 403 lead to requestOtpForSelectedType, while any other code or a null response shows an error
 * dialog.
 */
package com.calrenor.sdk.asynctasks.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calrenor.common.ResourceIds;
import com.calrenor.common.util.DialogHelper;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.authentication.LoginAuthentication;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;

public class PasswordAuthenticationTask extends AsyncTask<LoginAuthentication, Void, AuthenticationResponse> {

    private ProgressDialog dialog;
    private LoginAuthentication request;

    private Activity activity;

    public PasswordAuthenticationTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog opened here is dismissed at the start of onPostExecute, before any error
        // dialog or navigation.
        dialog = ProgressDialog.show(activity, "", activity.getString(ResourceIds.loadingMessage));

    }

    @Override
    protected AuthenticationResponse doInBackground(LoginAuthentication... params) {
        request = params[0];
        return (AuthenticationResponse) params[0].send();
    }

    @Override
    protected void onPostExecute(AuthenticationResponse authenticationResponse) {
        super.onPostExecute(authenticationResponse);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (authenticationResponse != null) {

            switch (authenticationResponse.getStatusCode()) {
                case 200:
                    ((PackageSigner) activity).requestOtpForSelectedType();
                    break;
                case 403:
                    ((PackageSigner) activity).requestOtpForSelectedType();
                    break;

                default:
                    // The server's error description is shown when present. A null or empty
                    // description falls back to the generic error message.
                    if (authenticationResponse.getErrorDescription() != null && !authenticationResponse.getErrorDescription().isEmpty())
                        DialogHelper.showErrorDialog(activity, authenticationResponse.getErrorDescription());
                    else
                        DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.errorMessage));
            }


        } else {
            // A null response means nothing usable came back, so the generic error message is
            // shown.
            DialogHelper.showErrorDialog(activity, activity.getString(ResourceIds.errorMessage));
        }
    }

}
