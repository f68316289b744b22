/*
 * Calls the forgotten-password API in the background. On success, a ForgotPassword screen gets the
 * response through its callback, while any other launching activity just shows a short success
 * toast.
 */
package com.calrenor.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.calrenor.R;
import com.calrenor.activities.ForgotPassword;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.registration.ForgotPasswordRequest;

/**
 * Task class to call the forget password API
 */
public class ForgotPasswordTask extends BaseTask<ForgotPasswordRequest, Void, Response> {

    public ForgotPasswordTask(Activity activity) {
        super(activity);
        this.setCallName("Forget Password");
    }

    @Override
    protected Response doInBackground(ForgotPasswordRequest... params) {
        // Execute needs at least one request; only the first is sent.
        return params[0].send();
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        if (super.success) {
            // instanceof is false for null, so only a ForgotPassword screen receives the response
            // object. Any other caller gets the FORGOT_PASSWORD_PAGE_SUCCESS_MSG toast instead.
            if(this.activity!=null && this.activity instanceof ForgotPassword)
                ((ForgotPassword)activity).onForgotPasswordResponse(result);
            else
                Toast.makeText(activity,activity.getString(R.string.FORGOT_PASSWORD_PAGE_SUCCESS_MSG),Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
