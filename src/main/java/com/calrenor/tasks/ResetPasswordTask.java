/*
 * Sends a password reset request and passes a 200 or 201 reply to the calling
 * PasswordResetActivity's handleResetResponse. Failed calls are handled only by BaseTask's dialogs
 * and 401 path.
 */
package com.calrenor.tasks;

import android.app.Activity;

import com.calrenor.activities.PasswordResetActivity;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.account.ResetPassword;

public class ResetPasswordTask extends BaseTask<ResetPassword, Void, Response> {

    public ResetPasswordTask(Activity activity) {
        super(activity);
        this.setCallName("Reset Password");
    }

    @Override
    protected Response doInBackground(ResetPassword... params) {
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        // The cast requires the task to be started from PasswordResetActivity.
        if (success) {
            ((PasswordResetActivity) activity).handleResetResponse(response);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
